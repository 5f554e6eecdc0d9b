/*
 * Shows a row of category tabs above a swipeable pager of video list fragments, with one tab and
 * one fragment for each category in the app-wide category list. Tabs, fragments and pager pages
 * share one index, so tab i, fragment i and category i belong to the same category. Selecting a
 * page, by swiping or by tapping a tab, first resets every tab background and then highlights the
 * matching tab. It then asks that page's fragment to load videos for its category. A search button
 * opens the search screen, and the back button closes the activity.
 */
package com.zenvinor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinor.model.Category;
import com.zenvinor.myfragment.VideoListFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends FragmentActivity {
	/**
	 * Category list taken from AppController; its size sets the tab count, the fragment count and
	 * the pager's page count.
	 */
	private List<Category> mCategoriesList;
	/**
	 * Fragments created once and indexed like the categories; the adapter returns these stored
	 * instances rather than building new ones.
	 */
	private List<Fragment> mFragmentList;

	private ViewPager mViewPager;
	private LinearLayout video_tab;
	private ImageView video_back;
	private PagerAdapter pagerAdapter = null;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video);
		initView();
	}

	private void initView() {
		mCategoriesList = AppController.getInstance().getVideoCategoryList();
		mFragmentList = new ArrayList<Fragment>();
		mViewPager = (ViewPager) findViewById(R.id.VideoPager);
		video_tab = (LinearLayout) findViewById(R.id.video_tab);
		video_back = (ImageView) findViewById(R.id.video_back);

		// Spinner dialog with a loading message; setCancelable(false) stops the back key from
		// dismissing it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中，请稍后...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);

		// addTab and initFragment must run before the adapter is set, because getCount, getItem
		// and the page listener all read the lists and tab children they fill.
		addTab();
		initFragment();
		// getItem hands back the stored fragment for the page index, so a page the adapter
		// recreates gets the same fragment instance again.
		pagerAdapter = new FragmentStatePagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mCategoriesList.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return mFragmentList.get(arg0);
			}
		};
		mViewPager.setAdapter(pagerAdapter);

		MyOnclick myOnclick = new MyOnclick();
		findViewById(R.id.Search_search).setOnClickListener(myOnclick);
		video_back.setOnClickListener(myOnclick);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Tab i is child i of video_tab because addTab adds exactly one child per
				// category, in list order.
				initBtn();
				((TextView) video_tab.getChildAt(arg0))
						.setBackgroundResource(R.drawable.video_tab_bg_pressed);
				VideoListFragment fragment = (VideoListFragment) mFragmentList
						.get(arg0);
				fragment.getVideoList(mCategoriesList.get(arg0).getCate_id(),
						10, 0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Page 0 is already the current item, so setting it again does not raise onPageSelected,
		// and the first list is requested explicitly here; an empty category list makes get(0)
		// throw.
		mViewPager.setCurrentItem(0);
		VideoListFragment fragment = (VideoListFragment) mFragmentList.get(0);
		fragment.getVideoList(mCategoriesList.get(0).getCate_id(), 10, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called in pairs to bracket the time this screen
		// is visible.
		MobclickAgent.onResume(VideoActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(VideoActivity.this);
	}

	private class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mId = v.getId();
			switch (mId) {
			case R.id.Search_search:
				Intent intent = new Intent(VideoActivity.this,
						SearchActivity.class);
				startActivity(intent);
				break;
			case R.id.video_back:
				finish();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Each fragment is created without its category; it only learns the category id through
	 * getVideoList when its page is selected.
	 */
	public void initFragment() {
		for (int i = 0; i < mCategoriesList.size(); i++) {
			Fragment fragment = VideoListFragment.newInstance();
			mFragmentList.add(fragment);
		}
	}

	/**
	 * Tabs share the row equally, with width 0 and weight 1 each; only tab 0 starts highlighted,
	 * to match the pager's first page.
	 */
	public void addTab() {
		for (int i = 0; i < mCategoriesList.size(); i++) {
			final Category category = mCategoriesList.get(i);
			TextView view = new TextView(this);
			view.setPadding(8, 3, 8, 3);
			view.setSingleLine();
			view.setEllipsize(TextUtils.TruncateAt.END);
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			view.setText(category.getCate_name());
			// The index is stored as the tag so the click handler can unbox it back into a page
			// number.
			view.setTag(i);
			view.setGravity(Gravity.CENTER);
			view.setTextColor(getResources().getColor(R.color.btn_bg_on));
			if (i == 0) {
				view.setBackgroundResource(R.drawable.video_tab_bg_pressed);
			} else {
				view.setBackgroundResource(R.drawable.video_tab_bg_normal);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			video_tab.addView(view, params);

			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					initBtn();
					TextView tab = (TextView) v;
					tab.setBackgroundResource(R.drawable.video_tab_bg_pressed);
					// Moving to another page raises onPageSelected, which highlights the tab again
					// and loads its list; tapping the tab that is already selected only restores
					// its highlight.
					mViewPager.setCurrentItem((Integer) tab.getTag());
				}
			});
		}
	}

	/**
	 * Resets every tab to the normal background; each caller then highlights the one tab it wants.
	 */
	protected void initBtn() {
		for (int i = 0; i < video_tab.getChildCount(); i++) {
			TextView view = (TextView) video_tab.getChildAt(i);
			view.setBackgroundResource(R.drawable.video_tab_bg_normal);
		}
	}
}
