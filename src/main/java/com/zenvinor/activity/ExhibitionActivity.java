/*
 * Lists exhibitions, each with a name and up to four pictures, and opens a picture viewer when a
 * picture is tapped. initView wires the back button and the adapter, then requests the exhibition
 * list. The request callback appends one ExhibitionItem per data.list entry to mExhibitionItemList
 * and notifies the adapter, which reads that same list for its count, items and rows. Each picture
 * slot carries a ShowPicClickListener that sends its index and the item's full URL list to
 * ShowPicActivity.
 */
package com.zenvinor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zenvinor.model.ExhibitionItem;
import com.zenvinor.model.Model;
import com.zenvinor.net.RequestManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//展览精华
public class ExhibitionActivity extends BaseActivity{

	private ImageView exhibition_back;
	private ListView pic_list;
	private String  TAG = "exhiber";
	/**
	 * Written only by the request callback and read by the adapter; it is created in onCreate
	 * before initView, so the adapter sees an empty list until data arrives.
	 */
	private List<ExhibitionItem> mExhibitionItemList;
	private ExhibitionAdapter mExhibitionAdapter;
	private static final String EXHIBITION_TAG = "EXHIBITION_TAG";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exhibition);
		mExhibitionItemList = new ArrayList<ExhibitionItem>();
		initView();
	}

	private Bitmap bitmap = null;	
	private void initView() {

		exhibition_back = (ImageView)this.findViewById(R.id.exhibition_back);
		pic_list = (ListView)this.findViewById(R.id.pic_list);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中,请稍后....");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		MyOnclick myOnclick = new MyOnclick();
		exhibition_back.setOnClickListener(myOnclick);
		mExhibitionAdapter =  new	ExhibitionAdapter(this);
		// Attached before the request, so the list is empty until the callback notifies.
		pic_list.setAdapter(mExhibitionAdapter);

		//获取展览精华列表
		RequestManager.getInstance().exhibitionRequest(Model.EXHIBITION_URL, EXHIBITION_TAG, new RequestManager.CallBack(){
			@Override
			public void success(JSONObject response) {
				super.success(response);
				try {
					if(response.getInt("status") == Model.STATUS){
						JSONObject jsonObject = response.getJSONObject("data");
						// When total is 0, nothing is added and no notification is sent.
						if(jsonObject.getInt("total") > 0){
							for(int i = 0; i< jsonObject.getJSONArray("list").length(); i++){
								JSONObject obj = jsonObject.getJSONArray("list").getJSONObject(i);
								List<String> imgUrls = new ArrayList<String>();
								for(int j = 0 ; j < obj.getJSONArray("pics").length(); j++){
									// Each element of pics is cast to String and kept in its
									// original order.
									String imgUrl = (String)obj.getJSONArray("pics").get(j);
									imgUrls.add(imgUrl);
								}
								// start_date and end_date are read as ints and stored with the
								// name and URL list.
								ExhibitionItem exhibitionItem = new ExhibitionItem(obj.getString("name"),obj.getInt("start_date"), obj.getInt("end_date"), imgUrls);
								mExhibitionItemList.add(exhibitionItem);
							}
							// Only entries parsed before a JSONException reach the list; the catch
							// below then notifies for them.
							mExhibitionAdapter.notifyDataSetChanged();
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// entries parsed before the bad one are in the list already
					mExhibitionAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void error(VolleyError error) {
			}
			 
		}, 10, 0);
	}
	
	private ProgressDialog progressDialog;
	@Override  
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//监听事件
	private class MyOnclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int mId = v.getId();
			switch (mId) {
			case R.id.exhibition_back:
				ExhibitionActivity.this.finish();
				break;
			}
		}
		
	}
	
	//ListView 适配器
	private class ExhibitionAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context mContext;
		private ImageLoader imageLoader;
		public ExhibitionAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			imageLoader = AppController.getInstance().getImageLoader();
		}

		@Override
		public int getCount() {
			return mExhibitionItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mExhibitionItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ExhibitionItem exhibitionItem = mExhibitionItemList.get(position);
			ViewHolder holder;
			// The first inflation looks up the title and the four picture views once and stores
			// them in the tag, and recycled rows reuse them.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_exhibition, null);
				holder.mTextView = (TextView) convertView.findViewById(R.id.exhibition_title);
				holder.mImageViews = new NetworkImageView[4];
				holder.mImageViews[0] = (NetworkImageView)convertView.findViewById(R.id.exhibition_img_1);
				holder.mImageViews[1] = (NetworkImageView)convertView.findViewById(R.id.exhibition_img_2);
				holder.mImageViews[2] = (NetworkImageView)convertView.findViewById(R.id.exhibition_img_3);
				holder.mImageViews[3] = (NetworkImageView)convertView.findViewById(R.id.exhibition_img_4);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.mTextView.setText(exhibitionItem.getName());
			
			// All four listeners are rebound on every call so a recycled row points at the item it
			// now shows.
			holder.mImageViews[0].setOnClickListener(new ShowPicClickListener(exhibitionItem, 0));
			holder.mImageViews[1].setOnClickListener(new ShowPicClickListener(exhibitionItem, 1));
			holder.mImageViews[2].setOnClickListener(new ShowPicClickListener(exhibitionItem, 2));
			holder.mImageViews[3].setOnClickListener(new ShowPicClickListener(exhibitionItem, 3));
			
			int i = 0;
			// Fills slots up to the smaller of four and the picture count; with two pictures,
			// slots 0 and 1 get URLs.
			for(; i < holder.mImageViews.length && i < exhibitionItem.getPics().size(); i ++){
				holder.mImageViews[i].setImageUrl(exhibitionItem.getPics().get(i), imageLoader);
				holder.mImageViews[i].setVisibility(View.VISIBLE);
			}
			
			// The remaining slots, 2 and 3 in that example, become INVISIBLE, which keeps their
			// space so rows keep the same layout.
			for (; i < holder.mImageViews.length; i ++) {
				holder.mImageViews[i].setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
		//监听图片点击事件
		private final class ShowPicClickListener implements View.OnClickListener{
			
			/**
			 * Holds the item and slot index bound in getView, which the click passes on.
			 */
			private ExhibitionItem mExhibitionItem;
			private int mShowId;
			public ShowPicClickListener(ExhibitionItem exhibitionItem, int showId){
				mExhibitionItem = exhibitionItem;
				mShowId = showId;
			}
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExhibitionActivity.this , ShowPicActivity.class);
				intent.putExtra("show_id", mShowId);
				intent.putExtra("imgurls", (Serializable)mExhibitionItem.getPics());
				startActivity(intent);
			}
		}
	}

	/**
	 * Static and caches the row's views so getView avoids repeated findViewById calls.
	 */
	private static final class ViewHolder{
		private TextView mTextView;
		private NetworkImageView[] mImageViews;
	}
}
