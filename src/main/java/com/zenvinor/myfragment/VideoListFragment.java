/*
 * Shows a list of videos loaded once from the server and opens VideoContentActivity with a video's
 * node id when a row is tapped. getVideoList fills mVideoList from the video list request, and the
 * adapter reads that list at draw time, so the request may run before or after onCreateView. Each
 * row shows the video's cover and title.
 */
package com.zenvinor.myfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenvinor.activity.AppController;
import com.zenvinor.activity.R;
import com.zenvinor.activity.VideoContentActivity;
import com.zenvinor.model.Model;
import com.zenvinor.model.Video;
import com.zenvinor.net.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListFragment extends Fragment {
	private ListView mVideoListView;
	/**
	 * Null until getVideoList first runs, and the adapter reports zero rows while it is null.
	 */
	private List<Video> mVideoList;
	private VideoListAdapter adapter;
	public static VideoListFragment newInstance() {
		return new VideoListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_list, null);
		initView(view);
		return view;
	}
	private void initView(View view) {
		mVideoListView = (ListView) view.findViewById(R.id.video_list);
		mVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getActivity(), VideoContentActivity.class);
				// Row positions index mVideoList directly, matching the adapter, whose row ids are
				// the positions too.
				i.putExtra("node_id", mVideoList.get(position).getNode_id());
				startActivity(i);
			}
		});
		adapter = new VideoListAdapter(getActivity());
		mVideoListView.setAdapter(adapter);
	}
	public void getVideoList(int cate_id,int pageSize,int page) {
		// Only the first call sends a request. Later calls, even with another cate_id or page, do
		// nothing while the list is non-null.
		if(mVideoList == null) {
			// Created before the request is sent, so the list is non-null and empty while the
			// answer is pending, and a second call during that time sends nothing.
			mVideoList = new ArrayList<Video>();
			RequestManager.getInstance().getVideoListRequest(cate_id, pageSize, page, new RequestManager.CallBack() {
				@Override
				public void success(JSONObject response) {
					super.success(response);
					// Prints the whole response to standard output on each success.
					System.out.println(response.toString());
					try {
						if(response.getInt("status") == Model.STATUS) {
							JSONObject jsonObject = response.getJSONObject("data");
							// With total 0 the list stays empty; otherwise one Video per entry is
							// made from node_id, title, cover_image and created. A missing field
							// throws JSONException, keeping the entries added before it but
							// skipping the refresh.
							if(jsonObject.getInt("total") > 0) {
								JSONArray array = jsonObject.getJSONArray("list");
								for(int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									Video video = new  Video(obj.getInt("node_id"), obj.getString("title"), obj.getString("cover_image"), obj.getInt("created"));
									mVideoList.add(video);
								}
							}
						}
						// The refresh also runs when status is not 200, in which case the list
						// stays empty. Before onCreateView there is no adapter yet; the one made
						// there reads this list.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Network errors are ignored: the list stays empty and getVideoList will not send
				// again, since the list is already non-null.
				@Override
				public void error(VolleyError error) {} });
		}
	}
	private final class VideoListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ImageLoader imageLoader;
		public VideoListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			imageLoader = AppController.getInstance().getImageLoader();
		}

		@Override
		public int getCount() {
			// Zero rows until getVideoList has run, so the list can be shown before any request.
			return mVideoList != null ? mVideoList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mVideoList != null ? mVideoList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// getView only runs for positions below getCount, so mVideoList is non-null here.
			Video video = mVideoList.get(position);
			ViewHolder holder = null;
			// New rows are inflated and their views cached in the tag; recycled rows reuse those
			// cached views.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_video, null);
				holder.mTitleTextView = (TextView) convertView.findViewById(R.id.video_title);
				holder.mAuthorTextView = (TextView) convertView.findViewById(R.id.video_author);
				holder.mTimeTextView = (TextView) convertView.findViewById(R.id.video_time);
				holder.mAddressTextView = (TextView) convertView.findViewById(R.id.video_address);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.video_pic);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The cover loads through the shared Volley ImageLoader, with ic_launcher shown while
			// loading and on error.
			imageLoader.get(video.getCover_image(), ImageLoader.getImageListener(holder.mImageView, R.drawable.ic_launcher, R.drawable.ic_launcher));
			// An empty title leaves the text view as it was.
			if(!TextUtils.isEmpty(video.getTitle())) {
				holder.mTitleTextView.setText(video.getTitle());
			}
			return convertView;
		}
	}
	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	private final static class ViewHolder {
		private TextView mTitleTextView;
		private TextView mAuthorTextView;
		private TextView mTimeTextView;
		private TextView mAddressTextView;
		private ImageView mImageView;
	}
}
