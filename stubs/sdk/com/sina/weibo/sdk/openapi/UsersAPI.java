package com.sina.weibo.sdk.openapi;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Stand-in for the Weibo SDK's UsersAPI: show answers the profile of the account a test signed
 * in with SsoHandler.signInAs (at once, on the caller's thread), or a Weibo error otherwise.
 */
public class UsersAPI {
	private Oauth2AccessToken mAccessToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	public void show(long uid, RequestListener listener) {
		String[] account = SsoHandler.account();
		if (account == null || !String.valueOf(uid).equals(account[0]) || !mAccessToken.isSessionValid()) {
			listener.onWeiboException(new WeiboException(
					"{\"error\":\"expired_token\",\"error_code\":21327,\"request\":\"/2/users/show.json\"}"));
			return;
		}
		try {
			JSONObject user = new JSONObject();
			user.put("id", uid);
			user.put("idstr", account[0]);
			user.put("name", account[2]);
			user.put("avatar_hd", account[3]);
			listener.onComplete(user.toString());
		} catch (JSONException e) {
			listener.onWeiboException(new WeiboException(e.getMessage()));
		}
	}
}
