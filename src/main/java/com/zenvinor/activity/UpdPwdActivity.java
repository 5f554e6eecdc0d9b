/*
 * Lets a logged-in user change their password. Tapping submit checks the three fields in order and
 * shows a toast for the first problem found. When all checks pass, it posts the user token, the
 * old password and the new one as a form body to Model.USER_EDIT through HttpPostTask. A reply
 * containing a "data" object counts as success and closes the screen. Any other reply shows the
 * server's message instead.
 */
package com.zenvinor.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvinor.model.Model;
import com.zenvinor.net.HttpPostTask;
import com.zenvinor.utils.DataUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdPwdActivity extends BaseActivity {

	private LinearLayout sub_upd_pwd;
	private ImageView upd_pwd_back;
	/**
	 * Old password, new password, and the new password typed a second time for confirmation.
	 */
	private EditText pwd_old, pwd_new, pwd_once_new;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_upd_pwd);
		initView();
	}

	private void initView() {
		upd_pwd_back = (ImageView) findViewById(R.id.upd_pwd_back);
		pwd_old = (EditText) findViewById(R.id.pwd_old);
		pwd_new = (EditText) findViewById(R.id.pwd_new);
		pwd_once_new = (EditText) findViewById(R.id.pwd_once_new);
		sub_upd_pwd = (LinearLayout) findViewById(R.id.sub_upd_pwd);
		// 返回
		upd_pwd_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdPwdActivity.this.finish();

			}
		});

		sub_upd_pwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the first failing check shows a toast, and nothing is sent unless every
				// check passes.
				String old = pwd_old.getText().toString();
				String new_pwd = pwd_new.getText().toString();
				String new_pwd_once = pwd_once_new.getText().toString();
				if ("".equals(old)) {
					Toast.makeText(getApplicationContext(), "请输入原始密码",
							Toast.LENGTH_LONG).show();
				} else if ("".equals(new_pwd)) {
					Toast.makeText(getApplicationContext(), "请输入新密码",
							Toast.LENGTH_LONG).show();
				} else if ("".equals(new_pwd_once)) {
					Toast.makeText(getApplicationContext(), "请再次输入新密码",
							Toast.LENGTH_LONG).show();
				} else if (!new_pwd.equals(new_pwd_once)) {
					Toast.makeText(getApplicationContext(), "新密码输入不一致",
							Toast.LENGTH_LONG).show();
				} else {
					try {
						String user_token = DataUtil
								.getUserToken(getApplicationContext());
						
						// 原密码和新密码放在POST内容里，由服务器核对原密码
						String body = "user_token=" + user_token + "&old_password="
								+ URLEncoder.encode(old, "UTF-8") + "&password=" + URLEncoder.encode(new_pwd, "UTF-8");
						new HttpPostTask() {
							@Override
							protected void onPostExecute(String result) {
								// A null result is returned right away, so the user gets no
								// message.
								if (result == null) { // 网络失败
									return;
								}
								try {
									// Success depends only on whether "data" is an object.
									// optString gives an empty string when "message" is missing.
									JSONObject json = new JSONObject(result);
									JSONObject data = json.optJSONObject("data");
									Log.i("pwd", json+"--");
									if (data != null) {
										Toast.makeText(getApplicationContext(), "修改成功",
												Toast.LENGTH_LONG).show();
										UpdPwdActivity.this.finish();
									} else {
										Toast.makeText(getApplicationContext(), json.optString("message"),
												Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									// An unparseable reply is only logged; the screen stays open
									// with no toast.
									e.printStackTrace();
								}
							}
						}.execute(Model.USER_EDIT, body);
					} catch (UnsupportedEncodingException e) {
						// UTF-8 is a charset every Java platform must support, so this branch is
						// not expected to run.
						e.printStackTrace();
					}
				}
			}
		});

	}
}
