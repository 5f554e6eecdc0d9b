/*
 * Lists news for one organisation. onCreate shows the org_name extra as the title, requests items
 * for the org_id extra, and hands the parsed GdCultureNews list to NewsListAdapter, which draws
 * rows with cover, title, source and time. Tapping a row opens NewsContentActivity with that
 * item's node_id, org_name and created. Until a response with items arrives, the adapter's list
 * stays null and nothing is shown.
 */
package com.zenvinor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenvinor.model.GdCultureNews;
import com.zenvinor.model.Model;
import com.zenvinor.net.RequestManager;
import com.zenvinor.net.RequestManager.CallBack;
import com.zenvinor.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity extends BaseActivity implements OnClickListener {
	private ListView mNewsListView;
	private NewsListAdapter adapter;
	private ImageLoader mImageLoader;
	private TextView mItemNameTextView;
	private ImageView item_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_list);
		initView();
		Intent intent = getIntent();
		// -1 when the extra is missing; it is passed to the request unchanged alongside the fixed
		// arguments -1, "", 20 and 0.
		int org_id = intent.getIntExtra("org_id", -1);
		String orgName = intent.getStringExtra("org_name");
		mItemNameTextView.setText(orgName);
		
		// The callback replaces the adapter's list. Errors are ignored, so a failed request leaves
		// the list empty.
		RequestManager.getInstance().getGdCultureListRequest(-1, org_id, "", 20, 0, new CallBack() {
			@Override
			public void success(JSONObject response) {
				super.success(response);
				System.out.println(response.toString());
				
				try {
					if(response.getInt("status") == Model.STATUS){
						JSONObject jsonObject = response.getJSONObject("data");
						// A total of 0 skips the update, so the adapter keeps its null list and
						// getCount returns 0.
						if(jsonObject.getInt("total") > 0){
							JSONArray array = jsonObject.getJSONArray("list");
							List<GdCultureNews> gdCultureNewsList = new ArrayList<GdCultureNews>();
							for(int i = 0;i<array.length();i++){
								JSONObject obj = array.getJSONObject(i);
								// An item missing any of these keys throws JSONException, which
								// abandons the whole page, not just that item.
								GdCultureNews gdCultureNews = new GdCultureNews(obj.getInt("node_id"), obj.getInt("org_id"), 
										obj.getString("title"), obj.getString("cover_image"), obj.getInt("created"), obj.getString("org_name"), obj.getInt("cate_id"));
								gdCultureNewsList.add(gdCultureNews);
							}
							adapter.setNewsList(gdCultureNewsList);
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
	
	private void initView() {
		mImageLoader = AppController.getInstance().getImageLoader();
		mItemNameTextView = (TextView) findViewById(R.id.item_name);
		item_back = (ImageView) findViewById(R.id.item_back);
		item_back.setOnClickListener(this);
		mNewsListView = (ListView) findViewById(R.id.item_list);
		adapter = new NewsListAdapter(this);
		mNewsListView.setAdapter(adapter);
		// position indexes the adapter's current list directly; rows, and so clicks, exist only
		// once that list is non-null.
		mNewsListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewsListActivity.this, NewsContentActivity.class);
				intent.putExtra("node_id", adapter.getNewsList().get(position).getNode_id());
				intent.putExtra("org_name", adapter.getNewsList().get(position).getOrg_name());
				intent.putExtra("created", adapter.getNewsList().get(position).getCreated());
				startActivity(intent);
			}
		});
	} 

	private final class NewsListAdapter extends BaseAdapter {
		private List<GdCultureNews> mNewsList;
		private LayoutInflater inflater;
		
		public NewsListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// A null list means no rows, so getView is never asked for a row before data loads.
			return mNewsList != null ? mNewsList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mNewsList != null ? mNewsList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as id, so ids are not stable across list replacements.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GdCultureNews news = mNewsList.get(position);
			ViewHolder holder;
			// Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
			// rows skip findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_subscribe_detail_item_listview, null);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.item_pic);
				holder.mTitleTextView = (TextView) convertView.findViewById(R.id.item_title);
				holder.mContentTextView = (TextView) convertView.findViewById(R.id.item_content);
				holder.mFromTextView = (TextView) convertView.findViewById(R.id.item_from);
				holder.mTimeTextView = (TextView) convertView.findViewById(R.id.item_date);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row's earlier image load is cancelled, so it cannot land in this row.
			if(holder.mImageContainer != null){
				holder.mImageContainer.cancelRequest();
			}
			// With no cover URL, the image goes INVISIBLE rather than GONE, so the row keeps the
			// image's space.
			if(!TextUtils.isEmpty(news.getCover_image())){
				holder.mImageView.setVisibility(View.VISIBLE);
				holder.mImageContainer = mImageLoader.get(news.getCover_image(), ImageLoader.getImageListener(
						holder.mImageView, R.drawable.ic_launcher, R.drawable.ic_launcher));
			}else{
				holder.mImageView.setVisibility(View.INVISIBLE);
			}
			holder.mTitleTextView.setText(news.getTitle());
			holder.mContentTextView.setText(news.getTitle());
			holder.mFromTextView.setText("来源：" + news.getOrg_name());
			// created is in seconds. Casting to long before multiplying avoids int overflow:
			// 1,500,000,000 × 1000 exceeds the int range but fits a long as 1,500,000,000,000 ms.
			holder.mTimeTextView.setText(TimeUtil.format(new Date((long)news.getCreated() * 1000), "MM-dd HH:mm"));
			return convertView;
		}
		
		public List<GdCultureNews> getNewsList() {
			return mNewsList;
		}

		/**
		 * Replaces rather than appends; notifyDataSetChanged makes the ListView re-query getCount
		 * and getView.
		 */
		public void setNewsList(List<GdCultureNews> newsList) {
			this.mNewsList = newsList;
			notifyDataSetChanged();
		}
	}
	
	
	private final class ViewHolder {
		private ImageView mImageView;
		private TextView mTitleTextView;
		private TextView mContentTextView;
		private TextView mTimeTextView;
		private TextView mFromTextView;
		/**
		 * The row's pending image request, kept so a reuse of the row can cancel it.
		 */
		private ImageLoader.ImageContainer mImageContainer;
	}


	@Override
	public void onClick(View v) {
		int mId = v.getId();
		switch (mId) {
		case R.id.item_back:
			finish();
			break;
		default:
			break;
		}
	}

}
