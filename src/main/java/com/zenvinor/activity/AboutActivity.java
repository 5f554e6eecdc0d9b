/*
 * Shows a static screen from the activity_about layout; its only wired behaviour is the back
 * arrow, which closes the screen through the listener below.
 */
package com.zenvinor.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 关于我们页面
 */
public class AboutActivity extends BaseActivity{
	
	private ImageView about_back;//左箭头点击默认返回上个界面
	private TextView tell, official;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		initView();
	}
	
	private void initView() {
		about_back = (ImageView) findViewById(R.id.about_back);
		
		//返回按钮监听器
		MyOnclick myOnclick = new MyOnclick();
		about_back.setOnClickListener(myOnclick);
		
	}
	
	/**
	 * Routes clicks by view id. Ids other than about_back fall through to the empty default, so
	 * any new clickable view needs its own case here.
	 */
	private class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mId = v.getId();
			switch (mId) {
			case R.id.about_back:
				finish();
				break;
			default:
				break;
			}
		}
		
	}

}
