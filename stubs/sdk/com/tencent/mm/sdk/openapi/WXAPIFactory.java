package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory: sign-in with WeChat is a service that is not
 * rebuilt here. WeChat counts as not installed until a test calls signInAs. Then sendReq of a
 * SendAuth.Req starts the app's <package>.wxapi.WXEntryActivity, as WeChat does, and
 * handleIntent of that activity's Intent hands the handler a SendAuth.Resp with errCode 0 and
 * the test's auth code (at once, on the caller's thread).
 */
public class WXAPIFactory {

	private static final String EXTRA_CODE = "wx_auth_code";
	private static final String EXTRA_STATE = "wx_auth_state";

	private static String sCode;

	/** For tests: WeChat is installed and signs in with this auth code (null: not installed again). */
	public static void signInAs(String code) {
		sCode = code;
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			public boolean registerApp(String id) {
				return sCode != null;
			}

			public boolean isWXAppInstalled() {
				return sCode != null;
			}

			public boolean sendReq(BaseReq req) {
				if (sCode == null || !(req instanceof SendAuth.Req)) {
					return false;
				}
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_CODE, sCode);
				intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = 0;
				resp.code = intent.getStringExtra(EXTRA_CODE);
				resp.state = intent.getStringExtra(EXTRA_STATE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
