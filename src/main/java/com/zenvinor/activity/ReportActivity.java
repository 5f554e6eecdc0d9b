/*
 * Sends a free-text report about the item whose node_id came in the launch Intent, then closes.
 * The submit button is disabled before the request so the report cannot be sent twice. It is never
 * turned back on, because both the success and the error callbacks finish the activity.
 */
package com.zenvinor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvinor.net.RequestManager;

import org.json.JSONObject;

/**
 * 举报（报错）：提交说明文字，提示结果后关闭
 */
public class ReportActivity extends BaseActivity {
	private EditText report_content;
	private Button sub_report;
	private String node_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_report);
		node_id = getIntent().getStringExtra("node_id");
		report_content = (EditText) findViewById(R.id.report_content);
		sub_report = (Button) findViewById(R.id.sub_report);
		sub_report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = report_content.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					Toast.makeText(ReportActivity.this, "请输入举报内容", Toast.LENGTH_SHORT).show();
					return;
				}
				sub_report.setEnabled(false);
				// node_id must be a decimal integer string; Integer.parseInt throws on null or on
				// text that is not a number.
				RequestManager.getInstance().report(Integer.parseInt(node_id), text, new RequestManager.CallBack() {
					@Override
					public void success(JSONObject response) {
						super.success(response);
						// Success means a result field equal to 1. optInt returns 0 when the field
						// is missing, so such a reply counts as a failure.
						if (response.optInt("result") == 1) {
							Toast.makeText(ReportActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ReportActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
						}
						finish();
					}

					@Override
					public void error(VolleyError error) {
						Toast.makeText(ReportActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
		});
	}
}
