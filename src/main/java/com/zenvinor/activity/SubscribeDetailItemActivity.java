/*
 * Shows one subscription source (its name, logo and news items) and lets the user subscribe to it
 * or cancel. initView reads the source id, label, logo and subscribed flag from the launching
 * intent and picks which of the add and cancel buttons is visible. When there is no network, it
 * first fills the list from the local database. It then asks the server for the source details. On
 * a success status it overwrites seed_id, label and logo with the server's values, shows them, and
 * only then requests the item list, which is appended to mNewsList before the adapter is
 * refreshed. The adapter and the item-click handler both index mNewsList, so a row position is the
 * list index. Subscribing needs a logged-in user; otherwise a dialog offers the way to the login
 * screen.
 */
package com.zenvinor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenvinor.db.DBManager;
import com.zenvinor.model.Model;
import com.zenvinor.model.News;
import com.zenvinor.myfragment.BaseFragment;
import com.zenvinor.net.IsNet;
import com.zenvinor.net.RequestManager;
import com.zenvinor.net.RequestManager.CallBack;
import com.zenvinor.utils.DataUtil;
import com.zenvinor.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeDetailItemActivity extends BaseActivity {

	private ListView item_list;
	private ImageView item_back;
	private TextView item_name;
	private ImageView mLogoView;

	private ImageView addImageView;
	private ImageView cancelView;
	/**
	 * Starts as the intent's "seed_id" (0 when absent) and is replaced by the server's value once
	 * the detail request succeeds; every later request and the database query use it.
	 */
	private int seed_id;
	private String label = "";
	/**
	 * Read only once, in initView, to choose the starting button; later subscribe or cancel
	 * results swap the buttons directly and leave this field unchanged.
	 */
	private boolean isSubscribe;

	private String logo = "";
	private ProgressDialog progressDialog;

	private DBManager mDBManager;
	/**
	 * Backing data for NewsAdapter. Offline it is replaced by the database result; online, items
	 * are appended to it. The adapter reads this field on every call, so a replaced list is picked
	 * up after notifyDataSetChanged.
	 */
	private List<News> mNewsList;
	private NewsAdapter mNewsAdapter;
	private ImageLoader mImageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subscribe_detail_item);
		initView();
	}

	

	private void initView() {
		// Opened here and closed in onDestroy, so it stays usable for the whole life of the
		// activity.
		mDBManager = new DBManager(getApplicationContext());
		mImageLoader = AppController.getInstance().getImageLoader();
		mNewsList = new ArrayList<News>();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中,请稍后....");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		progressDialog.setCancelable(false);
		

		item_list = (ListView) findViewById(R.id.item_list);
		item_back = (ImageView) findViewById(R.id.item_back);
		item_name = (TextView) findViewById(R.id.item_name);
		mLogoView = (ImageView) findViewById(R.id.logo);

		addImageView = (ImageView) findViewById(R.id.add);
		cancelView = (ImageView) findViewById(R.id.cancel);
		MyOnClick myOnClick = new MyOnClick();

		item_back.setOnClickListener(myOnClick);
		addImageView.setOnClickListener(myOnClick);
		cancelView.setOnClickListener(myOnClick);

		// Missing string extras come back as null; label and logo stay that way until the detail
		// request succeeds.
		Intent intent = getIntent();
		this.seed_id = intent.getIntExtra("seed_id", 0);
		this.label = intent.getStringExtra("label");
		this.logo = intent.getStringExtra("logo");
		this.isSubscribe = intent.getBooleanExtra("subscribe", false);

		// Exactly one of the two buttons is visible. INVISIBLE keeps the hidden one's space, so
		// the header layout does not shift when they swap.
		if (isSubscribe) {
			addImageView.setVisibility(View.INVISIBLE);
			cancelView.setVisibility(View.VISIBLE);
		} else {
			addImageView.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.INVISIBLE);
		}

		mNewsAdapter = new NewsAdapter(this);
		item_list.setAdapter(mNewsAdapter);

		item_list.setOnItemClickListener(new MyOnItemClick());
		
		// Offline, cached items for this source are shown at once. The network request below is
		// still sent either way.
		if (!IsNet.IsConnect(this)) {
			mNewsList = mDBManager.queryNews(seed_id);
			mNewsAdapter.notifyDataSetChanged();
		}
		
		// The item list is requested only from inside this success path, so it always uses the
		// seed_id returned by the server.
		RequestManager.getInstance().getSubscribeItemRequest(seed_id,
				Model.SUBSCRIBE_DETAIL_URL, new CallBack() {
					@Override
					public void success(JSONObject response) {
						super.success(response);
						try {
							int status = response.getInt("status");
							// For any other status nothing is shown and the item list is never
							// requested.
							if (status == Model.STATUS) {
								JSONObject jsonObject = response
										.getJSONObject("data");
								seed_id = jsonObject.getInt("seed_id");
								label = jsonObject.getString("label");
								logo = jsonObject.getString("logo");

								item_name.setText(label);
								// The launcher icon serves as both the placeholder while loading
								// and the image shown on failure.
								mImageLoader.get(logo, ImageLoader
										.getImageListener(mLogoView,
												R.drawable.ic_launcher,
												R.drawable.ic_launcher));

								getSubscribeItemList();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Failures are ignored: the header keeps the intent's values, and any cached
					// list stays as it is.
					@Override
					public void error(VolleyError error) {

					}
				});
	}

	/**
	 * 订阅细分列表
	 */
	private void getSubscribeItemList() {
		// Items are appended without clearing mNewsList, so cached items from the offline query
		// stay in front of the ones fetched here.
		RequestManager.getInstance().getSubscribeContentListRequest(seed_id,
				Model.CONTENT_SUBSCRIBE_URL, new CallBack() {
					@Override
					public void success(JSONObject response) {
						super.success(response);
						try {
							int status = response.getInt("status");
							if (status == Model.STATUS) {
								JSONObject jsonObject = response
										.getJSONObject("data");
								int total = jsonObject.getInt("total");
								// When total is 0 the "list" array is not read at all, even if it
								// is present.
								if (total > 0) {
									JSONArray array = jsonObject
											.getJSONArray("list");
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array
												.getJSONObject(i);
										// Only node_id, title, created and cover_image come from
										// the JSON. The second and sixth arguments are fixed at 0
										// and the fifth at an empty string.
										News news = new News(obj
												.getInt("node_id"),0, obj
												.getString("title"), obj
												.getInt("created"), "",0, obj
												.getString("cover_image"));
										mNewsList.add(news);
									}

								}

							}
							// Runs even when the status does not match, so the list always redraws
							// after a reply.
							mNewsAdapter.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
							// the items added before the bad one are shown
							mNewsAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void error(VolleyError error) {

					}
				});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the DBManager created in initView; nothing uses the database after this point.
		mDBManager.close();
	}

	private class MyOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener serves the back, cancel and add buttons, told apart by view id.
			int mId = v.getId();
			switch (mId) {
			case R.id.item_back:
				SubscribeDetailItemActivity.this.finish();
				break;
			case R.id.cancel:
				// Unlike add, cancel sends the stored user token without checking the login state
				// first.
				RequestManager.getInstance().unSubScribedRequest(
						DataUtil.getUserToken(getApplicationContext()),
						seed_id, Model.CANCAL_SUBSCRIBE_URL,
						new CallBack() {
							@Override
							public void success(JSONObject response) {
								super.success(response);
								try {
									int result = response.getInt("result");
									// Only a result of 1 counts as done; any other value leaves
									// the buttons unchanged.
									if (result == 1) {
										cancelView.setVisibility(View.INVISIBLE);
										addImageView.setVisibility(View.VISIBLE);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void error(VolleyError error) {

							}
						});
				
				break;
			case R.id.add:
				// A user who is not logged in gets the prompt dialog and no request is sent.
				if (!DataUtil.islogin(getApplicationContext())) {
					showDialog();
				} else {
					RequestManager.getInstance().subScribedRequest(
							DataUtil.getUserToken(getApplicationContext()),
							seed_id, Model.SUBSCRIBE_URL, new CallBack() {
								@Override
								public void success(JSONObject response) {
									super.success(response);
									try {
										int result = response.getInt("result");
										if (result == 1) {
											cancelView
													.setVisibility(View.VISIBLE);
											addImageView
													.setVisibility(View.INVISIBLE);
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
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 未登录弹窗
	 */
	private class AddPopWindow extends PopupWindow {

		/**
		 * Inflated once from not_login. It covers the whole screen because width and height are
		 * both MATCH_PARENT.
		 */
		private View contentView;

		public AddPopWindow(Activity context) {

			contentView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.not_login, null);

			this.setContentView(contentView);
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.MATCH_PARENT);

			this.setFocusable(true);
			this.setOutsideTouchable(true);
			// Applies the size, focus and touch settings made just above to the popup.
			update();
			LinearLayout no_login_btn = (LinearLayout) contentView
					.findViewById(R.id.not_login_btn);
			ImageView notlogin_back = (ImageView) contentView
					.findViewById(R.id.notlogin_back);

			notlogin_back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					AddPopWindow.this.dismiss();
				}
			});

			no_login_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the login screen with request code 1. It passes the caller's name plus
					// this source's id and label so the login flow knows where it came from.
					Intent intent = new Intent(
							SubscribeDetailItemActivity.this,
							LoginActivity.class);
					intent.putExtra("activity", "SubscribeDetailItemActivity");
					intent.putExtra("id", seed_id);
					intent.putExtra("name", label);
					startActivityForResult(intent, 1);
					AddPopWindow.this.dismiss();

				}
			});

		}

	}
	
	 /**
	 * 提示登录
	 */
	public void showDialog() {
	        //创建AlertDialog对象
			 AlertDialog.Builder builder=new AlertDialog.Builder(this);
		        // Cancel only closes the dialog. "去登录" closes it and hands this activity to
		        // BaseFragment.UIManager.login.
		        builder.setMessage("请先登录")
		        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {

		                //关闭dialog
		                dialog.dismiss();
		            }
		        })
		        .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						BaseFragment.UIManager.login(SubscribeDetailItemActivity.this);
					}
				});
		        //参数都设置完成了，创建并显示出来
	        AlertDialog dialog=builder.create();
		        dialog.show();
	
		
	}
	
	/**
	 * The plain ListView has no header rows, so position indexes mNewsList directly.
	 */
	private class MyOnItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(SubscribeDetailItemActivity.this,NewsContentActivity.class);
			intent.putExtra("node_id", mNewsList.get(position).getNode_id());
			startActivity(intent);

		}

	}

	private final class NewsAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public NewsAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Returns 0 when the list field is null, so the ListView shows nothing instead of
			// failing.
			return mNewsList != null ? mNewsList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mNewsList != null ? mNewsList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id; no stable id comes from the data.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			News news = mNewsList.get(position);
			ViewHolder holder;
			// A new row is inflated only when nothing can be recycled. Its child views are cached
			// in a ViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.activity_subscribe_detail_item_listview, null);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.item_pic);
				holder.mTitleTextView = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.mContentTextView = (TextView) convertView
						.findViewById(R.id.item_content);
				holder.mFromTextView = (TextView) convertView
						.findViewById(R.id.item_from);
				holder.mTimeTextView = (TextView) convertView
						.findViewById(R.id.item_date);
		

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Visibility is set on both branches, so a recycled row never keeps the previous
			// item's picture state. INVISIBLE keeps the image's space, so titles stay aligned.
			if(!TextUtils.isEmpty(news.getCover_image())){
				holder.mImageView.setVisibility(View.VISIBLE);
				mImageLoader.get(news.getCover_image(), ImageLoader
						.getImageListener(holder.mImageView,
								R.drawable.ic_launcher, R.drawable.ic_launcher));
			}else{
				holder.mImageView.setVisibility(View.INVISIBLE);
				
			}
			holder.mTitleTextView.setText(news.getTitle());
			// The content line shows the title again; no separate body text is read here.
			holder.mContentTextView.setText(news.getTitle());
			holder.mFromTextView.setText("来源：" + news.getOrg_name());
			// created is in seconds. Multiplying by 1000L in long arithmetic avoids int overflow:
			// 1,500,000,000 × 1000 is far above the int maximum of 2,147,483,647.
			holder.mTimeTextView.setText(TimeUtil.format(new Date(
					news.getCreated() * 1000L), "MM-dd HH:mm"));

			return convertView;
		}

	}

	private final class ViewHolder {

		private ImageView mImageView;
		private TextView mTitleTextView;
		private TextView mContentTextView;
		private TextView mFromTextView;
		private TextView mTimeTextView;
	}
}
