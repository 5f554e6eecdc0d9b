/*
 * Hosts two fragments in one container. It starts with the category fragment, built from
 * AppController's category list, and adds the institution fragment only on the first toggle. The
 * institution button swaps which of the two is shown. The city row opens SelectCityActivity with
 * request code 1, and its result updates cityId, the label and the category fragment's content.
 */
package com.zenvinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinor.model.City;
import com.zenvinor.myfragment.GDCultureFragment;
import com.zenvinor.myfragment.GDInstitutionFragment;

import java.util.List;

/**
 * 广东文化：资讯分类（GDCultureFragment）和发布机构（GDInstitutionFragment）两页，可切换城市
 */
public class CultureGDActivity2 extends FragmentActivity {

	private ImageView culture_back;
	private TextView institution, gd_city;
	private LinearLayout charge_city;
	private GDCultureFragment mCultureFragment;
	private GDInstitutionFragment mInstitutionFragment;
	private String cityId = "";// 当前城市的id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gd_culture2);
		initView();
	}

	private void initView() {
		culture_back = (ImageView) findViewById(R.id.culture_back);
		institution = (TextView) findViewById(R.id.institution);
		charge_city = (LinearLayout) findViewById(R.id.charge_city);
		gd_city = (TextView) findViewById(R.id.gd_city);

		// 默认城市与发现页相同：广州
		List<City> citys = AppController.getInstance().getCitys();
		// The city list may be null. Each matching entry overwrites cityId, so if the name appears
		// twice the last one wins. With no match, cityId stays empty and the label keeps its
		// layout text.
		for (int i = 0; citys != null && i < citys.size(); i++) {
			if ("广州".equals(citys.get(i).getCity_name())) {
				cityId = citys.get(i).getCity_id();
				gd_city.setText(citys.get(i).getCity_name());
			}
		}

		MyOnclick myOnclick = new MyOnclick();
		culture_back.setOnClickListener(myOnclick);
		institution.setOnClickListener(myOnclick);
		charge_city.setOnClickListener(myOnclick);

		mCultureFragment = GDCultureFragment.newInstance(AppController
				.getInstance().getGDCategoryList());
		getSupportFragmentManager().beginTransaction()
				.add(R.id.gdculture_ctx, mCultureFragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the city picker's request code together with RESULT_OK is handled, so a cancelled
		// pick leaves the current city as it was.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The id comes back as an int and is turned into a string, so a missing extra becomes
			// "-1".
			cityId = data.getIntExtra("cityId", -1) + "";
			gd_city.setText(data.getStringExtra("city"));
			mCultureFragment.setContent(cityId);
		}
	}

	public String getCityId() {
		return cityId;
	}

	private class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.culture_back:// 返回按钮
				CultureGDActivity2.this.finish();
				break;
			case R.id.institution:// 资讯与机构之间切换
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				// The institution fragment is created lazily and added in the same transaction
				// that first shows it.
				if (mInstitutionFragment == null) {
					mInstitutionFragment = GDInstitutionFragment.newInstance();
					ft.add(R.id.gdculture_ctx, mInstitutionFragment);
				}
				// Whether the category fragment is hidden decides which way the swap goes. The
				// button text names the view that the next tap will show.
				if (mCultureFragment.isHidden()) {
					ft.hide(mInstitutionFragment).show(mCultureFragment);
					institution.setText("机构");
				} else {
					ft.hide(mCultureFragment).show(mInstitutionFragment);
					institution.setText("资讯");
				}
				ft.commit();
				break;
			case R.id.charge_city:// 选择城市
				Intent intent = new Intent(CultureGDActivity2.this,
						SelectCityActivity.class);
				intent.putExtra("cityId", cityId);
				startActivityForResult(intent, 1);
				break;
			}
		}
	}
}
