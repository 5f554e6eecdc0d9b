/*
 * Shows one category of culture news in a list and opens an article page when a row is tapped.
 * getGdCultureList swaps in a new empty list, sends the request, and fills that list from the JSON
 * response. The fragment field gdCultureNewsList is shared with the inner adapter, which reads it
 * directly for counts and rows. The adapter's own empty flag, set only by the response callbacks,
 * decides when the list's empty view appears. The list can be loaded before onCreateView runs, so
 * every view access in the callbacks is null-checked.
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
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenvinor.activity.AppController;
import com.zenvinor.activity.NewsContentActivity;
import com.zenvinor.activity.R;
import com.zenvinor.model.GdCultureNews;
import com.zenvinor.model.Model;
import com.zenvinor.net.RequestManager;
import com.zenvinor.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CultureListFragment extends Fragment {

	private CultureListAdapter adapter;
	private TextView loadingTextView;
	private ListView mCultureListView;
	/**
	 * Null until the first getGdCultureList call. The adapter and the click handler both index it
	 * directly by list position.
	 */
	private List<GdCultureNews> gdCultureNewsList;

	public static CultureListFragment newInstance() {
		return new CultureListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_culture_list, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		loadingTextView = (TextView) view.findViewById(R.id.loading);
		mCultureListView = (ListView) view.findViewById(R.id.gd_culture_list);
		ViewStub viewStub = (ViewStub) view.findViewById(R.id.empty);
		// ListView shows this stub only when the adapter's isEmpty() is true. That is the
		// overridden flag, not getCount() == 0, so nothing shows while a request is pending.
		mCultureListView.setEmptyView(viewStub);
		mCultureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						NewsContentActivity.class);
				// Position maps straight to the list index because the list has no header rows.
				intent.putExtra("node_id", gdCultureNewsList.get(position)
						.getNode_id());
				intent.putExtra("org_name", gdCultureNewsList.get(position)
						.getOrg_name());
				intent.putExtra("created", gdCultureNewsList.get(position)
						.getCreated());
				startActivity(intent);
			}
		});
		adapter = new CultureListAdapter(getActivity());
		mCultureListView.setAdapter(adapter);
		// Covers data that arrived before this view existed. An empty response leaves the loading
		// text as it was.
		if (gdCultureNewsList != null && !gdCultureNewsList.isEmpty()) {
			loadingTextView.setVisibility(View.GONE);
		}
	}

	public void getGdCultureList(int cate_id, String cityId, int pageSize,
			int page) {
		// A fresh list replaces the old one before the request is sent. The list shows no rows
		// until the response fills it; an earlier response still in flight fills only its own
		// (no longer shown) list.
		final List<GdCultureNews> list = gdCultureNewsList = new ArrayList<GdCultureNews>();
		// Redraws at once so the old rows vanish while the new request is pending.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		RequestManager.getInstance().getGdCultureListRequest(cate_id, -1,
				cityId, pageSize, page, new RequestManager.CallBack() {

					@Override
					public void success(JSONObject response) {
						super.success(response);
						System.out.println(response.toString());
						// The loading text hides on any response, including a non-200 status.
						// Before onCreateView there are no views yet; initView shows the answer.
						if (loadingTextView != null) {
							loadingTextView.setVisibility(View.GONE);
						}
						try {
							// Rows are parsed only when the status matches Model.STATUS and
							// "total" is above zero. Any other answer leaves the list empty.
							if (response.getInt("status") == Model.STATUS) {
								JSONObject jsonObject = response
										.getJSONObject("data");
								if (jsonObject.getInt("total") > 0) {
									JSONArray array = jsonObject
											.getJSONArray("list");
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										// Every item needs all seven keys. A missing key throws
										// JSONException, which skips the rest of the loop and the
										// adapter update below.
										GdCultureNews gdCultureNews = new GdCultureNews(
												obj.getInt("node_id"), obj
														.getInt("org_id"), obj
														.getString("title"), obj
														.getString("cover_image"),
												obj.getInt("created"), obj
														.getString("org_name"),
												obj.getInt("cate_id"));
										list.add(gdCultureNews);
									}
								}
							}
							if (adapter != null) {
								// Checks the field, which is the list currently shown, rather than
								// the local list this response filled.
								if (gdCultureNewsList.isEmpty()) {
									adapter.empty = true;
								} else {
									adapter.empty = false;
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void error(VolleyError error) {
						// As for a non-200 status: loading ends and the empty view shows.
						if (loadingTextView != null) {
							loadingTextView.setVisibility(View.GONE);
						}
						if (adapter != null) {
							adapter.empty = gdCultureNewsList.isEmpty();
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Non-static, so it reads the fragment's gdCultureNewsList field on every call.
	 */
	private final class CultureListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ImageLoader imageLoader;
		/**
		 * Starts false so the empty view stays hidden until a response or an error sets it.
		 */
		public boolean empty = false;

		public CultureListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			imageLoader = AppController.getInstance().getImageLoader();
		}

		@Override
		public boolean isEmpty() {
			return empty;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so getView is never asked for a row before the
			// first load.
			return gdCultureNewsList != null ? gdCultureNewsList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return gdCultureNewsList != null ? gdCultureNewsList.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GdCultureNews dgCultureNews = gdCultureNewsList.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_gdculture_news,
						null);
				holder.mTitleTextView = (TextView) convertView
						.findViewById(R.id.gdculture_news_title);
				holder.mDateTextView = (TextView) convertView
						.findViewById(R.id.date);
				holder.mOrgTextView = (TextView) convertView
						.findViewById(R.id.org_name);
				holder.mNetWorkImageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows without a cover hide the image. Otherwise the launcher icon serves as both the
			// loading and the error placeholder. A recycled row's earlier image load is cancelled
			// first, so it cannot land in this row.
			if (holder.mImageContainer != null) {
				holder.mImageContainer.cancelRequest();
			}
			if (!TextUtils.isEmpty(dgCultureNews.getCover_image())) {
				holder.mNetWorkImageView.setVisibility(View.VISIBLE);
				holder.mImageContainer = imageLoader.get(dgCultureNews.getCover_image(), ImageLoader
						.getImageListener(holder.mNetWorkImageView,
								R.drawable.ic_launcher,
								R.drawable.ic_launcher));
			} else {
				holder.mNetWorkImageView.setVisibility(View.GONE);
			}
			holder.mTitleTextView.setText(dgCultureNews.getTitle());
			holder.mOrgTextView.setText("来源:" + dgCultureNews.getOrg_name());
			// created is in seconds. Multiplying by the long 1000L avoids int overflow: 1500000000
			// * 1000 would overflow as int arithmetic, but as a long it gives 1500000000000 ms.
			holder.mDateTextView.setText(TimeUtil.format(new Date(
					dgCultureNews.getCreated() * 1000L), "MM-dd HH:mm"));
			return convertView;
		}
	}

	/**
	 * Caches a row's views and its pending image request, kept as the row view's tag.
	 */
	private static final class ViewHolder {
		private TextView mTitleTextView;
		private TextView mDateTextView;
		private TextView mOrgTextView;
		private ImageView mNetWorkImageView;
		private ImageLoader.ImageContainer mImageContainer;
	}
}
