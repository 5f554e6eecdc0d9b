/*
 * Lists the magazines of one category in a pull-to-refresh list and opens a magazine's detail
 * screen on tap. The category id and name come from the intent, and the name becomes the title.
 * getMagazines requests 12 magazines for the current zero-based page. Pulling down resets page to
 * 0, and the reply then clears the list before adding. Pulling up increments page, and the reply
 * is appended. A failed request steps page back so the next pull up retries it. Every reply ends
 * the refresh animation.
 */
package com.zenvinor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenvinor.model.Magazine;
import com.zenvinor.model.Model;
import com.zenvinor.net.RequestManager;
import com.zenvinor.net.RequestManager.CallBack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TypesWeeklylActivity extends BaseActivity {
	private String TAG = "weekly_type";
	private LinearLayout weekly_types;

	private ImageView weekly_types_back;
	private PullToRefreshListView weekly_types_list;
	private TextView weekly_types_top_title;

	private MagazineAdapter mMagazineAdapter;

	private List<Magazine> mMagazines;
	/**
	 * Taken from the intent's "cate_id"; it is 0 when the extra is absent.
	 */
	private int cate_id;

	/**
	 * Shared by both refresh directions and the reply handler. The handler reads it when the reply
	 * arrives, not when the request was sent.
	 */
	private int page = 0;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weekly_types);
		initView();

	}

	private void initView() {

		mMagazines = new ArrayList<Magazine>();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中,请稍后....");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		progressDialog.setCancelable(false);
		weekly_types_back = (ImageView) findViewById(R.id.weekly_types_back);
		weekly_types = (LinearLayout) findViewById(R.id.weekly_types);
		weekly_types_list = (PullToRefreshListView) findViewById(R.id.weekly_types_list);
		weekly_types_top_title = (TextView) findViewById(R.id.weekly_types_top_title);

		Intent intent = getIntent();
		cate_id = intent.getIntExtra("cate_id", 0);
		String cate_name = intent.getStringExtra("cate_name");
		weekly_types_top_title.setText(cate_name);
		mMagazineAdapter = new MagazineAdapter(this);
		weekly_types_list.setAdapter(mMagazineAdapter);

		MyOnClick myOnClick = new MyOnClick();
		weekly_types_back.setOnClickListener(myOnClick);

		// 点击事件
		weekly_types_list.setOnItemClickListener(new ItemOnClick());

		// 刷新
		weekly_types_list
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Starting again from the first page makes the reply replace the whole
						// list.
						page = 0;
						getMagazines();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Incremented before the request, so the reply's page == 0 check sees the
						// page just requested.
						page++;
						getMagazines();
					}
				});

		// First load, page 0, sent as soon as the screen is set up.
		getMagazines();
	}

	/**
	 * 获取期刊列表
	 */
	public void getMagazines() {
		 
		// Arguments are category, page size 12 and page index.
		RequestManager.getInstance().getMagazines(cate_id, 12, page,
				new CallBack() {
					
					@Override
					public void success(JSONObject response) {
						super.success(response);
						try {
							int status = response.getInt("status");
							if(status == Model.STATUS){
								// Clearing happens only after a success status, so a failed
								// refresh leaves the old list on screen.
								if(page == 0){
									mMagazines.clear();
								}
								JSONObject jsonObject = response
										.getJSONObject("data");
								// The "list" array is looked up again on each pass. A bad entry
								// throws JSONException; the entries added before it stay in the
								// list.
								for(int i = 0; i < jsonObject.getJSONArray("list").length(); i++){
									JSONObject object = jsonObject.getJSONArray("list")
											.getJSONObject(i);
									Magazine magazine = new Magazine(object.getInt("mag_id"), object.getString("mag_name"), 
											object.getString("copyright"), object.getString("issn"), object.getString("frequency"), object.getString("first_publication"), 
											object.getInt("cate_id"), object.getString("cover"));
									mMagazines.add(magazine);
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after a parse failure too, so the list redraws and the refresh
						// spinner always stops.
						mMagazineAdapter.notifyDataSetChanged();
						weekly_types_list.onRefreshComplete();

					}

					@Override
					public void error(VolleyError error) {
						// The failed page is asked for again on the next pull up.
						if(page > 0){
							// For example, a failed pull up that asked for page 2 sets page back
							// to 1, so the next pull up asks for 2 again.
							page--;
						}
						weekly_types_list.onRefreshComplete();

					}
				});

	}

	/**
	 * Reads mMagazines on every call, so appending or clearing the list followed by
	 * notifyDataSetChanged is enough to update the rows.
	 */
	class MagazineAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		private ImageLoader imageLoader;

		public MagazineAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
			imageLoader = AppController.getInstance().getImageLoader();
		}

		@Override
		public int getCount() {
			return mMagazines != null ? mMagazines.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return mMagazines != null ? mMagazines.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are inflated once and their views cached in a Holder tag; recycled rows reuse
			// them.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.activity_weekly_types_listview, null);
				holder = new Holder();
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.weekly_types_pic);
				holder.mTitleTextView = (TextView) convertView
						.findViewById(R.id.weekly_types_title);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Magazine magazine = mMagazines.get(position);
			// The cover is requested for every row with no empty check. The launcher icon is both
			// the placeholder and the error image.
			imageLoader.get(
					magazine.getCover(),
					ImageLoader.getImageListener(holder.mImageView,
							R.drawable.ic_launcher, R.drawable.ic_launcher));
			holder.mTitleTextView.setText(magazine.getMag_name());

			return convertView;

		}
	}

	class Holder {
		ImageView mImageView;
		TextView mTitleTextView;
	}

	private class MyOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the back button is registered with this listener; other ids fall through to
			// default.
			int mId = v.getId();
			switch (mId) {
			case R.id.weekly_types_back:
				TypesWeeklylActivity.this.finish();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 列表子项点击
	 */
	private class ItemOnClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping the first magazine row gives position 1, which maps to index 0. mag_id is
			// sent as a String, and the request code is 1.
			Intent intent = new Intent(TypesWeeklylActivity.this,
					DetailWeeklyActivity.class);
			// the pull-to-refresh header occupies the first list position
			intent.putExtra("mag_id", mMagazines.get(position - 1).getMag_id()+"");
			startActivityForResult(intent, 1);
			
		}
	}

}
