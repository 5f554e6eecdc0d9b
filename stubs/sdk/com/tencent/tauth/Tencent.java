package com.tencent.tauth;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK's Tencent class: sign-in with QQ is a service that is not
 * rebuilt here. login answers "cancelled" until a test calls signInAs; then login completes
 * with that openid and requestAsync answers with that nickname and avatar URL.
 * Listeners are called at once, on the caller's thread.
 */
public class Tencent {

	private static String sOpenId;
	private static String sNickname;
	private static String sAvatarUrl;

	private boolean mSessionValid;

	/** For tests: the QQ account the next login signs in as (a null openid: login is cancelled again). */
	public static void signInAs(String openid, String nickname, String avatarUrl) {
		sOpenId = openid;
		sNickname = nickname;
		sAvatarUrl = avatarUrl;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return mSessionValid;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		if (sOpenId == null) {
			listener.onCancel();
			return 0;
		}
		try {
			JSONObject result = new JSONObject();
			result.put("ret", 0);
			result.put("openid", sOpenId);
			result.put("access_token", "qq-" + sOpenId);
			result.put("expires_in", 7776000);
			mSessionValid = true;
			listener.onComplete(result);
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), null));
		}
		return 0;
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			IRequestListener listener, Object state) {
		if (!mSessionValid) {
			listener.onUnknowException(new Exception("not signed in"));
			return;
		}
		try {
			JSONObject response = new JSONObject();
			response.put("ret", 0);
			response.put("nickname", sNickname);
			response.put("figureurl_qq_1", sAvatarUrl);
			listener.onComplete(response);
		} catch (JSONException e) {
			listener.onJSONException(e);
		}
	}
}
