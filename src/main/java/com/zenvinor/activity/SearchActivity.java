/*
 * Runs a four-page search screen in which a ViewPager holds news, newspaper, magazine and video
 * fragments, and four tab TextViews show which page is selected. A search starts from the
 * keyboard's search key or the search button. It saves the keyword through DBManager on a worker
 * thread, empties the four result lists and sends one RequestManager request per type. Each
 * response appends parsed items to its type's list and tells the matching fragment to redraw. The
 * cancel button loads recent keywords on a worker thread, and the static handler then puts the
 * news page back into its keyword view.
 */
package com.zenvinor.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvinor.db.DBManager;
import com.zenvinor.model.MagazineSearchItem;
import com.zenvinor.model.Model;
import com.zenvinor.model.SearchItem;
import com.zenvinor.myfragment.MagazineFragment;
import com.zenvinor.myfragment.NewsFragment;
import com.zenvinor.myfragment.NewsPaperFragment;
import com.zenvinor.myfragment.VideoFragment;
import com.zenvinor.net.RequestManager;
import com.zenvinor.utils.InputControlManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SearchActivity extends FragmentActivity implements OnSearchListener {

	private ProgressDialog progressDialog;
	private ImageView search_back;
	private ImageView searching;
	private TextView search_news;
	private TextView search_paper;
	private TextView search_weekly;
	private TextView search_video;

	private EditText search_message;
	/**
	 * Static so that the static mHandler can reach it; it holds whatever view the most recent
	 * initView assigned.
	 */
	private static TextView mCancelTextView;

	/**
	 * The pager, the fragment list and the keyword list are static for the same reason: mHandler
	 * reads all three.
	 */
	private static ViewPager mViewPager;
	private static List<Fragment> mFragmentList;
	private static List<String> mKeywordsList;

	private DBManager mDBManager;

	private PagerAdapter pagerAdapter = null;
	/**
	 * Created once in initView and afterwards only cleared or appended to, so a list returned by a
	 * getter keeps showing later results.
	 */
	private List<MagazineSearchItem> mMagazineSearchItemList;
	private List<SearchItem> mNewsSearchItemList;
	private List<SearchItem> mNewspaperSearchItemList;
	private List<SearchItem> mVideoSearchItemList;

	/**
	 * Takes the message sent after the keyword query and ignores its content. When a keyword list
	 * exists, it switches the news page to its keyword view, turns the pager to page 0 and hides
	 * the cancel button.
	 */
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Null when the query produced no list; nothing changes on screen then.
			if (mKeywordsList != null) {
				// Index 0 holds the NewsFragment, as built in initView.
				NewsFragment fragment = (NewsFragment) mFragmentList.get(0);
				if (fragment != null) {
					fragment.showKeyWordListView();
					mViewPager.setCurrentItem(0);
				}
				if (mCancelTextView.getVisibility() == View.VISIBLE) {
					mCancelTextView.setVisibility(View.INVISIBLE);
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the window refuses feature requests once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_search);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Opens the analytics session for this screen; onPause closes it, so the two calls must
		// stay paired.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		// The lists are built before the fragments and adapter so that the getters never return
		// null.
		mDBManager = new DBManager(this);
		mMagazineSearchItemList = new ArrayList<MagazineSearchItem>();
		mNewsSearchItemList = new ArrayList<SearchItem>();
		mNewspaperSearchItemList = new ArrayList<SearchItem>();
		mVideoSearchItemList = new ArrayList<SearchItem>();
		mKeywordsList = new ArrayList<String>();

		mViewPager = (ViewPager) findViewById(R.id.SearchPager);
		search_back = (ImageView) findViewById(R.id.search_back);
		searching = (ImageView) findViewById(R.id.searching);
		search_news = (TextView) findViewById(R.id.search_news);
		search_paper = (TextView) findViewById(R.id.search_paper);
		search_weekly = (TextView) findViewById(R.id.search_weekly);
		search_video = (TextView) findViewById(R.id.search_video);
		search_message = (EditText) findViewById(R.id.search_message);
		mCancelTextView = (TextView) findViewById(R.id.cancel);
		
		// Returns true for every editor action, so the keyboard's own handling of any action is
		// consumed. Only the search action with non-empty text starts a search.
		search_message.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
		        if (actionId == EditorInfo.IME_ACTION_SEARCH){
		        	InputControlManager.closeKeyboard(SearchActivity.this);
		        	String key = search_message.getText().toString();
					if(!TextUtils.isEmpty(key)){
						// progressDialog is only assigned further down, but this listener can only
						// fire after initView has returned.
						progressDialog.show();
						onSearch(key);
					}
		        }
		        return true;  
		    }  
		}); 
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中,请稍后....");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 是否可以按退回按键取消
		progressDialog.setCancelable(false);

		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(NewsFragment.newInstance());
		mFragmentList.add(NewsPaperFragment.newInstance());
		mFragmentList.add(MagazineFragment.newInstance());
		mFragmentList.add(VideoFragment.newInstance());

		// Hands out the fragments built above by position. The pager calls getItem once per
		// position and afterwards reuses the fragment it attached.
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int arg0) {
				return mFragmentList.get(arg0);
			}

			@Override
			public int getCount() {
				// Must equal the number of fragments added above; a larger count would make
				// getItem index past the end of the list.
				return 4;
			}
		};
		mViewPager.setAdapter(pagerAdapter);
		// With a limit of 4, all three pages beside the shown one stay attached, so onSearch and
		// getResult can update any fragment while another page is on screen.
		mViewPager.setOffscreenPageLimit(4);

		MyOnclick myOnclick = new MyOnclick();

		mCancelTextView.setOnClickListener(myOnclick);
		search_back.setOnClickListener(myOnclick);
		searching.setOnClickListener(myOnclick);
		search_news.setOnClickListener(myOnclick);
		search_paper.setOnClickListener(myOnclick);
		search_weekly.setOnClickListener(myOnclick);
		search_video.setOnClickListener(myOnclick);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Resets all four tabs before highlighting the one for the new position, so
				// exactly one tab looks pressed.
				initBottemBtn();
				if (position == 0) {
					search_news.setBackgroundResource(R.drawable.video_tab_bg_pressed);
				} else if (position == 1) {
					search_paper.setBackgroundResource(R.drawable.video_tab_bg_pressed);
				} else if (position == 2) {
					search_weekly.setBackgroundResource(R.drawable.video_tab_bg_pressed);
				} else if (position == 3) {
					search_video.setBackgroundResource(R.drawable.video_tab_bg_pressed);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Gives all four tab views the normal background; the callers then set the pressed background
	 * on one tab.
	 */
	protected void initBottemBtn() {
		search_news.setBackgroundResource(R.drawable.video_tab_bg_normal);
		search_paper.setBackgroundResource(R.drawable.video_tab_bg_normal);
		search_weekly.setBackgroundResource(R.drawable.video_tab_bg_normal);
		search_video.setBackgroundResource(R.drawable.video_tab_bg_normal);
	}

	/**
	 * 从数据库中查询最近关键字相关内容
	 */
	public void getKeyWordFromDB() {
		// The query runs off the main thread. It replaces the static list with a new one, so a
		// list obtained earlier from getmKeywordsList no longer reflects the latest query.
		new Thread() {
			public void run() {
				mKeywordsList = mDBManager.query();
				// Only the handler touches views; the worker thread just sends an empty message.
				mHandler.sendEmptyMessage(0);
			};
		}.start();
	}

	@Override
	public void onSearch(final String keyword) {
		// Shows the cancel button so the user can return from results to the recent keywords.
		if (mCancelTextView.getVisibility() == View.INVISIBLE) {
			mCancelTextView.setVisibility(View.VISIBLE);
		}

		// The insert is not awaited, so results can arrive before the keyword is stored.
		new Thread() {
			public void run() {
				mDBManager.add(keyword);
			}
		}.start();

		// A new search shows only its own results: the lists are emptied and each page refreshed.
		mNewsSearchItemList.clear();
		mNewspaperSearchItemList.clear();
		mMagazineSearchItemList.clear();
		mVideoSearchItemList.clear();
		((NewsFragment) mFragmentList.get(0)).showSearchResultListView();
		((NewsPaperFragment) mFragmentList.get(1)).showSearchResultListView();
		((MagazineFragment) mFragmentList.get(2)).showSearchResultListView();
		((VideoFragment) mFragmentList.get(3)).showSearchResultListView();

		// Issues exactly one request for each of the four types, in the order news, newspaper,
		// magazine, video; their callbacks may arrive in any order.
		for (int index = 0; index < 4; index++) {
			switch (index) {
			case 0:
				getResult(keyword, "news");
				break;
			case 1:
				getResult(keyword, "newspaper");
				break;
			case 2:
				getResult(keyword, "magazine");
				break;
			case 3:
				getResult(keyword, "video");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Appends to the list for the given type; onSearch empties these lists first.
	 */
	private void getResult(String keyword, final String type) { 
		RequestManager.getInstance().getSearchResultRequest(Model.SEARCH_URL,
				type, keyword, 10, 0, new RequestManager.CallBack() {

					@Override
					public void success(JSONObject response) {
						System.out.println(response.toString());
						try {
							// Anything other than Model.STATUS adds nothing, so that type's page
							// stays empty from the clearing in onSearch.
							if (response.getInt("status")==Model.STATUS) {
								JSONObject jsonObject = response
										.getJSONObject("data"); 
								// A total of zero or less skips both parsing and the second
								// redraw; the fragment keeps the empty state drawn by onSearch.
								if (jsonObject.getInt("total") > 0) {
									JSONArray array = jsonObject
											.getJSONArray("list");
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										// Magazine entries carry issue_id and mag_id, while every
										// other type carries node_id. Any type that is not news or
										// newspaper falls through to the video list.
										if (type.equals("magazine")) {
											MagazineSearchItem mMagazineSearchItem = new MagazineSearchItem(
													obj.getInt("issue_id"),
													obj.getInt("mag_id"),
													obj.getString("title"),
													obj.getString("cover"),
													obj.getString("type"));
											mMagazineSearchItemList
													.add(mMagazineSearchItem);
										} else {
											SearchItem mSearchItem = new SearchItem(
													obj.getInt("node_id"),
													obj.getString("title"),
													obj.getString("cover"),
													obj.getString("type"));
											if (type.equals("news")) {
												mNewsSearchItemList
														.add(mSearchItem);
											} else if (type.equals("newspaper")) {
												mNewspaperSearchItemList
														.add(mSearchItem);
											} else {
												mVideoSearchItemList
														.add(mSearchItem);
											}
										}
									}

									// After the whole array is parsed, the fragment is redrawn
									// once rather than once per item.
									if (type.equals("news")) {
										NewsFragment fragment = (NewsFragment) mFragmentList
												.get(0);
										fragment.showSearchResultListView();
									} else if (type.equals("newspaper")) {
										NewsPaperFragment fragment = (NewsPaperFragment) mFragmentList
												.get(1);
										fragment.showSearchResultListView();
									} else if (type.equals("magazine")) {
										MagazineFragment fragment = (MagazineFragment) mFragmentList
												.get(2);
										fragment.showSearchResultListView();
									} else {
										VideoFragment fragment = (VideoFragment) mFragmentList
												.get(3);
										fragment.showSearchResultListView();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only the news response closes the dialog, even while the other three may
						// still be loading. The statement sits after the try, so a malformed news
						// body still closes it.
						if (type.equals("news")) {
							cancelDailog();
						}
					}

					@Override
					public void error(VolleyError error) {
						// A failure of any of the four requests closes the dialog, including while
						// other requests are still pending.
						cancelDailog();
					}
				});
	}

	/**
	 * One listener is shared by every clickable view; it chooses the action by view id.
	 */
	private class MyOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int mId = v.getId();
			switch (mId) {
			case R.id.search_back:
				SearchActivity.this.finish();
				break;
			case R.id.searching:
				String msg = search_message.getText().toString();
				// The placeholder text and an empty string are refused. Otherwise this button
				// searches, as the keyboard's search key does.
				if ("搜索书籍等内容".equals(msg) || "".equals(msg)) {
					Toast.makeText(getApplicationContext(), "请输入搜索内容",
							Toast.LENGTH_LONG).show();
					break;
				}
				// Unlike the keyboard path, this checks whether the dialog is already showing
				// before showing it.
				showDialog();
				onSearch(msg);
				break;
			case R.id.cancel:
				// Pressing cancel only starts the keyword load; hiding the cancel button happens
				// later, in mHandler.
				getKeyWordFromDB();
				break;
			case R.id.search_news:
				// The highlight is set here as well because setCurrentItem on the page already
				// shown does not call onPageSelected.
				mViewPager.setCurrentItem(0);
				search_news
						.setBackgroundResource(R.drawable.video_tab_bg_pressed);
				break;
			case R.id.search_paper:
				mViewPager.setCurrentItem(1);
				search_paper
						.setBackgroundResource(R.drawable.video_tab_bg_pressed);
				break;
			case R.id.search_weekly:
				mViewPager.setCurrentItem(2);
				search_weekly
						.setBackgroundResource(R.drawable.video_tab_bg_pressed);
				break;
			case R.id.search_video:
				mViewPager.setCurrentItem(3);
				search_video
						.setBackgroundResource(R.drawable.video_tab_bg_pressed);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Does nothing if the dialog is absent or already visible, so repeated calls are harmless.
	 */
	public void showDialog() {
		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	/**
	 * Safe to call from every response callback; it dismisses only a dialog that is showing.
	 */
	public void cancelDailog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Returns the live lists rather than copies, so callers see later clears and appends.
	 */
	public List<String> getmKeywordsList() {
		return mKeywordsList;
	}

	public List<MagazineSearchItem> getmMagazineSearchItemList() {
		return mMagazineSearchItemList;
	}

	public List<SearchItem> getmNewsSearchItemList() {
		return mNewsSearchItemList;
	}

	public List<SearchItem> getmNewspaperSearchItemList() {
		return mNewspaperSearchItemList;
	}

	public List<SearchItem> getmVideoSearchItemList() {
		return mVideoSearchItemList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the DBManager opened in initView, after the superclass teardown.
		mDBManager.close();
	}

}
