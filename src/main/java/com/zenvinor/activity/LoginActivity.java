/*
 * Presents a login screen that signs the user in with a typed username and password, or through
 * QQ, Weibo or WeChat authorization. The password path posts the credentials through
 * RequestManager.loginRequest. The QQ and Weibo paths first get the platform's user id and
 * profile, store the avatar URL and nickname through DataUtil, then call login(provider, uid) to
 * exchange them for a server user_token. Either server path saves the token, calls
 * getCollectionList and finishes the activity when the response status is 200. The
 * remember-password choice is held in flag and mirrored to the "userinfo" preferences under
 * "rememberpwd".
 */
package com.zenvinor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvinor.model.Model;
import com.zenvinor.net.RequestManager;
import com.zenvinor.utils.DataUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity{
	private EditText login_username, login_pwd;
	private TextView forgetpwd, register;
	private LinearLayout login_btn;
	private ImageView weixinImageView, qqImageView, weiboImageView, rememeberpwd;
	/**
	 * Mirrors the "rememberpwd" preference (1 remember, 0 not); the password login success handler
	 * checks it before writing the password to preferences.
	 */
	int flag = 0; // 用于判断记住密码图标的开启与关闭，0  为点击记住密码一次，为1，1为点击第二次，为0，以此类推
	private static final String WEIBO_APPID = "YOUR_WEIBO_APP_KEY";
	private static final String APPID = "YOUR_QQ_APP_ID";
	private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	private AuthInfo mAuthInfo;    
	private SsoHandler mSsoHandler;   
    /**
     * Set by AuthListener.onComplete and read later by mListener for the uid, so mListener is only
     * usable after a Weibo authorization has completed.
     */
    Oauth2AccessToken mAccessToken;
    private UsersAPI mUsersAPI;
    Tencent mTencent;
    /**
     * Captured in the click handler so the asynchronous success callback can still read the values
     * that were submitted.
     */
    String username, password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		initView();
		AppController.getInstance().regToWx();
	}

	private void initView() {
		// Used only to make the register link a third of the screen width.
		int width = DataUtil.getScreenWidth(getApplicationContext());
		login_username = (EditText) findViewById(R.id.login_username);
		login_pwd = (EditText) findViewById(R.id.login_pwd);
		login_btn = (LinearLayout) findViewById(R.id.login_btn); // 登录
		rememeberpwd = (ImageView) findViewById(R.id.rememeberpwd); // 记住密码
		register = (TextView) findViewById(R.id.register); // 免费注册
		register.setWidth(width/3);
		weixinImageView = (ImageView) findViewById(R.id.weixin); // 微信登录
		qqImageView = (ImageView) findViewById(R.id.qq); // qq登录
		weiboImageView = (ImageView) findViewById(R.id.weibo); // 微博登录
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Defaults to 0, so on first launch the remember toggle starts off.
		int remember = sharedPreferences.getInt("rememberpwd", 0);
		Log.i("remember", remember + "---");
		if (remember == 1) {
			flag = 1;
			rememeberpwd.setImageResource(R.drawable.login_radio_on);
			// 加载用户名和密码
			String savedUsername = sharedPreferences.getString("username", "");
			String savedPassword = sharedPreferences.getString("password", "");
			// Fields are filled only when both saved values are non-empty, so a saved username
			// without a password leaves both fields blank.
			if (!"".equals(savedUsername) && !"".equals(savedPassword)) {
				login_username.setText(savedUsername);
				login_pwd.setText(savedPassword);
			}
		}
		
		// 设置点击监听
		MyOnClickLietener myonclick = new MyOnClickLietener();
		login_btn.setOnClickListener(myonclick);
		rememeberpwd.setOnClickListener(myonclick);
		weixinImageView.setOnClickListener(myonclick);
		qqImageView.setOnClickListener(myonclick);
		weiboImageView.setOnClickListener(myonclick);
		register.setOnClickListener(myonclick);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mSsoHandler is null until weibologin has run, so results arriving before any Weibo login
		// are ignored; without this forwarding the SSO result would never reach AuthListener.
		if(mSsoHandler != null){
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);   //调用授权后的回调函数
		}
	}
	
	public void weibologin(){
		// Each call builds a new AuthInfo and SsoHandler, replacing any handler from an earlier
		// attempt.
		mAuthInfo = new AuthInfo(this, WEIBO_APPID, REDIRECT_URL, null);    //初始化微博对象
		mSsoHandler = new SsoHandler(this, mAuthInfo);  //初始化进行登陆的对象
		mSsoHandler.authorize(new AuthListener()); //调用登陆方法
	}
	
	public void qqLogin(){
		IUiListener listnener = new IUiListener() {
			
			@Override
			public void onError(UiError error) {
				
			}
			
			@Override
			public void onComplete(Object result) {
				JSONObject jsonObject = (JSONObject) result;
				try {
					// The openid is stored before getUserInfo runs because that method's success
					// handler reads it back through DataUtil.getQQOpenId.
					String openID = jsonObject.getString("openid");
					DataUtil.saveQQOpenId(getApplicationContext(), openID); // 存储openId
					getUserInfo();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onCancel() {
				
			}
		};
		// A new Tencent instance is created on each call; login starts only when there is no valid
		// session, otherwise this method does nothing more.
		mTencent = Tencent.createInstance(APPID, getApplicationContext());
		if(!mTencent.isSessionValid()){	
			mTencent.login(this, "all", listnener);
		}
		
	}
	
	// 得到用户信息，主要是头像和用户名信息
	public void getUserInfo(){
		String graphPath = "https://openmobile.qq.com/";
		// Depends on mTencent having been set by qqLogin, so it must only be called from the QQ
		// login completion path.
		mTencent.requestAsync(graphPath, null, "GET", new IRequestListener() {
			
			@Override
			public void onUnknowException(Exception e) {
				
			}
			
			@Override
			public void onSocketTimeoutException(SocketTimeoutException e) {
				
			}
			
			@Override
			public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e) {
				
			}
			
			@Override
			public void onMalformedURLException(MalformedURLException e) {
				
			}
			
			@Override
			public void onJSONException(JSONException e) {
				
			}
			
			@Override
			public void onIOException(IOException e) {
				
			}
			
			@Override
			public void onHttpStatusException(HttpUtils.HttpStatusException e) {
				
			}
			
			@Override
			public void onConnectTimeoutException(ConnectTimeoutException e) {
				
			}
			
			@Override
			public void onComplete(JSONObject response) {
				try {
					// Avatar URL and nickname are saved first so they are in place before the
					// server login finishes and the activity closes.
					DataUtil.saveHeadUrl(getApplicationContext(), response.getString("figureurl_qq_1"));
					DataUtil.saveUserName(getApplicationContext(), response.getString("nickname"));
					
					login("qq", DataUtil.getQQOpenId(getApplicationContext()));
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		}, null);
	}
	
	
	// 用第三方平台的 provider 和 provider_uid 登录
	private void login(String provider, String provider_uid){
		// provider is "qq" or "weibo" from the callers here, paired with that platform's user id.
		RequestManager.getInstance().loginFromThird(provider, provider_uid, new RequestManager.CallBack(){
			@Override
			public void success(JSONObject response) {
				try {
					// Only status 200 counts as success; any other status shows the
					// invalid-credentials toast, and a response missing "status", "data" or
					// "user_token" ends in the catch with only a stack trace.
					if(response.getInt("status") == HttpURLConnection.HTTP_OK){
						String token = response.getJSONObject("data").getString("user_token");
						DataUtil.saveToken(getApplicationContext(), token);
						// 通过 token 来获取采集列表
						getCollectionList();
						// The token is saved before getCollectionList is called, then the login
						// screen is closed.
						finish();
					} else {
						Toast.makeText(LoginActivity.this, "无效的用户名或密码", Toast.LENGTH_LONG).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error(VolleyError error) {
				
			}
		});
	}
	
	class AuthListener implements WeiboAuthListener {   

        @Override
        public void onComplete(Bundle values) {
                // Parses the returned bundle into a token; when the session is valid, the uid is
                // parsed as a long and UsersAPI.show fetches the profile, whose result goes to
                // mListener.
                mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                if (mAccessToken.isSessionValid()) {
                    String token = values.getString("access_token");
                    mUsersAPI = new UsersAPI(LoginActivity.this, WEIBO_APPID, mAccessToken);
                    long uid = Long.parseLong(mAccessToken.getUid());
                    mUsersAPI.show(uid, mListener);
                } else {
                    String code = values.getString("code");
                    
                }
        }

        @Override
        public void onCancel() {
               
        }


        @Override
        public void onWeiboException(WeiboException e) {
               
        }

}
	
		/**
		 * Initialized with the activity; it reads mAccessToken, which AuthListener sets before the
		 * profile request that leads here.
		 */
		private RequestListener mListener = new RequestListener() {
		
			@Override
			public void onComplete(String response) {
				// An empty response is ignored; a response that User.parse cannot turn into a user
				// is shown raw in a toast.
				if (!TextUtils.isEmpty(response)) {
                    User user = User.parse(response);
                    if (user != null) {
                    	DataUtil.saveHeadUrl(getApplicationContext(), user.avatar_hd);
                    	DataUtil.saveUserName(getApplicationContext(), user.name);
                    	login("weibo", mAccessToken.getUid());
                    } else {
                    	Toast.makeText(LoginActivity.this, response, Toast.LENGTH_LONG).show();
                    }
                }
			}
			
			@Override
			public void onWeiboException(WeiboException e) {
				// The exception message is parsed into ErrorInfo and its text is shown to the
				// user.
				ErrorInfo info = ErrorInfo.parse(e.getMessage());
                Toast.makeText(LoginActivity.this, info.toString(), Toast.LENGTH_LONG).show();    
	
			}

};

	private class MyOnClickLietener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mId = v.getId();
			switch (mId) {
			case R.id.login_btn:
				// Inputs are trimmed, so whitespace-only entries count as empty and the break
				// leaves the switch without sending a request.
				username = login_username.getText().toString().trim();
				password = login_pwd.getText().toString().trim();
				if(TextUtils.isEmpty(username)){
					Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_LONG).show();
					break;
				}
				if(TextUtils.isEmpty(password)){
					Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
					break;
				}
				
				RequestManager.getInstance().loginRequest(username, password, Model.LOGIN_URL, new RequestManager.CallBack(){
					@Override
					public void success(JSONObject response) {
						super.success(response);
						System.out.println(response.toString());
						try {
							if(response.getInt("status") == HttpURLConnection.HTTP_OK){
								String token = response.getJSONObject("data").getString("user_token");
								
								// The password is written to preferences only if remember is on at
								// the moment the login succeeds, not when the toggle is clicked.
								DataUtil.saveUserName(getApplicationContext(), username);
								DataUtil.saveToken(getApplicationContext(), token);
								if (flag == 1) { // 记住密码
									getApplicationContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("password", password).commit();
								}
								
								// 通过 token 来获取采集列表
								getCollectionList();
								finish();
							} else {
								Toast.makeText(LoginActivity.this, "无效的用户名或密码", Toast.LENGTH_LONG).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void error(VolleyError error) {
						// Network-level failures show Volley's error message.
						Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
					}
					
				});
				break;
			case R.id.rememeberpwd:
				// Flips between 0 and 1, swaps the icon, then commits the new value right away so
				// initView restores the same state on the next launch.
				if (flag == 0) {
					rememeberpwd.setImageResource(R.drawable.login_radio_on);
					flag = 1;
				} else if (flag == 1) {
					rememeberpwd.setImageResource(R.drawable.login_radio);
					flag = 0;
				}
				SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putInt("rememberpwd", flag);
				edit.commit();
				break;
			case R.id.register:
				// Opens registration and closes this screen, so going back from registration does
				// not return here.
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.weixin:
				// 检测是否安装微信
				if(!AppController.getInstance().isWeiXinInstalled()){
					Toast.makeText(getApplicationContext(), "您还没有安装微信，无法使用此功能", Toast.LENGTH_SHORT).show();
					break;
				}
				AppController.getInstance().getWXRequestCode();
				break;
			case R.id.qq:
				qqLogin();
				break;
			case R.id.weibo:
				weibologin();
				break;
			default:
				break;
			}

		}

	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits the whole app through AppManager; returning true for every key means all key
		// presses are consumed here and none reach the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			AppManager.getAppManager().AppExit();
		}
		
		return true;
	}

}
