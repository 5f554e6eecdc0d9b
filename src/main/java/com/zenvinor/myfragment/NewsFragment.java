/*
 * Runs the news side of the search screen: a grid of hot keywords fetched from the server, and one
 * list that shows either recent keywords or news results. The hosting SearchActivity owns the
 * keyword and result lists; this fragment only builds adapters over them and calls back into the
 * activity to search. The list's role is decided by its adapter. showKeyWordListView sets an
 * ArrayAdapter over the keywords, showSearchResultListView sets NewsSearchAdapter, and the click
 * handler checks the adapter's class to choose between searching and opening NewsContentActivity.
 * Hot keywords are requested once in onCreate and appended when the answer arrives.
 */
package com.zenvinor.myfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenvinor.activity.AppController;
import com.zenvinor.activity.NewsContentActivity;
import com.zenvinor.activity.R;
import com.zenvinor.activity.SearchActivity;
import com.zenvinor.model.Model;
import com.zenvinor.model.SearchItem;
import com.zenvinor.net.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

	private ListView mRecentListView;
	private NewsSearchAdapter mNewsSearchAdapter;
	private SearchActivity mSearchActivity;

	private LinearLayout mRecentLayout, mHotWordLayout;
	private GridView mHotGridView;
	private HotKeyWordAdapter mHotKeyWordAdapter;
	private List<String> mHotKeyWordsList;

	private ArrayAdapter<String> mArrayAdapter;

	public static NewsFragment newInstance() {
		return new NewsFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a SearchActivity, or this cast throws ClassCastException; the activity
		// supplies the lists and the search calls.
		mSearchActivity = (SearchActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list exists before the request starts, so HotKeyWordAdapter can count it as empty
		// before any answer.
		mHotKeyWordsList = new ArrayList<String>();
		// Sent before any view exists; the callback notifies mHotKeyWordAdapter, which only
		// initView creates, so it relies on the answer arriving after the view is built.
		RequestManager.getInstance().getSearchHotWordRequest(
				Model.SEARCH_HOT_URL, new RequestManager.CallBack() {

					@Override
					public void success(JSONObject jsonObject) {
						super.success(jsonObject);
						try {
							// Only a status equal to Model.STATUS is read, and an empty keywords
							// array adds nothing and skips the notify.
							if (jsonObject.getInt("status") == Model.STATUS) {
								jsonObject = jsonObject.getJSONObject("data");
								if (jsonObject.getJSONArray("keywords")
										.length() > 0) {
									for (int i = 0; i < jsonObject
											.getJSONArray("keywords").length(); i++) {
										mHotKeyWordsList.add((String) jsonObject
												.getJSONArray("keywords").get(i));
									}
									mHotKeyWordAdapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Failures are ignored, leaving the hot word grid as it was.
					@Override
					public void error(VolleyError volleyError) {

					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_news, null);

		initView(view);
		
		return view;
	}

	private void initView(View view) {
		mHotWordLayout = (LinearLayout) view.findViewById(R.id.hot_layout);
		mRecentLayout = (LinearLayout) view.findViewById(R.id.recently_layout);
		mHotGridView = (GridView) view.findViewById(R.id.hot_grid_view);
		mRecentListView = (ListView) view.findViewById(R.id.recently_list_view);
		ViewStub viewStub = (ViewStub) view.findViewById(R.id.empty);
		// Until an adapter is set, and whenever the set one is empty, the ListView shows this
		// stub.
		mRecentListView.setEmptyView(viewStub);
		
		mHotKeyWordAdapter = new HotKeyWordAdapter(getActivity());
		mHotGridView.setAdapter(mHotKeyWordAdapter);

		// Built here but attached only later, by showSearchResultListView.
		mNewsSearchAdapter = new NewsSearchAdapter(getActivity());

		mArrayAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1,
				mSearchActivity.getmKeywordsList());
		mRecentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The exact class comparison matches the plain ArrayAdapter set for keywords, so a
				// tap searches that keyword again after showing the dialog; any other adapter
				// means a news result row.
				if (mRecentListView.getAdapter().getClass() == ArrayAdapter.class) {
					mSearchActivity.showDialog();
					mSearchActivity.onSearch((String) mRecentListView
							.getAdapter().getItem(position));
				} else {
					Intent intent = new Intent(getActivity(),
							NewsContentActivity.class);
					intent.putExtra("node_id", mSearchActivity
							.getmNewsSearchItemList().get(position).getNode_id());
					startActivity(intent);
				}
			}
		});
		mHotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A hot word tap starts the same search flow as a recent keyword tap.
				mSearchActivity.showDialog();
				mSearchActivity.onSearch((String) mHotGridView.getAdapter()
						.getItem(position));
			}
		});
		mSearchActivity.getKeyWordFromDB();
	}

	public void showSearchResultListView() {
		// Results take over the screen, so the hot word grid is hidden.
		if (mHotWordLayout.getVisibility() == View.VISIBLE) {
			mHotWordLayout.setVisibility(View.GONE);
		}
		// Example: the first call after keywords finds an ArrayAdapter or no adapter, so a new
		// NewsSearchAdapter is built and set; a second call finds NewsSearchAdapter and only
		// notifies it.
		if (mRecentListView.getAdapter() != null
				&& mRecentListView.getAdapter().getClass() == NewsSearchAdapter.class) {
			mNewsSearchAdapter.notifyDataSetChanged();
		} else {
			mNewsSearchAdapter = new NewsSearchAdapter(getActivity());
			mRecentListView.setAdapter(mNewsSearchAdapter);
		}
	}

	public void showKeyWordListView() {
		mRecentListView.getAdapter();
		// Returning to keywords shows the hot word grid again.
		if (mHotWordLayout.getVisibility() == View.GONE) {
			mHotWordLayout.setVisibility(View.VISIBLE);
		}
		// getKeyWordFromDB replaces the keyword list, so the adapter is made over the current one.
		mArrayAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1,
				mSearchActivity.getmKeywordsList());
		mRecentListView.setAdapter(mArrayAdapter);
	}

	/**
	 * Hot word adapter
	 */
	private final class HotKeyWordAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public HotKeyWordAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the list the hot word callback appends to, so the count grows once the answer
			// is in.
			return mHotKeyWordsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mHotKeyWordsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is cast directly, so the root of item_hot_key_word must be a TextView.
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView = (TextView) inflater.inflate(
						R.layout.item_hot_key_word, null);
			}
			textView.setText(mHotKeyWordsList.get(position));
			// Example: positions 0, 2 and 4 get blue backgrounds, and 1 and 3 get red.
			if (position % 2 == 0) {
				textView.setBackgroundColor(Color.BLUE);
			} else {
				textView.setBackgroundColor(Color.RED);
			}
			return textView;
		}
	}

	/**
	 * News search result adapter
	 */
	private final class NewsSearchAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ImageLoader imageLoader;

		public NewsSearchAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			imageLoader = AppController.getInstance().getImageLoader();
		}

		@Override
		public int getCount() {
			// Read live from the activity, so a notify after the activity fills its list shows the
			// new results.
			return mSearchActivity.getmNewsSearchItemList().size();
		}

		@Override
		public Object getItem(int position) {
			return mSearchActivity.getmNewsSearchItemList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder = null;
			SearchItem item = mSearchActivity.getmNewsSearchItemList().get(
					position);

			if (convertView == null) {
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.item_search, null);
				viewHolder.mTextView1 = (TextView) view
						.findViewById(R.id.search_title);
				viewHolder.imNetworkImageView = (ImageView) view
						.findViewById(R.id.search_img);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.mTextView1.setText(item.getTitle());
			// Each bind requests the current item's cover, showing ic_launcher while loading and
			// on failure.
			imageLoader.get(item.getCover(), ImageLoader.getImageListener(
					viewHolder.imNetworkImageView, R.drawable.ic_launcher,
					R.drawable.ic_launcher));
			return view;
		}
	}

	private static final class ViewHolder {
		private TextView mTextView1;
		/**
		 * Views looked up once per inflated row and kept in its tag for reuse.
		 */
		private ImageView imNetworkImageView;
	}
}
