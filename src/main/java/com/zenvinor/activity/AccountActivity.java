/*
 * Builds the account tab screen. The four menu rows always get a click listener. The avatar
 * listener and the message count are set up only when DataUtil reports a logged-in user, and the
 * count is the length of the data array fetched from Model.INFORM_URL with the user token
 * appended. One listener class handles every click and picks the target activity by view id. A
 * RESULT_OK result starts a fresh copy of this screen.
 */
package com.zenvinor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinor.model.Model;
import com.zenvinor.utils.DataUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底部切换我   点击我跳出的账户界面
 *
 */
public class AccountActivity extends BaseActivity {
	private LinearLayout 	accout_setting,
							accout_message,
							accout_favorate,
							accout_saoyisao;
	private TextView mMy_login,mMy_register,message_size;
	private ImageView top_touxiang;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account);
		initView();
	}
	
	private void initView() {
		accout_setting = (LinearLayout) findViewById(R.id.accout_setting);
		accout_message = (LinearLayout) findViewById(R.id.accout_message);
		accout_favorate = (LinearLayout) findViewById(R.id.accout_favorate);
		accout_saoyisao = (LinearLayout) findViewById(R.id.accout_saoyisao);
		top_touxiang = (ImageView) findViewById(R.id.accout_top_touxiang);
		message_size = (TextView) findViewById(R.id.message_size);
		
		//登录了才能点击跳转到个人资料界面
		if(DataUtil.islogin(getApplicationContext())){
			//头像设置
			top_touxiang.setImageResource(R.drawable.touxiang);
			//头像点击进入个人信息页面
			top_touxiang.setOnClickListener(new MyOnclickListener());
			//获得消息提示个数
			String user_token = DataUtil.getUserToken(getApplicationContext());
			// Reached only when logged in. Otherwise the avatar keeps its layout image with no
			// listener, and the count view stays as laid out. The token is appended directly to
			// INFORM_URL with no separator.
			String url = Model.INFORM_URL+user_token;
			JSONObject json = DataUtil.JSON2Obj(getApplicationContext(), url);
			// A null result leaves the count view as laid out. A data array of 3 items shows "3"
			// on the user_number background. A response without a data array throws JSONException,
			// which is caught and logged, so the view is not changed.
			if(json != null){
				try {
					JSONArray array = json.getJSONArray("data");
					message_size.setText(String.valueOf(array.length()));
					message_size.setBackgroundResource(R.drawable.user_number);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// A single listener instance serves all four rows. Its switch has no default, so an
		// unmatched id does nothing.
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		accout_setting.setOnClickListener(mOnclickListener);
		accout_message.setOnClickListener(mOnclickListener);
		accout_favorate.setOnClickListener(mOnclickListener);
		accout_saoyisao.setOnClickListener(mOnclickListener);
	}
	
	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mID = v.getId();
			switch (mID) {
			case R.id.accout_top_touxiang:
				//查看个人基本信息
				Intent personalIntent = new Intent(AccountActivity.this, PersonalActivity.class);
				startActivity(personalIntent);
				break;
			case R.id.accout_message:
				//消息
				Intent messageIntent = new Intent(AccountActivity.this, MessageActivity.class);
				startActivity(messageIntent);
				break;
			case R.id.accout_favorate:
				//收藏
				Intent favorateIntent = new Intent(AccountActivity.this, FavorateActivity.class);
				startActivity(favorateIntent);
				break;
			case R.id.accout_setting:
				//跳转到我的设置界面
				Intent settingIntent = new Intent(AccountActivity.this, MySettingActivity.class);
				startActivity(settingIntent);
				break;
			case R.id.accout_saoyisao:
				//扫一扫二维码
				Intent captureIntent = new Intent(AccountActivity.this, MipcaActivityCapture.class);
				startActivity(captureIntent);
				break;
			
			}
		}
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data); 
        // Any request code that returns RESULT_OK opens a new instance of this activity, whose
        // onCreate reads the login state and message count again.
        if(resultCode == RESULT_OK)
        {	
			startActivity(new Intent(this, AccountActivity.class));	
        }
    }
	
}
