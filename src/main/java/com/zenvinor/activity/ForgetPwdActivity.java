/*
 * Password-reset screen: the user enters a phone number, asks for a verification code, then types
 * the code and a new password twice and submits. One click listener routes every tap by view id.
 * The send branch stores a new code in the code field and starts a 60-second TimerCount. The
 * submit branch later compares the typed code with that field, so a send must come before a
 * submit. Submission is checked locally in a fixed order and only then posted; the JSON reply
 * either opens the login screen or shows the server's message.
 */
package com.zenvinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinor.model.Model;
import com.zenvinor.net.HttpPostTask;
import com.zenvinor.net.IsNet;
import com.zenvinor.utils.Code;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {

	private ImageView forgetpwd_back;//返回按钮
	private EditText forget_tel,forget_yzm,forget_newpwd,forget_once_newpwd;
	LinearLayout forget_submit;//确定按钮
	/**
	 * Empty until the first send; each send replaces it, so only the newest code is accepted.
	 */
	private String code="";//验证码
	private TextView forget_send_yzm,forget_timer;//发送验证码、倒计时
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_forget_password);
		
		initView();
	}

	private void initView() {
		forgetpwd_back = (ImageView) findViewById(R.id.forgetpwd_back);
		
		forget_tel = (EditText) findViewById(R.id.forget_tel);
		forget_yzm = (EditText) findViewById(R.id.forget_yzm);
		forget_newpwd = (EditText) findViewById(R.id.forget_newpwd);
		forget_once_newpwd = (EditText) findViewById(R.id.forget_once_newpwd);
		forget_submit = (LinearLayout) findViewById(R.id.forget_submit);
		forget_send_yzm = (TextView) findViewById(R.id.forget_send_yzm);
		forget_timer = (TextView) findViewById(R.id.forget_timer);
		
		MyOnclickListener myOnclickListener = new MyOnclickListener();
		
		forgetpwd_back.setOnClickListener(myOnclickListener);
		
		// Taps on the four input fields reach the default branch and do nothing.
		forget_tel.setOnClickListener(myOnclickListener);
		forget_yzm.setOnClickListener(myOnclickListener);
		forget_newpwd.setOnClickListener(myOnclickListener);
		forget_once_newpwd.setOnClickListener(myOnclickListener);
		forget_submit.setOnClickListener(myOnclickListener);
		forget_send_yzm.setOnClickListener(myOnclickListener);
	}
	
	private class MyOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int mId = v.getId();
			switch (mId) {
			case R.id.forgetpwd_back://返回按钮
				finish();
				break;
				
			case R.id.forget_send_yzm://发送验证码
				
				String tel = forget_tel.getText().toString().trim();
				if("".equals(tel)){
					Toast.makeText(getApplicationContext(), "请填写手机号", Toast.LENGTH_LONG).show();
					return;
				}
				// Only empty input and length are checked here, so any text of 11 or more
				// characters passes.
				if(tel.length()<11){
					Toast.makeText(getApplicationContext(), "请填写完整手机号", Toast.LENGTH_LONG).show();
					return;
				}
				// The code is created before the SMS is sent and overwrites any earlier one.
				code = Code.createCode();
				Code.sendSMS(tel);//发送验证码
				
				// 60*1000 = 60000 ms in total, with one tick every 1000 ms.
				TimerCount timerCount = new TimerCount(60*1000, 1000);//发送验证码后开启计时器
				timerCount.start();
				
				break;
			case R.id.forget_submit://确定按钮
				String yzm = forget_yzm.getText().toString().trim();
				String pwd = forget_newpwd.getText().toString().trim();
				String confirmPwd = forget_once_newpwd.getText().toString().trim();
				if("".equals(yzm)){
					Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_LONG).show();
					return;
				}
				// The stored code is lowercased but the typed text is only trimmed. A stored "aB3"
				// matches only a typed "ab3". Before any send the stored code is "", so every
				// non-empty entry ends here.
				if(!code.toLowerCase().equals(yzm)){
					Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_LONG).show();
					return;
				}
				// Both passwords are trimmed, so input made only of spaces counts as empty.
				if("".equals(pwd)||"".equals(confirmPwd)){
					Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				if(!pwd.equals(confirmPwd)){
					Toast.makeText(getApplicationContext(), "两次密码不一致", Toast.LENGTH_LONG).show();
					return;
				}
				// The network is checked after all local checks, so no request is built while
				// offline.
				if(IsNet.IsConnect(getApplicationContext())){
					HttpPostTask httpPostTask = new HttpPostTask() {
						// 结果在主线程处理，不阻塞界面
						@Override
						protected void onPostExecute(String result) {
							// A null result returns without telling the user anything.
							if (result == null) { // 网络失败
								return;
							}
							try {
								JSONObject jsonObject = new JSONObject(result);
								// getInt throws JSONException when "status" is missing; the catch
								// below only prints it.
								if (jsonObject.getInt("status") == Model.STATUS) {
									Intent intent = new Intent(ForgetPwdActivity.this, LoginActivity.class);
									startActivity(intent);
								} else {
									// optString gives "" when "message" is absent, so the toast
									// can be empty.
									Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};
					String url = Model.REGISTER_URL+"?";
					
					httpPostTask.execute(url);
				}else{
					Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_LONG).show();
				}
				
				
				break;

			default:
				break;
			}
		}
	}
	
	//自定义CountDownTimer
	private class TimerCount extends CountDownTimer{

		public TimerCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {//计时器结束
			// Re-enables the send button and restores the label for the next round.
			forget_send_yzm.setClickable(true);
			forget_send_yzm.setText("重新发送");
			forget_timer.setText("60秒");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Keeps the send button unclickable while the countdown runs.
			forget_send_yzm.setClickable(false);
			forget_send_yzm.setText("已发送");
			// Integer division, so 59400 ms remaining shows as "59秒".
			forget_timer.setText(millisUntilFinished/1000+"秒");
		}
		
	}

}
