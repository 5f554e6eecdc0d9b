/*
 * Hosts a tab row and a ViewPager of Guangdong culture news pages: one page for all news and one
 * for each category. On create, MyAsyncTask fetches the category list in the background behind a
 * non-cancelable dialog. onPostExecute adds the all page at index 0, then, for each category, a
 * tab TextView whose id is its cate_id and a CultureContent page at the next index. The list field
 * feeds the PagerAdapter, and viewId records the tab ids so initButton can reset every tab's
 * colors. Picking a city starts SelectCityActivity, and the returned id and name are stored.
 */
package com.zenvinor.activity;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinor.model.Model;
import com.zenvinor.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CultureGDActivity extends ActivityGroup {

	private String TAG = "culture";
	private TextView all_types, gd_city;
	private ImageView culture_back;
	private LinearLayout tab_culture_top, charge_city,gdculture;
	private ViewPager mViewPager;
	private PagerAdapter pagerAdapter = null;
	/**
	 * Pages in pager order: index 0 is the all page, and index i+1 is the page of the i-th
	 * category.
	 */
	private List<View> list = new ArrayList<View>();
	/**
	 * The cate_id strings of the tabs, which are also the tabs' view ids; initButton parses them
	 * back to find each tab.
	 */
	private List<String> viewId = new ArrayList<String>();
	private ProgressDialog progressDialog;
	/**
	 * Empty until a city is chosen; onActivityResult stores the chosen id as a string.
	 */
	private String cityId = "";// 当前城市的id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gd_culture);
		initView();
	}

	private void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中，请稍后...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		mViewPager = (ViewPager) findViewById(R.id.CulturePager);
		culture_back = (ImageView) findViewById(R.id.culture_back);
		tab_culture_top = (LinearLayout) findViewById(R.id.tab_culture_top);
		charge_city = (LinearLayout) findViewById(R.id.charge_city);
		all_types = (TextView) findViewById(R.id.all_types);
		gd_city = (TextView) findViewById(R.id.gd_city);

		culture_back.setOnClickListener(new MyOnclick());
		gd_city.setOnClickListener(new MyOnclick());
		charge_city.setOnClickListener(new MyOnclick());
		all_types.setOnClickListener(new MyOnclick());
		
		// onPostExecute runs on the UI thread after initView has returned, so the adapter set
		// below exists when it calls notifyDataSetChanged.
		new MyAsyncTask().execute("");//执行

		pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Pages stay in list; only their attachment to the container changes as the pager
				// scrolls.
				container.removeView(list.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = list.get(position);
				container.addView(v);
				return v;
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager drop and re-add its pages on each
				// notifyDataSetChanged, so pages added after the first layout appear.
				return POSITION_NONE;
			}
		};
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Swiping clears every tab's highlight; only a click on a tab sets a highlight
				// again.
				initButton();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// A missing cityId extra gives -1, which is stored as the string -1; any other int
			// becomes its decimal text.
			cityId = data.getIntExtra("cityId", -1) + "";
			String city = data.getStringExtra("city");
			gd_city.setText(city);
		}
	};

	private void initButton() {
		all_types.setBackgroundColor(getResources().getColor(R.color.btn_bg_gray));
		all_types.setTextColor(getResources().getColor(R.color.btn_bg_black));
		for (int i = 0; i < viewId.size(); i++) {
			// Each tab is looked up by its cate_id as a view id, which was set on the tab in
			// onPostExecute.
			TextView t = (TextView) findViewById(Integer.parseInt(viewId.get(i).toString()));
			t.setBackgroundColor(getResources().getColor(R.color.btn_bg_gray));
			t.setTextColor(getResources().getColor(R.color.btn_bg_black));
		}
	}

	private class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mId = v.getId();
			switch (mId) {
			case R.id.charge_city:// 选择城市按钮
				Intent intent = new Intent(CultureGDActivity.this,
						SelectCityActivity.class);
				intent.putExtra("cityId", cityId);
				// Request code 1 is the code onActivityResult checks before it reads the city.
				startActivityForResult(intent, 1);
				break;
			case R.id.culture_back:// 返回按钮
				CultureGDActivity.this.finish();
				break;
			case R.id.all_types:
				initButton();
				// The all tab always maps to page 0.
				mViewPager.setCurrentItem(0);
				all_types.setBackgroundColor(getResources().getColor(R.color.btn_bg_on));
				all_types.setTextColor(getResources().getColor(R.color.btn_bg));
				break;
			}
		}
	}
	 public String getCityId() {
		return cityId;
	}

	private class MyAsyncTask extends AsyncTask<String, Integer, JSONArray> {

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected JSONArray doInBackground(String... arg0) {
			JSONArray categories = null;
			try {
				String url = Model.TYPES_URL
						+ 4;
				JSONObject object = DataUtil.JSON2Obj(getApplicationContext(),
						url);
				if (object != null) {
					object = object.getJSONObject("data");
					// 只取广东文化的分类
					categories = object.getJSONArray("广东文化");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Null when the answer is null, lacks those keys or fails to parse; onPostExecute then
			// builds only the all page.
			return categories;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			// The all page is added first, so it sits at pager index 0 whatever the category
			// answer holds.
			CultureContent allContent = new CultureContent();
			View allPage = allContent.addCultureContent(CultureGDActivity.this, "");
			allPage.setTag(0);
			list.add(allPage);
			try {
				for (int i = 0; result != null && i < result.length(); i++) {
					// The page index of this category is one past its array index, because page 0
					// is the all page; for example, the first category, i = 0, opens page 1.
					final int curpos = i + 1;
					JSONObject json = result.getJSONObject(i);
					String id = json.getString("cate_id");
					String name = json.getString("cate_name");
					TextView view = new TextView(CultureGDActivity.this);
					// This id is replaced a few lines down by the parsed cate_id, which is the id
					// initButton looks up.
					view.setId(i);
					view.setPadding(5, 2, 5, 2);
					view.setTextSize(13);
					view.setText(name);
					// A non-numeric cate_id throws NumberFormatException before this tab is added;
					// the loop stops there, earlier tabs and pages stay, and the pager is still
					// refreshed below.
					view.setId(Integer.parseInt(id));
					tab_culture_top.addView(view, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							view.getLayoutParams());
					params.setMargins(4, 4, 4, 4);
					view.setLayoutParams(params);
					CultureContent cc = new CultureContent();
					// Each page's data and covers load on a worker thread that this call starts.
					View vv = cc.addCultureContent(CultureGDActivity.this, id);
					vv.setTag(curpos);
					list.add(vv);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							initButton();
							// Every tab is reset first and then the clicked one is highlighted, so
							// at most one tab is highlighted.
							mViewPager.setCurrentItem(curpos);
							TextView vv = (TextView) v;
							vv.setBackgroundColor(getResources().getColor(
									R.color.btn_bg_on));
							vv.setTextColor(getResources().getColor(R.color.btn_bg));
						}
					});
					viewId.add(id);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The refresh and the dismiss run after a caught parse error as well, so the dialog
			// closes in that case too.
			pagerAdapter.notifyDataSetChanged();
			progressDialog.dismiss();
		}
	};
}
