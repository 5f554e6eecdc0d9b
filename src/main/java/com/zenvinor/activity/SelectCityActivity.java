/*
 * Shows the cities from AppController as rows of clickable TextViews, five per row, and highlights
 * the city whose id arrives in the cityId extra and names it in the header. Each view's id is its
 * city's numeric id. On a click, initButton finds and resets every view by those ids, and the
 * chosen id and name go back to the caller through setResult before the screen closes.
 */
package com.zenvinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinor.model.City;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends BaseActivity {

	private static String TAG = "city";
	private TextView city_txt;
	private LinearLayout city_top;
	/**
	 * View ids in the same order as the city list; initButton walks this list to find every city
	 * view.
	 */
	private List<Integer> viewId = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_city);
		initView();
	}

	private void initView() {

		city_txt = (TextView) findViewById(R.id.city_txt);
		city_top = (LinearLayout) findViewById(R.id.city_top);

		Intent intent = getIntent();
		// May be null; then no city id equals it, so nothing is highlighted and the header keeps
		// its layout text.
		String cityId = intent.getStringExtra("cityId");

		List<City> citys = AppController.getInstance().getCitys();
		initView(cityId, citys);
	}

	private void initView(String cityId, List<City> citys) {
		LinearLayout layout = null;
		int count = 0;
		for (int i = 0; i < citys.size(); i++) {
			City city = citys.get(i);
			// City ids must be numeric strings, because parseInt throws on anything else.
			viewId.add(Integer.parseInt(city.getCity_id()));
			// Starts a new row for the first city and after every five. With 12 cities, rows start
			// at i = 0, 5 and 10 and hold 5, 5 and 2 views.
			if (count == 5 || i == 0) {
				// 新创一个LinearLayout，
				layout = new LinearLayout(getApplicationContext());
				city_top.addView(layout);
				count = 0;
			}
			TextView view = new TextView(getApplicationContext());
			view.setPadding(6, 3, 6, 3);

			// The view id doubles as the city id: the click handler reads it back with getId. If
			// two cities share an id, findViewById in initButton returns only the first of them.
			view.setId(Integer.parseInt(city.getCity_id()));
			view.setText(city.getCity_name());
			view.setTextSize(12);
			if (city.getCity_id().equals(cityId)) {
				view.setBackgroundColor(getResources().getColor(
						R.color.btn_bg_on));
				view.setTextColor(getResources().getColor(R.color.btn_bg));
				city_txt.setText(city.getCity_name());
			} else {
				view.setTextColor(getResources().getColor(R.color.btn_bg_black));
			}

			layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// 创建布局管理
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					view.getLayoutParams());
			params.setMargins(8, 5, 8, 5); // 设置间距
			view.setLayoutParams(params); // 设置布局管理器

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					initButton();
					v.setBackgroundColor(getResources().getColor(
							R.color.btn_bg_on));
					((TextView)v).setTextColor(getResources()
							.getColor(R.color.btn_bg));
					// 返回客户选择的城市
					Intent intent = new Intent();
					// Put as an int, while the incoming cityId extra is read as a String; a caller
					// reading the result must use the int getter.
					intent.putExtra("cityId", v.getId());
					intent.putExtra("city", ((TextView)v).getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			count++;
		}
	}

	/**
	 * Gives every city view the unselected colours before the clicked one is highlighted.
	 */
	private void initButton() {
		for (int i = 0; i < viewId.size(); i++) {
			TextView t = (TextView) findViewById(viewId.get(i));
			t.setBackgroundColor(getResources().getColor(R.color.btn_bg));
			t.setTextColor(getResources().getColor(R.color.btn_bg_black));
		}
	}
}
