/*
 * Handles the WeChat SDK's sign-in response and turns it into an app login through a chain of
 * three asynchronous RequestManager calls. First, the returned auth code is exchanged for an
 * access token and openid. Next, that token is used to fetch the WeChat profile. Last, the
 * profile's unionid is sent to the app server, and the user token it returns is stored along with
 * the nickname. The activity closes after a successful login or when authorization fails; if any
 * step errors, it stays open.
 */
package com.zenvinor.activity.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.zenvinor.activity.AppController;
import com.zenvinor.model.Model;
import com.zenvinor.net.RequestManager;
import com.zenvinor.utils.DataUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private static final String TAG="WXEntryActivity";
    private static final int ERR_OK=0;
    private static final int ERR_CODE=40029;
    private static final int ERR_AUTH_DENIED=-4;
    private static final int ERR_USER_CANCEL=-2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with AppController as both the context and the event handler, so
		// that SDK results can reach onResp below.
		AppController.getInstance().registerWXCallBack(this, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println(resp.errCode);
		// Assumes every response delivered here is a SendAuth.Resp; any other subtype would throw
		// ClassCastException before the switch runs.
		SendAuth.Resp re=(SendAuth.Resp)resp;
		switch (resp.errCode) {
		 case ERR_OK:
			 RequestManager.getInstance().getWXRequestToken(re.code, new RequestManager.CallBack(){

				@Override
				public void success(JSONObject obj) {
					super.success(obj);
					try {
						// getString throws JSONException if a key is absent; the catch below then
						// ends the chain and the activity stays open.
						String access_token=obj.getString("access_token");
						String openid=obj.getString("openid");
						RequestManager.getInstance().getWXUserInfo(access_token, openid, new WXUserInfoCallBack());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void error(VolleyError error) {
					
				}});
			break;
		 // Any non-zero code, including ERR_USER_CANCEL (-2) and ERR_AUTH_DENIED (-4), closes the
		 // activity without calling the server.
		 default: // 取消或拒绝授权
			 finish();
			 break;
		}
	}

	  /**
	   * Second step of the chain: reads the profile and logs in to the app server with the unionid
	   * under the provider name "weixin".
	   */
	  private final class WXUserInfoCallBack extends RequestManager.CallBack{

		@Override
		public void success(JSONObject obj) {
			super.success(obj);
			try {
				String third_id=obj.getString("unionid");
				// Declared final so that the nested login callback can store it once the server
				// accepts the login.
				final String name=obj.getString("nickname");
				obj.getString("headimgurl");
				RequestManager.getInstance().loginFromThird("weixin", third_id, new RequestManager.CallBack(){
					@Override
					public void success(JSONObject obj) {
						super.success(obj);
						try {
							// The token is saved and the activity closed only when the status
							// equals Model.STATUS (200); any other status leaves the activity
							// open.
							if(obj.getInt("status")==Model.STATUS){
								JSONObject data=obj.getJSONObject("data");
								String token=data.getString("user_token");
								DataUtil.saveToken(getApplicationContext(), token);
								DataUtil.saveUserName(getApplicationContext(),name);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void error(VolleyError error) {
					}});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error(VolleyError error) {
			
		}} 
}
