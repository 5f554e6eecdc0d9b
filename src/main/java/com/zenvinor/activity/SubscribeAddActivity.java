/*
 * Shows the add-subscription layout without a title bar and attaches one shared click listener to
 * both of its image views.
 */
package com.zenvinor.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class SubscribeAddActivity extends BaseActivity {

	private ImageView subscribe_add;
	private ImageView sub_add;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		//隐藏头部
		setContentView(R.layout.activity_subscribe_add);
		initView();
	}

	
	private void initView() {
		
		subscribe_add = (ImageView)findViewById(R.id.subscribe_add);
		sub_add = (ImageView)findViewById(R.id.sub_add);
		
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		subscribe_add.setOnClickListener(mOnclickListener);
		
		sub_add.setOnClickListener(mOnclickListener);
	}
	
	private class MyOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			int mId = v.getId();
			
			// With only a default case, a click on either view returns without any action.
			switch (mId) {
				
			default:
				break;
			}
			
		}
	}
}
