/*
 * Shown to a user who is not logged in. The back icon closes it, and the login button opens
 * LoginActivity and then closes this screen, so returning from login does not land here again.
 */
package com.zenvinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class NotLogin extends BaseActivity {
    private ImageView notlogin_back;
    private LinearLayout not_login_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.not_login);
		initView();
	}
	/**
	 * 
	 *此方法用于初始化UI控件
	 * 
	 * */
	private void initView() {
		notlogin_back = (ImageView) findViewById(R.id.notlogin_back);
		not_login_btn = (LinearLayout) findViewById(R.id.not_login_btn);
		// One listener instance serves both views and tells them apart by view id.
		MyOnclick myOnclick = new MyOnclick();
		not_login_btn.setOnClickListener(myOnclick);
		notlogin_back.setOnClickListener(myOnclick);
	}
	private class MyOnclick implements OnClickListener{
		@Override
		public void onClick(View v) {
			int mId = v.getId();
			switch (mId) {
			case R.id.notlogin_back:
				finish();
				break;
			case R.id.not_login_btn://去登陆;
				Intent intent1 = new Intent(NotLogin.this,LoginActivity.class);
				startActivity(intent1);
				finish();
				break;
			default:
				break;
			}
			
		}
		
	}

}
