/*
 * Shows the binding settings layout. Its only wired behaviour is a back arrow that closes the
 * screen.
 */
package com.zenvinor.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;


public class BangAccountActivity extends BaseActivity {

	private ImageView bangback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_settting_bangding);

		initView();
	}

	private void initView() {
		bangback = (ImageView) findViewById(R.id.bang_back);

		MyOnclickListener myOnclickListener = new MyOnclickListener();
		bangback.setOnClickListener(myOnclickListener);
	}

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only bang_back is matched. Clicks from any other view sharing this listener fall
			// through to the empty default.
			int mId = v.getId();
			switch (mId) {
			case R.id.bang_back:
				finish();
				break;
			default:
				break;
			}

		}

	}

}
