/*
 * Shows the user's collected items and lets them select and remove entries. Each onResume fetches
 * the list from the server with the user token, caches it in AppController and hands it to
 * CollectionAdapter, which starts from the cached list so earlier data shows until the reply
 * arrives. The mIsEdit flag, flipped by the edit button, decides whether a row tap marks the item
 * or opens it in NewsContentActivity. The select-all and delete buttons work on the adapter's
 * current list, and delete sends one unmark request per selected item.
 */
package com.zenvinor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenvinor.model.CollectionItem;
import com.zenvinor.model.Model;
import com.zenvinor.net.RequestManager;
import com.zenvinor.utils.DataUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavorateActivity extends BaseActivity {
	private ImageView favorate_back;
	private ListView listview;
	private TextView mEditTextView, mAllTextView, mDeleteTextView;
	private LinearLayout deleteLayout;
	private CollectionAdapter adapter = null;
	/**
	 * True while selecting; it starts false, so row taps open items until the edit button is
	 * pressed.
	 */
	private boolean mIsEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_accout_favorate);
		initView();
	}

	private void initView() {
		mEditTextView = (TextView) this.findViewById(R.id.edit);
		favorate_back = (ImageView) this.findViewById(R.id.favorate_back);
		listview = (ListView) this.findViewById(R.id.favorate_listview);
		deleteLayout = (LinearLayout) this.findViewById(R.id.delete_layout);
		mAllTextView = (TextView) this.findViewById(R.id.all);
		mDeleteTextView = (TextView) this.findViewById(R.id.delete);
		// The action bar with select-all and delete stays hidden until edit mode is entered.
		deleteLayout.setVisibility(View.GONE);

		MyOnclick myOnclick = new MyOnclick();
		favorate_back.setOnClickListener(myOnclick);
		mEditTextView.setOnClickListener(myOnclick);
		mAllTextView.setOnClickListener(myOnclick);
		mDeleteTextView.setOnClickListener(myOnclick);

		listview.setOnItemClickListener(new ItemClickListener());
		adapter = new CollectionAdapter(this);
		listview.setAdapter(adapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, not just once, so the list is fetched again after
		// coming back from a content page.
		RequestManager.getInstance().getUserMediaCollectRequest(DataUtil.getUserToken(getApplicationContext()), Model.MY_FAVOURATE_URL,
				new RequestManager.CallBack() {
					@Override
					public void success(JSONObject response) {
						super.success(response);
						try {
							// Only a status equal to Model.STATUS updates the list; any other
							// status, and the empty error callback, leave the shown list as it is.
							if (response.getInt("status") == Model.STATUS) {
								JSONArray array = response.getJSONArray("data");
								List<CollectionItem> collectionItems = new ArrayList<CollectionItem>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonObject = array.getJSONObject(i);
									// getInt/getString throw on a missing key, so parsing stops at
									// the first bad entry and the current list stays.
									CollectionItem collectionItem = new CollectionItem(jsonObject.getInt("node_id"), jsonObject.getString("type"), jsonObject.getString("title"), jsonObject.getString("image"));
									collectionItems.add(collectionItem);
								}
								// The cache and the adapter both get the whole list, an empty one too.
								AppController.getInstance().setCollectionItemList(collectionItems);
								adapter.setCollectionItems(collectionItems);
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

	private class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mId = v.getId();
			switch (mId) {
			case R.id.favorate_back:
			finish();
			break;
			case R.id.edit:
			// Leaving edit mode clears every selection so marks don't carry over into browse mode;
			// entering it only shows the action bar.
			if (mIsEdit) {// 编辑状态
				for (CollectionItem collectionItem : adapter.getCollectionItems()) {
					collectionItem.setSelected(false);
				}
				adapter.notifyDataSetChanged();
				mEditTextView.setText("编辑");
				deleteLayout.setVisibility(View.INVISIBLE);
			} else {// 非编辑状态
				mEditTextView.setText("取消");
				deleteLayout.setVisibility(View.VISIBLE);
			}
			mIsEdit = !mIsEdit;
			break;
			case R.id.all:
			for (CollectionItem collectionItem : adapter.getCollectionItems()) {
				collectionItem.setSelected(true);
			}
			adapter.notifyDataSetChanged();
			break;
			case R.id.delete:
			// An iterator is used so selected items can be removed while walking the list;
			// removing inside a for-each loop would throw ConcurrentModificationException. After a
			// refresh this is the same list object the success callback stored in AppController,
			// so the cached list shrinks too.
			Iterator<CollectionItem> iterator = adapter.getCollectionItems().iterator();
			while (iterator.hasNext()) {
				CollectionItem collectionItem = iterator.next();
				if (collectionItem.isSelected()) {
					// The unmark request is sent with a null callback and the item is removed
					// locally straight away, without waiting for the server's answer.
					RequestManager.getInstance().mediaCollection(collectionItem.getNode_id(), DataUtil.getUserToken(getApplicationContext()), Model.VIDEO_UNMARK_URL,
							null);
					iterator.remove();
				}
			}
			adapter.notifyDataSetChanged();
			break;

			}
		}

	}

	/**
	 * Holds the list by reference and getCollectionItems returns that same object, so flag changes
	 * made by the click handlers show after notifyDataSetChanged.
	 */
	private final class CollectionAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<CollectionItem> collectionItems;

		public CollectionAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			this.collectionItems = AppController.getInstance().getCollectionItemList();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView asks getView for no rows until a list
			// is set.
			return (collectionItems != null) ? collectionItems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (collectionItems != null) ? collectionItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every view is set on each call; the mark must be hidden
			// explicitly or a recycled row would keep another row's mark.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.account_favorate_listview, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.favorate_pic);
			ImageView markView = (ImageView) convertView.findViewById(R.id.img);
			TextView textView = (TextView) convertView.findViewById(R.id.title);
			ImageLoader imageLoader = AppController.getInstance().getImageLoader();
			// The same drawable stands in both while the image loads and when the load fails.
			imageLoader.get(collectionItems.get(position).getImage(), ImageLoader.getImageListener(imageView, R.drawable.ic_launcher, R.drawable.ic_launcher));
			textView.setText(collectionItems.get(position).getTitle());
			if (collectionItems.get(position).isSelected()) {
				markView.setVisibility(View.VISIBLE);
			} else {
				markView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		public List<CollectionItem> getCollectionItems() {
			return collectionItems;
		}

		public void setCollectionItems(List<CollectionItem> collectionItems) {
			this.collectionItems = collectionItems;
			this.notifyDataSetChanged();
		}
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mIsEdit) {
				// In edit mode a tap only sets the flag to true; tapping a marked row again leaves
				// it marked, and clearing happens through the edit button.
				adapter.getCollectionItems().get(position).setSelected(true);
				adapter.notifyDataSetChanged();
			} else {
				Intent favoratecontent = new Intent(FavorateActivity.this, NewsContentActivity.class);
				favoratecontent.putExtra("node_id", adapter.getCollectionItems().get(position).getNode_id());
				startActivityForResult(favoratecontent, 1);
			}
		}
	}
}
