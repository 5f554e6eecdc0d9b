/*
 * Lists the user's expired magazine issues, each with controls to delete it or borrow it again.
 * The rows come in through setList and are kept by reference in the adapter; initAdapter must run
 * first, because setList uses the adapter it creates. Tapping or long-pressing a row does nothing;
 * only the row's delete and borrow labels act. A server "result" of 1 removes that issue from the
 * list and redraws it. Errors are ignored.
 */
package com.zenvinor.myfragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenvinor.activity.AppController;
import com.zenvinor.activity.R;
import com.zenvinor.model.MagazineItemInfo;
import com.zenvinor.model.Model;
import com.zenvinor.net.RequestManager;
import com.zenvinor.utils.DataUtil;
import com.zenvinor.utils.TimeUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpiredFragment extends BookBaseFragment{
	private ExpiredAdapter adapter;
	
	public static ExpiredFragment newInstance() {
		return new ExpiredFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onLongCLick(AdapterView<?> parent, View view, int position,long id) {}
	@Override
	public void onClick(AdapterView<?> parent, View view, int position, long id) {}
	@Override
	public BaseAdapter initAdapter() {
		adapter = new ExpiredAdapter(getActivity());
		return adapter;
	}
	@Override
	public void setList(List<MagazineItemInfo> list) {
		// Stores the caller's list itself, so removals made by the row buttons also change the
		// caller's list.
		adapter.setUserMagazineItemInfoList(list);
		adapter.notifyDataSetChanged();
	}
	private final class ExpiredAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private List<MagazineItemInfo> mUserMagazineItemInfoList;
		
		public ExpiredAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// A null list gives zero rows until setList supplies one.
			return mUserMagazineItemInfoList != null ? mUserMagazineItemInfoList.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return mUserMagazineItemInfoList != null ? mUserMagazineItemInfoList.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Final so the click listeners below capture this row's item.
			final MagazineItemInfo magazineItemInfo = mUserMagazineItemInfoList.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_user_borrowed, null);
				holder.mTitleTextView = (TextView) convertView.findViewById(R.id.magazine_title);
				holder.mNameTextView = (TextView) convertView.findViewById(R.id.magazine_name);
				holder.mExpiredTextView = (TextView) convertView.findViewById(R.id.magazine_expired);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.magazine_img);
				holder.modifyLayout = (LinearLayout) convertView.findViewById(R.id.modify_layout);
				// Set only when a row is first inflated. Recycled rows are always from this
				// adapter, so they keep it visible.
				holder.modifyLayout.setVisibility(View.VISIBLE);
				holder.borrowedTextView = (TextView) convertView.findViewById(R.id.borrowed);
				holder.deleteTextView = (TextView) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader imageLoader = AppController.getInstance().getImageLoader();

			holder.mTitleTextView.setText(magazineItemInfo.getMag_name());
			holder.mNameTextView.setText(magazineItemInfo.getIssue_name());
			// expired is in seconds.
			holder.mExpiredTextView.setText(TimeUtil.format(new Date(
					magazineItemInfo.getExpired() * 1000),"yyyy-MM-dd"));
			// A cover that is empty or the literal text "null" counts as absent, and the portrait
			// icon is used instead.
			if (!TextUtils.isEmpty(magazineItemInfo.getCover())
					&& !magazineItemInfo.getCover().equals("null")) {
				imageLoader.get(magazineItemInfo.getCover(), ImageLoader
						.getImageListener(holder.mImageView,
								R.drawable.icon_portrait, R.drawable.icon_portrait));

			} else {
				holder.mImageView.setImageResource(R.drawable.icon_portrait);
			}
			
			// The listener is replaced on every bind, so a recycled row acts on its current item,
			// not on an earlier one.
			holder.deleteTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancels the borrow of this issue using the stored user token. Only result 1
					// removes the row.
					RequestManager.getInstance().cancelBorrowed(magazineItemInfo.getIssue_id(), 
						DataUtil.getUserToken(getActivity().getApplicationContext()), new RequestManager.CallBack(){
							@Override
							public void success(JSONObject response) {
								super.success(response);
								try {
									int result = response.getInt("result");
									if(result == 1){
										// Removes by object match, so the item captured at bind
										// time is removed even if rows have since shifted.
										mUserMagazineItemInfoList.remove(magazineItemInfo);
										notifyDataSetChanged();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void error(VolleyError error) {}
						});
				}
			});
			holder.borrowedTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Borrows the issue again through the weekly borrow URL. On success the issue
					// no longer belongs in the expired list, so the row is removed.
					RequestManager.getInstance().magazineBorrowed(magazineItemInfo.getIssue_id(), 
						DataUtil.getUserToken(getActivity().getApplicationContext()),
						Model.WEEKLY_BORROW_URL, new RequestManager.CallBack(){
							@Override
							public void success(JSONObject response) {
								super.success(response);
								try {
									int result = response.getInt("result");
									if(result == 1){
										mUserMagazineItemInfoList.remove(magazineItemInfo);
										notifyDataSetChanged();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void error(VolleyError error) {}
					});
				}
			});
			return convertView;
		}		
		
		public List<MagazineItemInfo> getUserMagazineItemInfoList() {
			return mUserMagazineItemInfoList;
		}

		public void setUserMagazineItemInfoList(List<MagazineItemInfo> userMagazineItemInfoList) {
			mUserMagazineItemInfoList = userMagazineItemInfoList;
		}
	}
}
