/*
 * Shares the app name as text in one of two ways and finishes after either, or when the background
 * is tapped. One listener handles all three views by switching on the clicked id.
 */
package com.zenvinor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 分享：朋友圈（系统分享）或短信，点击空白处关闭
 */
public class ShareActivity extends BaseActivity {
	private RelativeLayout share_bg;
	private TextView pengyouquan, duanxin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share);
		share_bg = (RelativeLayout) findViewById(R.id.share_bg);
		pengyouquan = (TextView) findViewById(R.id.pengyouquan);
		duanxin = (TextView) findViewById(R.id.duanxin);

		MyOnclick myOnclick = new MyOnclick();
		share_bg.setOnClickListener(myOnclick);
		pengyouquan.setOnClickListener(myOnclick);
		duanxin.setOnClickListener(myOnclick);
	}

	private class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both channels share only the app name string, with no link or other content.
			String text = getString(R.string.app_name);
			switch (v.getId()) {
			case R.id.pengyouquan:
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_TEXT, text);
				// Wrapping the intent in a chooser lets the user pick any app that accepts plain
				// text.
				startActivity(Intent.createChooser(send, "分享到"));
				finish();
				break;
			case R.id.duanxin:
				// An smsto: URI with no number opens an SMS composer with no recipient, and
				// sms_body fills in the message.
				Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				sms.putExtra("sms_body", text);
				startActivity(sms);
				finish();
				break;
			case R.id.share_bg:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
