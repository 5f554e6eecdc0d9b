/*
 * Builds a row of tabs and a ViewPager with one CultureListFragment page per Category passed in
 * the arguments. Tabs and pages are both built in category order, so index i means the same
 * category in both. Selecting a page, whether by swiping or by tapping its tab, restyles the tabs
 * and asks that page to load its category for the host activity's city, first page, ten items. The
 * host must be CultureGDActivity2, which supplies the city id. setContent reloads the first
 * category for a given city.
 */
package com.zenvinor.myfragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinor.activity.CultureGDActivity2;
import com.zenvinor.activity.R;
import com.zenvinor.model.Category;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GDCultureFragment extends Fragment {
	private ViewPager mViewPager;
	private LinearLayout tab_culture_top;
	private List<Fragment> mFragmentList;
	private List<Category> mCategoriesList;
	private PagerAdapter pagerAdapter = null;
	private String cityId;
	private ProgressDialog progressDialog;
	/**
	 * Assigned by a cast in onAttach; attaching to any other activity throws ClassCastException.
	 */
	private CultureGDActivity2 mCultureGDActivity;

	public static GDCultureFragment newInstance(
			 List<Category> categories) {
		GDCultureFragment fragment = new GDCultureFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("gd_category",
				(Serializable) categories);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCultureGDActivity = (CultureGDActivity2) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gd_culture, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mCategoriesList = (List<Category>) getArguments().getSerializable("gd_category");
		mFragmentList = new ArrayList<Fragment>();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("加载中，请稍后...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		mViewPager = (ViewPager) view.findViewById(R.id.CulturePager);
		tab_culture_top = (LinearLayout) view.findViewById(R.id.tab_culture_top);
		addTab();// 增加头部tab数据
		initFragment();// 增加tab对应的fragemnt
		// Built after addTab and initFragment, because getCount and getItem read the lists they
		// fill.
		pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {

			@Override
			public int getCount() {
				// Equals mFragmentList's size, since initFragment adds exactly one fragment per
				// category.
				return mCategoriesList.size();
			}

			@Override
			public Fragment getItem(int position) {
				// Returns the prebuilt instance, so the loads in onPageSelected and setContent
				// reach the fragment on screen.
				return mFragmentList.get(position);
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {
				// After a recreation the pages are the fragments built above, which the loads
				// reach, not those saved before it.
			}
		};
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Resets every tab, then highlights the one at the selected index, which is also
				// the tab for that category.
				initButton();
				TextView tab = (TextView) tab_culture_top.getChildAt(position);
				tab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.blue_circle_rect)); // 设置按钮的样式
				tab.setTextColor(getResources().getColor(R.color.btn_bg));
				CultureListFragment fragment = (CultureListFragment) mFragmentList
						.get(position);
				// Every selection reloads page 0 with 10 items. getGdCultureList first clears that
				// page's earlier rows.
				fragment.getGdCultureList(mCategoriesList.get(position)
						.getCate_id(), mCultureGDActivity.getCityId() , 10, 0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Loads the first category right away for the host activity's city.
		setContent(mCultureGDActivity.getCityId());
	}

	/**
	 * Loads page 0 directly for the given city, whichever page was showing before.
	 */
	public void setContent(String cityId) {
		mViewPager.setCurrentItem(0);
		CultureListFragment fragment = (CultureListFragment) mFragmentList
				.get(0);
		fragment.getGdCultureList(mCategoriesList.get(0).getCate_id(), cityId,
				10, 0);
	}

	public void initFragment() {
		for (int i = 0; i < mCategoriesList.size(); i++) {
			Fragment fragment = CultureListFragment.newInstance();
			mFragmentList.add(fragment);
		}
	}

	public void addTab() {
		for (int i = 0; i < mCategoriesList.size(); i++) {
			Category category = mCategoriesList.get(i);
			TextView view = new TextView(getActivity());
			// Padding is in pixels and text size in dip, so the padding does not scale with screen
			// density.
			view.setPadding(20, 5, 20, 5);
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			view.setText(category.getCate_name());
			// The index stored here is what the click listener uses to choose the page.
			view.setTag(i);
			view.setGravity(Gravity.CENTER);
			if (i == 0) {
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.blue_circle_rect));
				view.setTextColor(getResources().getColor(R.color.btn_bg));
			}
			// Zero width with weight 1 makes the tabs share the row width equally.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			tab_culture_top.addView(view, params);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initButton();
					TextView tab = (TextView) v;
					// If the tapped tab is a different page, the page change runs onPageSelected,
					// which restyles this tab with the selected drawable. Tapping the current tab
					// keeps this background color.
					tab.setBackgroundColor(getResources().getColor(
							R.color.btn_bg_on));
					tab.setTextColor(getResources().getColor(R.color.btn_bg));
					mViewPager.setCurrentItem(((Integer) view.getTag()));
				}
			});
		}
	}

	/**
	 * Sets every tab to the unselected gray background and black text.
	 */
	private void initButton() {
		for (int i = 0; i < tab_culture_top.getChildCount(); i++) {
			TextView t = (TextView) tab_culture_top.getChildAt(i);
			t.setBackgroundColor(getResources().getColor(R.color.btn_bg_gray));
			t.setTextColor(getResources().getColor(R.color.btn_bg_black));
		}
	}
}
