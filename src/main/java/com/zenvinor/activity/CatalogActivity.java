/*
 * Shows the chapter list of one magazine issue and opens the reader at the chosen chapter.
 * initView sends an issue request with the issue_id extra, which is 0 when absent. On a success
 * whose status equals Model.STATUS, it builds a MagazineItemInfo from the data object and hands
 * its catalog to ParseFactory.parseCategory on a new thread. That parser reports back through
 * mHandler, which fills CategoryAdapter on the UI thread and dismisses the progress dialog. A list
 * click saves a one-based chapter index and passes the issue and the adapter's chapter list to
 * ReadBookActivity.
 */
package com.zenvinor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvinor.model.Chaptert;
import com.zenvinor.model.MagazineItemInfo;
import com.zenvinor.model.Model;
import com.zenvinor.net.RequestManager;
import com.zenvinor.utils.ParseFactory;
import com.zenvinor.utils.SharedPreferencedUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "CatalogActivity";

	private ImageView mbackView;
	private ListView mCatalogListView;
	private String root;
	private ProgressDialog dialog;

	/**
	 * Set by the request callback and later put into the reader intent; it stays null until a
	 * readable issue arrives.
	 */
	private MagazineItemInfo mMagazineItemInfo;

	private CategoryAdapter mCategoryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_catalog);
		initView();
	}

	private void initView() {
		int issue_id = getIntent().getIntExtra("issue_id", 0);

		// The dialog is dismissed by the handler once chapters arrive, or when the request fails or
		// its answer is not a readable issue.
		dialog = new ProgressDialog(this);
		dialog.setMessage("请稍后...");
		dialog.show();

		RequestManager.getInstance().getMagazineContentRequest(issue_id,
				Model.WEEKLY_INFO_URL, new RequestManager.CallBack() {

					@Override
					public void success(JSONObject response) {
						super.success(response);
						System.out.println(response.toString());
						try {

							// A missing key, whether status or any of the ten data fields, throws
							// JSONException and lands in the catch below, so the dialog is
							// dismissed and no parse starts.
							int status = response.getInt("status");
							if (status == Model.STATUS) {
								JSONObject jsonObject = response.getJSONObject("data");
								mMagazineItemInfo = new MagazineItemInfo(
										jsonObject.getInt("issue_id"),
										jsonObject.getString("issue_name"),
										jsonObject.getInt("mag_id"),
										jsonObject.getString("mag_name"),
										jsonObject.getString("cover"),
										jsonObject.getString("catalog"),
										jsonObject.getString("file_pattern"),
										jsonObject.getString("data_zip"),
										jsonObject.getString("img_catalog"),
										jsonObject.getString("img_path"));
								// The catalog parse runs off the UI thread, and its result reaches
								// the list only through mHandler.
								new Thread(new Runnable() {

									@Override
									public void run() {

										ParseFactory.parseCategory(
												mMagazineItemInfo.getCatalog(),
												mHandler);
									}
								}).start();
							} else {
								dialog.dismiss();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
						}

					}

					@Override
					public void error(VolleyError error) {
						dialog.dismiss();
					}
				});

		mbackView = (ImageView) findViewById(R.id.back);
		mbackView.setOnClickListener(this);
		mCatalogListView = (ListView) findViewById(R.id.catalog_list);

		mCategoryAdapter = new CategoryAdapter(this);
		mCatalogListView.setAdapter(mCategoryAdapter);
		mCatalogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The saved index is one-based: the first row, at position 0, stores 1.
				SharedPreferencedUtil.setChapterIndex(CatalogActivity.this,
						position + 1);
				Intent intent = new Intent(CatalogActivity.this,
						ReadBookActivity.class);
				intent.putExtra("item", mMagazineItemInfo);
				// The extra carries the list the adapter currently shows, cast to Serializable so
				// it can travel in the intent.
				intent.putExtra("categorys", (Serializable)mCategoryAdapter.getChapterts());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}

	}

	/**
	 * Holds the chapter list set from mHandler; until then getCount returns 0, so no row is built.
	 */
	private final class CategoryAdapter extends BaseAdapter {

		private List<Chaptert> mChapterts;
		public Context mContext;

		public CategoryAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mChapterts != null ? mChapterts.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mChapterts != null ? mChapterts.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled: a convertView is reused as the TextView it was built as, and only
			// a newly created view gets padding, text size and single-line end ellipsizing.
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView = new TextView(mContext);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				textView.setPadding(20, 10, 20, 10);
				textView.setTextSize(14);
				textView.setSingleLine();
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setLayoutParams(params);
			}
			// Each row reads order, a dot, getLm, a hyphen and the title; for example, order 3, lm
			// A and title B give 3.A-B.
			textView.setText(mChapterts.get(position).getOrder() + "."
					+ mChapterts.get(position).getLm() + "-"
					+ mChapterts.get(position).getTitle());
			return textView;
		}

		public List<Chaptert> getChapterts() {
			return mChapterts;
		}

		public void setChapterts(List<Chaptert> chapterts) {
			mChapterts = chapterts;
			notifyDataSetChanged();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Only what 1 is handled, so any other message leaves the dialog showing and the list
			// empty; the handler was created on the UI thread, so setting the adapter here is
			// allowed.
			if (msg.what == 1) {
				dialog.dismiss();
				@SuppressWarnings("unchecked")
				List<Chaptert> chapterts = (List<Chaptert>) msg.obj;
				mCategoryAdapter.setChapterts(chapterts);

			}
		}
	};

}
