package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the Weibo SDK's Oauth2AccessToken: the uid and token of a Weibo sign-in,
 * read from the Bundle that WeiboAuthListener.onComplete gets.
 */
public class Oauth2AccessToken {
	private String mUid = "";
	private String mAccessToken = "";

	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (bundle != null) {
			token.mUid = bundle.getString("uid", "");
			token.mAccessToken = bundle.getString("access_token", "");
		}
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken);
	}

	public String getUid() {
		return mUid;
	}
}
