/*
 * Shows the magazine search results held by the hosting SearchActivity and opens
 * DetailWeeklyActivity for a tapped issue. The fragment stores no results of its own:
 * MagazineSearchAdapter reads the activity's list on every count, item and bind. After the
 * activity changes that list, it calls showSearchResultListView so the rows redraw. Covers load
 * through the shared Volley ImageLoader from AppController, and each row remembers its pending
 * image request.
 */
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
import com.zenvinor.activity.DetailWeeklyActivity;
import com.zenvinor.activity.R;
import com.zenvinor.activity.SearchActivity;
import com.zenvinor.model.MagazineSearchItem;

public class MagazineFragment extends Fragment {

	private ListView mMagazineListView;
	private SearchActivity mSearchActivity;
	private MagazineSearchAdapter mMagazineSearchAdapter;

	public static Fragment newInstance() {
		return new MagazineFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a SearchActivity, otherwise attaching throws
		// ClassCastException; the reference feeds both the adapter and the click handler.
		mSearchActivity = (SearchActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_magazine, null);

		initView(view);
		
		return view;
	}

	private void initView(View view) {
		mMagazineListView = (ListView) view.findViewById(R.id.magazine_search_list_view);
		
		ViewStub viewStub = (ViewStub) view.findViewById(R.id.empty);
		// While the adapter's count is 0, the ListView shows this stub instead of rows.
		mMagazineListView.setEmptyView(viewStub);
		
		mMagazineSearchAdapter = new MagazineSearchAdapter(getActivity());
		mMagazineListView.setAdapter(mMagazineSearchAdapter);
		mMagazineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						DetailWeeklyActivity.class);
				// mag_id is sent as a String by joining it to "", while issue_id goes with the
				// type getIssue_id returns; the position indexes the same activity list the
				// adapter draws.
				intent.putExtra("mag_id", ""
						+ mSearchActivity.getmMagazineSearchItemList()
								.get(position).getMag_id());
				intent.putExtra("issue_id", mSearchActivity
						.getmMagazineSearchItemList().get(position)
						.getIssue_id());
				startActivity(intent);
			}
		});
	}

	/**
	 * Only notifies, because the data lives in SearchActivity and the adapter re-reads it from
	 * there.
	 */
	public void showSearchResultListView() {
		mMagazineSearchAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Magazine search result adapter
	 */
	private final class MagazineSearchAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ImageLoader imageLoader;

		public MagazineSearchAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Every adapter instance uses the loader held by AppController rather than building
			// its own.
			imageLoader = AppController.getInstance().getImageLoader();
		}

		@Override
		public int getCount() {
			// Read live from the activity, so the count follows the list as it stands at each
			// layout.
			return mSearchActivity.getmMagazineSearchItemList().size();
		}

		@Override
		public Object getItem(int position) {
			return mSearchActivity.getmMagazineSearchItemList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder = null;
			MagazineSearchItem item = mSearchActivity.getmMagazineSearchItemList()
					.get(position);

			// A new row is inflated and its views looked up once; a recycled row reuses the holder
			// stored in its tag.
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
			// This runs on every bind, including recycled rows, so the image follows the current
			// item. ic_launcher shows both while loading and on failure.
			// A recycled row's earlier request is cancelled so its answer can't land here.
			if (viewHolder.imageContainer != null) {
				viewHolder.imageContainer.cancelRequest();
			}
			viewHolder.imageContainer = imageLoader.get(item.getCover(), ImageLoader.getImageListener(
					viewHolder.imNetworkImageView, R.drawable.ic_launcher,
					R.drawable.ic_launcher));
			return view;
		}
	}

	private static final class ViewHolder {
		private TextView mTextView1;
		private ImageView imNetworkImageView;
		/**
		 * The last image request started for this row, kept so the next bind can cancel it.
		 */
		private ImageLoader.ImageContainer imageContainer;
	}
}
