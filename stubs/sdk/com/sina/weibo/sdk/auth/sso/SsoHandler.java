package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Weibo SDK's SsoHandler: sign-in with Weibo is a service that is not rebuilt
 * here. authorize answers "cancelled" until a test calls signInAs; then it completes with that
 * uid and token, and UsersAPI.show answers with that name and avatar URL.
 * Listeners are called at once, on the caller's thread.
 */
public class SsoHandler {

	private static String[] sAccount;

	/** For tests: the Weibo account the next authorize signs in as (a null uid: cancelled again). */
	public static void signInAs(String uid, String token, String name, String avatarHd) {
		sAccount = uid == null ? null : new String[] { uid, token, name, avatarHd };
	}

	/** The signed-in account {uid, token, name, avatarHd}, or null; read by the stand-in UsersAPI. */
	public static String[] account() {
		return sAccount;
	}

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		if (sAccount == null) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("uid", sAccount[0]);
		values.putString("access_token", sAccount[1]);
		listener.onComplete(values);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
