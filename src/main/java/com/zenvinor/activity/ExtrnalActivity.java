/*
 * Lets the user choose internal or external storage as the app's saved storage path. On creation
 * it reads the saved path from DataUtil to mark one of two radio icons, and shows free space for
 * each storage taken from StorageUtil. A tap on either row saves the matching path and closes the
 * screen.
 */
package com.zenvinor.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.utils.DataUtil;
import com.zenvinor.utils.StorageUtil;

/**
 * 设置内置存储还是外置存储
 */
public class ExtrnalActivity extends BaseActivity {
	
	private static final String TAG = "ExtrnalActivity";
	private RelativeLayout extrnal_btn1, extrnal_btn2;
	private ImageView choice_btn1, choice_btn2;
	private TextView internalTextView, externalTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_external);
		initView();
	}
	private void initView() {
		extrnal_btn1 = (RelativeLayout) this.findViewById(R.id.extrnal_btn1);
		extrnal_btn2 = (RelativeLayout) this.findViewById(R.id.extrnal_btn2);
		choice_btn1 = (ImageView) this.findViewById(R.id.choice_btn1);
		choice_btn2 = (ImageView) this.findViewById(R.id.choice_btn2);
		internalTextView = (TextView) this.findViewById(R.id.internal_space);
		externalTextView = (TextView) this.findViewById(R.id.external_space);
		
		// Any saved path containing "/storage" counts as external, so the second radio icon is
		// marked on; every other path marks the first.
		if (DataUtil.getStoragePath(getApplicationContext()).contains("/storage")) {
			choice_btn1.setImageResource(R.drawable.icon_radio);
			choice_btn2.setImageResource(R.drawable.icon_radio_on);
		} else {
			choice_btn1.setImageResource(R.drawable.icon_radio_on);
			choice_btn2.setImageResource(R.drawable.icon_radio);
		}
		
		// Three integer divisions by 1024 keep only whole units and drop the rest, so
		// 5,000,000,000 becomes 4 and anything under one unit shows as 0.
		long intSize = StorageUtil.getAvailableInternalMemorySize() / 1024 / 1024/ 1024;
		internalTextView.setText("剩余" + intSize + "G");
		long extSize = StorageUtil.getAvailableExternalMemorySize() / 1024 / 1024/ 1024;
		externalTextView.setText("剩余" + extSize + "G");
		
		MyOnclick myOnclick = new MyOnclick();
		extrnal_btn1.setOnClickListener(myOnclick);
		extrnal_btn2.setOnClickListener(myOnclick);
	}

	/**
	 * One listener serves both rows and tells them apart by view id; the icons are switched before
	 * the chosen path is saved.
	 */
	private class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mId = v.getId();
			switch (mId) {
			case R.id.extrnal_btn1:
				choice_btn1.setImageResource(R.drawable.icon_radio_on);
				choice_btn2.setImageResource(R.drawable.icon_radio);
				DataUtil.setStoragePath(getApplicationContext(), StorageUtil.getInternalPath(getApplicationContext()));
				break;
			case R.id.extrnal_btn2:
				choice_btn1.setImageResource(R.drawable.icon_radio);
				choice_btn2.setImageResource(R.drawable.icon_radio_on);
				DataUtil.setStoragePath(getApplicationContext(), StorageUtil.getExternalPath(getApplicationContext()));
				break;
			}
			// Runs after either branch, so any tap both saves the choice and closes the screen at
			// once.
			finish();
		}

	}

}
