/*
 * Settings screen that shows the sizes of the cache and the offline-download folder with actions
 * to clear each, labels the current storage location, and opens the account binding, storage, and
 * about screens. Both sizes are measured once in initView and kept in fields; each clear action
 * deletes the files, then measures again so the label and the later zero check stay current.
 * onResume refreshes the storage-location label each time the screen returns, such as after
 * ExtrnalActivity.
 */
package com.zenvinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinor.utils.DataUtil;
import com.zenvinor.utils.StorageUtil;

import java.io.File;

public class MySettingActivity extends BaseActivity {

	private ImageView mysetting_back;
	private TextView setting_about, clean1TextView, clean2TextView ,mLocationTextView;
	private RelativeLayout accout_bangding , setting_extrnal;
	/**
	 * Sizes from StorageUtil.getSize kept so the click handlers can test for zero without
	 * measuring again.
	 */
	private long cacheSize, offlineSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mysetting);
		initView();
	}

	@Override
	public void onResume(){
		super.onResume();
		// A path containing "/storage" is labeled as card 2 and any other path as card 1; for
		// example "/storage/sdcard1/x" gets the card 2 label.
		if(DataUtil.getStoragePath(getApplicationContext()).contains("/storage")){
			mLocationTextView.setText("存储卡2");
		} else {
			mLocationTextView.setText("存储卡1");
		}
		
	}
	
	private void initView() {
		mysetting_back = (ImageView) findViewById(R.id.mysetting_back);
		accout_bangding = (RelativeLayout) findViewById(R.id.accout_bangding);
		setting_about = (TextView) findViewById(R.id.setting_about);
		setting_extrnal = (RelativeLayout) findViewById(R.id.setting_extrnal);
		mLocationTextView = (TextView) findViewById(R.id.storage_location);
		clean1TextView =(TextView) findViewById(R.id.clean1);
		clean2TextView =(TextView) findViewById(R.id.clean2);
		
		MyOnclickListener myOnclickListener = new MyOnclickListener();
		mysetting_back.setOnClickListener(myOnclickListener);
		accout_bangding.setOnClickListener(myOnclickListener);
		setting_about.setOnClickListener(myOnclickListener);
		setting_extrnal.setOnClickListener(myOnclickListener);
		clean1TextView.setOnClickListener(myOnclickListener);
		clean2TextView.setOnClickListener(myOnclickListener);
		
		// Measured only here and after a clear, not in onResume, so changes made elsewhere appear
		// only when the activity is created again.
		cacheSize = StorageUtil.getSize(StorageUtil.getCacheFile(getApplicationContext()));
		clean1TextView.setText("清除缓存（" + StorageUtil.getFormatSize(cacheSize) + "）");
		offlineSize = StorageUtil.getSize(new File(DataUtil.getStoragePath(getApplicationContext())));
		clean2TextView.setText("清除离线下载缓存（" + StorageUtil.getFormatSize(offlineSize) + "）");
	}

	private class MyOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int mId = v.getId();
			switch (mId) {
			case R.id.mysetting_back:
				MySettingActivity.this.finish();
				break;
			case R.id.accout_bangding:
				Intent intent = new Intent(MySettingActivity.this, BangAccountActivity.class);
				startActivity(intent);
				break;
			case R.id.clean1 :
				// The zero check uses the stored size, so clicking an already cleared cache only
				// shows the already-empty toast.
				if(cacheSize == 0){
					Toast.makeText(getApplicationContext(), "亲，已经清空了哦!", Toast.LENGTH_LONG).show();
				} else {
					
					// 删除掉磁盘目录
					StorageUtil.clearCacheFile(getApplicationContext());
					
					Toast.makeText(getApplicationContext(), "清除成功", Toast.LENGTH_LONG).show();
					// Measuring again after deletion makes the label show whatever remains,
					// normally zero.
					cacheSize = StorageUtil.getSize(StorageUtil.getCacheFile(getApplicationContext()));
					clean1TextView.setText("清除缓存（" + StorageUtil.getFormatSize(cacheSize) + "）");
				}
				
				break;
			case R.id.clean2 :
				if(offlineSize == 0){
					Toast.makeText(getApplicationContext(), "亲，已经清空了哦!", Toast.LENGTH_LONG).show();
				} else {
					
					// 删除掉离线下载目录
					StorageUtil.clearFolder(new File(DataUtil.getStoragePath(getApplicationContext())));
					
					Toast.makeText(getApplicationContext(), "清除成功", Toast.LENGTH_LONG).show();
					offlineSize = StorageUtil.getSize(new File(DataUtil.getStoragePath(getApplicationContext())));
					clean2TextView.setText("清除离线下载缓存（" + StorageUtil.getFormatSize(offlineSize) + "）");
				}
				break;
			case R.id.setting_extrnal :
				// Opens the storage-location screen; the label is refreshed by onResume on return.
				Intent intentExtrnal = new Intent(MySettingActivity.this, ExtrnalActivity.class);
				startActivity(intentExtrnal);
				break;
			case R.id.setting_about:
				Intent intentAbout = new Intent(MySettingActivity.this , AboutActivity.class);
				startActivity(intentAbout);
				break;
			default:
				break;
			}
		}
		
	}

}
