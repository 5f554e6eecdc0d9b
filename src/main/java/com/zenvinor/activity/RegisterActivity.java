/*
 * Registers a new account. register reads the four text fields, stops at the first empty one with
 * a toast, picks a gender code from the radio group and sends everything through RequestManager.
 * On a success status, the returned token and the typed user name are saved through DataUtil and
 * the screen closes. Every other outcome shows the same failure toast and keeps the form open.
 */
package com.zenvinor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvinor.model.Model;
import com.zenvinor.net.RequestManager;
import com.zenvinor.utils.DataUtil;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：账号、密码、邮箱、性别、手机号，注册成功后同登录一样保存 token 和用户名
 */
public class RegisterActivity extends BaseActivity {
	private ImageView reg_back;
	private EditText account, pas, email, mobile;
	private RadioGroup group;
	private Button yz_register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		reg_back = (ImageView) findViewById(R.id.reg_back);
		account = (EditText) findViewById(R.id.account);
		pas = (EditText) findViewById(R.id.pas);
		email = (EditText) findViewById(R.id.email);
		group = (RadioGroup) findViewById(R.id.group);
		mobile = (EditText) findViewById(R.id.mobile);
		yz_register = (Button) findViewById(R.id.yz_register);

		MyOnclick myOnclick = new MyOnclick();
		reg_back.setOnClickListener(myOnclick);
		yz_register.setOnClickListener(myOnclick);
	}

	private void register() {
		// Every field is trimmed, so input made only of spaces counts as empty. username is final
		// because the success callback saves it later.
		final String username = account.getText().toString().trim();
		String password = pas.getText().toString().trim();
		String mail = email.getText().toString().trim();
		String tel = mobile.getText().toString().trim();
		// The checks run in field order (user name, password, email, phone), and only the first
		// missing field is reported.
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(RegisterActivity.this, "请输入用户名", Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(mail)) {
			Toast.makeText(RegisterActivity.this, "请输入邮箱", Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(tel)) {
			Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
			return;
		}
		// 性别  男m 女f
		String gender = group.getCheckedRadioButtonId() == R.id.femail ? "f" : "m";

		RequestManager.getInstance().registerRequest(username, password, tel, mail, gender, 0, Model.REGISTER_URL, new RequestManager.CallBack() {
			@Override
			public void success(JSONObject response) {
				super.success(response);
				try {
					// Success means the body's status field equals 200. The token is then read
					// from data.user_token, and a missing token is treated as a failure.
					if (response.getInt("status") == HttpURLConnection.HTTP_OK) {
						String token = response.getJSONObject("data").getString("user_token");
						DataUtil.saveUserName(getApplicationContext(), username);
						DataUtil.saveToken(getApplicationContext(), token);
						Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void error(VolleyError error) {
				Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	private class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reg_back:
				finish();
				break;
			case R.id.yz_register:
				register();
				break;
			default:
				break;
			}
		}
	}
}
