package com.zenvinor.myfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zenvinor.activity.AppController;
import com.zenvinor.activity.R;
import com.zenvinor.activity.SearchActivity;
import com.zenvinor.activity.VideoContentActivity;
import com.zenvinor.model.SearchItem;

/**
 * 搜索结果：视频。列出宿主SearchActivity的视频搜索结果
 */
public class VideoFragment extends Fragment {
	private ListView mVideoListView;
	private VideoSearchAdapter mVideoSearchAdapter;

	private SearchActivity mSearchActivity;
	public static Fragment newInstance() {
		return new VideoFragment();
	}
	@Override
	public void onAttach(Activity acitvity) {
		super.onAttach(acitvity);
		mSearchActivity = (SearchActivity)acitvity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_video, null);
		initView(view);
		return view;
	}
	private void initView(View view) {
		mVideoListView = (ListView) view.findViewById(R.id.video_search_list_view);
		ViewStub emptyView = (ViewStub) view.findViewById(R.id.empty);
		mVideoListView.setEmptyView(emptyView);
		mVideoSearchAdapter = new VideoSearchAdapter(getActivity());
		mVideoListView.setAdapter(mVideoSearchAdapter);
		mVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getActivity(), VideoContentActivity.class);
				i.putExtra("node_id", mSearchActivity.getmVideoSearchItemList().get(position).getNode_id());
				startActivity(i);
			}
		});
	}
	/**
	 * SearchActivity填好视频搜索结果后调用
	 */
	public void showSearchResultListView() {
		mVideoSearchAdapter.notifyDataSetChanged();
	}

	private final class VideoSearchAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ImageLoader imageLoader;
		public VideoSearchAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			imageLoader = AppController.getInstance().getImageLoader();
		}
		@Override
		public int getCount() {
			return mSearchActivity.getmVideoSearchItemList().size();
		}

		@Override
		public Object getItem(int position) {
			return mSearchActivity.getmVideoSearchItemList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchItem searchItem = mSearchActivity.getmVideoSearchItemList().get(position);
			ViewHolder holder = null;
			if(convertView == null) {
				holder = new ViewHolder();
			    convertView = inflater.inflate(R.layout.item_search, null);
			    holder.mTextView1 = (TextView) convertView.findViewById(R.id.search_title);
			    holder.imNetworkImageView = (ImageView) convertView.findViewById(R.id.search_img);
			    convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mTextView1.setText(searchItem.getTitle());
			imageLoader.get(searchItem.getCover(), ImageLoader.getImageListener(holder.imNetworkImageView, R.drawable.ic_launcher, R.drawable.ic_launcher));
			return convertView;
		}
	}

	private final static class ViewHolder {
		private ImageView imNetworkImageView;
		private TextView mTextView1;
	}

}
