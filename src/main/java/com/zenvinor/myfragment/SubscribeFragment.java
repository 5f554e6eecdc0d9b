/*
 * Shows the logged-in user's subscriptions as a grid with a trailing add tile, and lets the user
 * cache the content of every subscription in the local database. Each onResume reloads the
 * subscription list from the server, or shows the login tips when isLogin is false. The download
 * button sends one content request per subscription; their answers share the mPending counter and
 * the mFailed flag. Only the last answer closes the progress dialog, and only when none failed
 * does it set the storage flag that blocks later downloads. The grid adapter reads
 * mUserSubscribedItemList at draw time, so each reload replaces the list and then notifies the
 * adapter.
 */
package com.zenvinor.myfragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenvinor.activity.AppController;
import com.zenvinor.activity.R;
import com.zenvinor.activity.SubscribeCenterActivity;
import com.zenvinor.activity.SubscribeDetailItemActivity;
import com.zenvinor.db.DBManager;
import com.zenvinor.model.Model;
import com.zenvinor.model.News;
import com.zenvinor.model.SubscribeItem;
import com.zenvinor.net.RequestManager;
import com.zenvinor.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeFragment extends BaseFragment {
	/**
	 * Opened in initView and closed in onDestroy; saveData writes downloaded news rows through it.
	 */
	private DBManager mDBManger;
	// 顶部
	private ImageView download;
	private ImageView sub_add;
	
	private RelativeLayout tipsLayout;
	private LinearLayout addLayout;
	private GridView mSubscribeItemGridView;
	
	private TextView mLoginTextView;
	
	private ProgressDialog progressDialog;
	
	private SubscribeAdapter mSubscribeAdapter;
	/**
	 * Null until the first successful subscription request; each later success replaces it with a
	 * new list. The grid, the item click handler and the download button all read it.
	 */
	private List<SubscribeItem> mUserSubscribedItemList;
	// Requests of the running download not yet answered, and whether any of them failed.
	private int mPending;
	private boolean mFailed;
	
	public static SubscribeFragment newInstance() {
		return new SubscribeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subscribe, null,false);
		initView(view);
		return view;
	}
	private void initView(View view) {
		mDBManger = new DBManager(getActivity().getApplicationContext());
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("请稍后...");
		// 顶部下载控件
		download = (ImageView) view.findViewById(R.id.download);
		// 顶部添加订阅控件
		sub_add = (ImageView) view.findViewById(R.id.sub_add);
		// 还没有订阅提示信息布局
		tipsLayout = (RelativeLayout) view.findViewById(R.id.tips_layout);
		// 点我订阅布局
		addLayout = (LinearLayout) view.findViewById(R.id.add_layout);
		// 已订阅播单显示控件
		mSubscribeItemGridView = (GridView) view.findViewById(R.id.subscribe_grid_view);
		// 登陆文字
		mLoginTextView = (TextView) view.findViewById(R.id.login);
		
		// One listener serves all four controls and tells them apart by view id in onClick.
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		download.setOnClickListener(mOnclickListener);
		sub_add.setOnClickListener(mOnclickListener);
		addLayout.setOnClickListener(mOnclickListener);
		mLoginTextView.setOnClickListener(mOnclickListener);
		
		mSubscribeAdapter = new SubscribeAdapter(getActivity());
		mSubscribeItemGridView.setAdapter(mSubscribeAdapter);
		mSubscribeItemGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The last position is always the add tile, since the adapter's count is the list size
			// plus one; with 3 subscriptions, position 3 opens the subscribe center and positions
			// 0 to 2 open details.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 如果是最后一个item则启动Center界面
				if(position == mSubscribeAdapter.getCount() - 1) {
					// 启动subscribe_center界面
					Intent i = new Intent(getActivity(), SubscribeCenterActivity.class);
					startActivity(i);
				}
				// 否则跳转到详细订阅界面
				else {
					// Positions before the last one index mUserSubscribedItemList directly; seed
					// id, label, logo and subscribed flag go to the detail screen as extras.
					Intent intent = new Intent(getActivity(), SubscribeDetailItemActivity.class);
					intent.putExtra("seed_id", mUserSubscribedItemList.get(position).getSeed_id());
					intent.putExtra("label", mUserSubscribedItemList.get(position).getLabel());
					intent.putExtra("logo",mUserSubscribedItemList.get(position).getLogo());
					intent.putExtra("subscribe", mUserSubscribedItemList.get(position).isSubscribed());
					startActivity(intent);
				}
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on each return to this screen, so subscriptions added in the subscribe center
		// appear after coming back.
		updateGridView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this, callbacks of a running download must not touch the database, which is why
		// their handlers return when getActivity is null.
		mDBManger.close();
	}
	private class MyOnclickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			int mId = v.getId();
			switch (mId) {
			case R.id.download:
				// Downloading starts only after a non-empty subscription list has loaded and the
				// storage flag is still unset. Otherwise, including while the list is null or
				// empty, only the "cached" toast appears.
				if(mUserSubscribedItemList != null && !mUserSubscribedItemList.isEmpty() && !DataUtil.isStorage(getActivity().getApplicationContext())) {
					progressDialog.show();
					// Set to the number of requests before any is sent, so that each answer can
					// decrement it; with 4 subscriptions the fourth answer, success or error,
					// brings it to 0.
					mPending = mUserSubscribedItemList.size();
					// Reset for each download so a failure from an earlier run cannot mark this
					// one failed.
					mFailed = false;
					// 下载所有订阅
					for(int i = 0; i < mUserSubscribedItemList.size(); i++) {
						// One request is sent per subscription; mPending counts their answers.
						saveData(mUserSubscribedItemList.get(i), i);
					}
				}
				else {
					Toast.makeText(getActivity(), "已缓存", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.login:
				// UIManager.login receives the activity; what it opens is decided there.
				UIManager.login(getActivity());
				break;
			case R.id.sub_add:
			case R.id.add_layout:
				startActivity(new Intent(getActivity(), SubscribeCenterActivity.class));
				break;
			}
		}
		
	}
	/**
	 * Requests the content list of one subscription by seed id and stores each returned entry as a
	 * news row tagged with that seed id. Each call must be matched by one count in mPending, set
	 * by the download loop before the calls, since both callbacks decrement it.
	 */
	public void saveData(final SubscribeItem item, final int i) {
		RequestManager.getInstance().getSubscribeContentListRequest(item.getSeed_id(),
				Model.CONTENT_SUBSCRIBE_URL, new RequestManager.CallBack() {
					@Override
					public void success(JSONObject response) {
						super.success(response);
						// Once the user has left, the fragment is detached and its database closed:
						// the answer is dropped and nothing is marked cached.
						if(getActivity() == null) {
							return;
						}
						try {
							// A status other than Model.STATUS counts as a failed request; a
							// matching status with total 0 counts as success with nothing stored.
							if(response.getInt("status") == Model.STATUS) {
								JSONObject jsonObject = response.getJSONObject("data");
								if(jsonObject.getInt("total") > 0) {
									JSONArray array = jsonObject.getJSONArray("list");
									for(int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										News news = new News(obj.getInt("node_id"), 0, obj.getString("title"), obj.getInt("created"), "", 0, obj.getString("cover_image"));
										// Each entry is stored with the subscription's seed id; a
										// missing field throws JSONException and marks the run
										// failed, with the entries before it already stored.
										mDBManger.addNews(obj.getInt("node_id"), obj.getString("title"), obj.getString("cover_image"), obj.getInt("created"), item.getSeed_id());
									}
								}
							}
							else {
								mFailed = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mFailed = true;
						}
						// The last answer, whichever item it is for, dismisses the dialog. The
						// storage flag and the success toast come only when every request
						// succeeded.
						if(--mPending == 0) {
							progressDialog.dismiss();
							if(mFailed) {
								Toast.makeText(getActivity(), "缓存失败", Toast.LENGTH_LONG).show();
								return;
							}
							DataUtil.setStorage(getActivity().getApplicationContext(), true);
							Toast.makeText(getActivity(), "缓存成功", Toast.LENGTH_LONG).show();
						}
					}
					@Override
					public void error(VolleyError error) {
						// Same guard as in success: after the fragment is detached the answer is
						// dropped without decrementing mPending.
						if(getActivity() == null) {
							return;
						}
						// Unlike success, each failed request shows its own toast at once, so
						// several errors give several toasts.
						Toast.makeText(getActivity(), "缓存失败", Toast.LENGTH_LONG).show();
						mFailed = true;
						// Reaching zero here only closes the dialog; the storage flag stays unset,
						// so the download button stays usable for another try.
						if(--mPending == 0) {
							progressDialog.dismiss();
						}
					}
				});
	}
	public void updateUI() {
		// isShowDialog is inherited from BaseFragment; this method only forwards to it.
		isShowDialog();
	}
	private void updateGridView() {
		// When not logged in, the grid and download button are hidden and the tips shown; no
		// request is sent and mUserSubscribedItemList keeps its previous value.
		if(!isLogin()) {
			download.setVisibility(View.INVISIBLE);
			tipsLayout.setVisibility(View.VISIBLE);
			addLayout.setVisibility(View.GONE);
			mSubscribeItemGridView.setVisibility(View.INVISIBLE);
		}
		else {
			download.setVisibility(View.VISIBLE);
			tipsLayout.setVisibility(View.GONE);
			// The user token from DataUtil selects whose subscriptions are fetched.
			RequestManager.getInstance().getUserSubscribeItemsRequest(DataUtil.getUserToken(getActivity().getApplicationContext()),
					Model.MY_SUBSCRIBE_URL, new RequestManager.CallBack() {
						@Override
						public void success(JSONObject response) {
							super.success(response);
							try {
								if(response.getInt("status") == Model.STATUS) {
									// A fresh list is built on each successful answer; a status
									// other than Model.STATUS, a JSON error or a network error
									// leaves the previous list and views as they were.
									mUserSubscribedItemList = new ArrayList<SubscribeItem>();
									JSONArray array = response.getJSONArray("data");
									for(int i = 0; i < array.length(); i++) {
										JSONObject jsonObject = array.getJSONObject(i);
										SubscribeItem subscribeItem = new SubscribeItem(jsonObject.getInt("seed_id"), jsonObject.getString("label"), jsonObject.getString("logo"), "", "");
										// Every item from this request is marked subscribed, and
										// that flag is passed to the detail screen on click.
										subscribeItem.setSubscribed(true);
										mUserSubscribedItemList.add(subscribeItem);
									}
									// With an empty list the add layout replaces the grid, and
									// since the grid is hidden it is not notified.
									if(mUserSubscribedItemList.isEmpty()) {
										// 展现点我订阅
										addLayout.setVisibility(View.VISIBLE);
										mSubscribeItemGridView.setVisibility(View.INVISIBLE);
									}
									else {
										// 展现GridView显示订阅Item
										addLayout.setVisibility(View.GONE);
										mSubscribeItemGridView.setVisibility(View.VISIBLE);
										mSubscribeAdapter.notifyDataSetChanged();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void error(VolleyError error) {
						}
					});
		}
	}
	
	private final class SubscribeAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public SubscribeAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// One extra slot for the add tile: 3 subscriptions give 4, and a null list gives 1, so
			// the add tile is always present.
			return mUserSubscribedItemList != null ? mUserSubscribedItemList.size() + 1 : 1;
		}

		@Override
		public Object getItem(int position) {
			return mUserSubscribedItemList != null ? mUserSubscribedItemList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Only the last position is type 1, the add tile; every other position is type 0, a
			// subscription.
			return position == getCount() - 1 ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			// Two types make the grid recycle views only within the same type, so a subscription
			// cell never receives the add tile's view as convertView, nor the other way round.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case 0:
					convertView = inflater.inflate(R.layout.item_user_subscribe, null);
					holder.mTitleTextView = (TextView) convertView.findViewById(R.id.title);
					holder.mImageView = (ImageView) convertView.findViewById(R.id.sub_logo);
					break;
				case 1:
					convertView = inflater.inflate(R.layout.item_subscribed, null);
					break;
				}
				// The add tile also gets a ViewHolder, with both fields null; its branch below
				// never touches them.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			switch (type) {
			case 0:
				SubscribeItem subscribeItem = mUserSubscribedItemList.get(position);
				ImageLoader imageLoader = AppController.getInstance().getImageLoader();
				holder.mTitleTextView.setText(subscribeItem.getLabel());
				// The logo is loaded only when it is non-empty and not the text "null"; the
				// icon_portrait drawable shows while loading and on error.
				if(!TextUtils.isEmpty(subscribeItem.getLogo()) && !subscribeItem.getLogo().equals("null")) {
					imageLoader.get(subscribeItem.getLogo(), ImageLoader.getImageListener(holder.mImageView, R.drawable.icon_portrait, R.drawable.icon_portrait));
				}
				break;
			case 1:
				// 加号不需要什么操作
				break;
			}
			return convertView;
		}
	}

	private final class ViewHolder {
		private TextView mTitleTextView;
		private ImageView mImageView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only hands the result to the Fragment implementation; this class adds no handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
