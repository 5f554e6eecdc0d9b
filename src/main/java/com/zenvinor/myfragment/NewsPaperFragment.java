/*
 * Shows newspaper search results in a list, reading each row straight from the host
 * SearchActivity's newspaper result list instead of keeping its own copy. onAttach stores the
 * host, and onCreateView builds the list and its adapter. The host refreshes the rows by calling
 * showSearchResultListView after its list changes. Tapping a row opens NewsContentActivity with
 * that result's node id.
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
import com.zenvinor.activity.NewsContentActivity;
import com.zenvinor.activity.R;
import com.zenvinor.activity.SearchActivity;
import com.zenvinor.model.SearchItem;

public class NewsPaperFragment extends Fragment {
	private ListView mNewspaperListView;
	private NewsPaperSearchAdapter mNewsPaperSearchAdapter;
	
	private SearchActivity mSearchActivity;
	public static Fragment newInstance() {
		return new NewsPaperFragment();
	}
	@Override
	public void onAttach(Activity acitvity) {
		super.onAttach(acitvity);
		// The cast throws ClassCastException if the host is any other activity; every read of the
		// result list in this class goes through this field.
		mSearchActivity = (SearchActivity)acitvity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_newspaper, null);
		initView(view);
		return view;
	}
	private void initView(View view) {
		mNewspaperListView = (ListView) view.findViewById(R.id.newspaper_search_list_view);
		ViewStub emptyView = (ViewStub) view.findViewById(R.id.empty);
		// While the adapter reports zero rows, the list hides itself and shows this stub instead,
		// so an empty result list shows the stub's layout.
		mNewspaperListView.setEmptyView(emptyView);
		mNewsPaperSearchAdapter = new NewsPaperSearchAdapter(getActivity());
		mNewspaperListView.setAdapter(mNewsPaperSearchAdapter);
		mNewspaperListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getActivity(), NewsContentActivity.class);
				// The click position indexes the host's list directly, which matches the rows
				// because the adapter reads the same list by the same position.
				i.putExtra("node_id", mSearchActivity.getmNewspaperSearchItemList().get(position).getNode_id());
				startActivity(i);
			}
		});
	}
	/**
	 * Only tells the list to re-read the host's list; it must run after onCreateView, since the
	 * adapter is null before then.
	 */
	public void showSearchResultListView() {
		mNewsPaperSearchAdapter.notifyDataSetChanged();
	}
	
	private final class NewsPaperSearchAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ImageLoader imageLoader;
		public NewsPaperSearchAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			imageLoader = AppController.getInstance().getImageLoader();
		}
		@Override
		public int getCount() {
			// Count, item and row all come from the host list at call time, so a change made to
			// that list shows once notifyDataSetChanged runs.
			return mSearchActivity.getmNewspaperSearchItemList().size();
		}

		@Override
		public Object getItem(int position) {
			return mSearchActivity.getmNewspaperSearchItemList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchItem searchItem = mSearchActivity.getmNewspaperSearchItemList().get(position);
			ViewHolder holder = null;
			// A new row is inflated and its views cached in a ViewHolder tag only when convertView
			// is null; otherwise the cached views of the recycled row are reused and overwritten.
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
			// Requests the cover through the shared Volley ImageLoader; the listener shows
			// ic_launcher while loading and on error, then sets the loaded bitmap on this row's
			// image view.
			imageLoader.get(searchItem.getCover(), ImageLoader.getImageListener(holder.imNetworkImageView, R.drawable.ic_launcher, R.drawable.ic_launcher));
			return convertView;
		}
	}
	
	private final static class ViewHolder {
		private ImageView imNetworkImageView;
		private TextView mTextView1;
	}
	
}
