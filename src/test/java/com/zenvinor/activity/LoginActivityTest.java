/*
 * Tests of LoginActivity: password login from the Account tab, the remember-password flag kept in
 * the "userinfo" shared preferences, registration through RegisterActivity, and QQ, Weibo and
 * WeChat sign-ins. Each SDK class takes the identity it will report through a static signInAs
 * call, and @After clears all three. Where a test checks the stored token, userOfStoredToken asks
 * /api/1/user/info for the username that token resolves to. start checks an intent's target class
 * before building that activity, so each navigation step is verified.
 */
package com.zenvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zenvinor.activity.wxapi.WXEntryActivity;
import com.zenvinor.utils.DataUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

	@After
	public void signOutOfStandIns() {
		Tencent.signInAs(null, null, null);
		WXAPIFactory.signInAs(null);
		SsoHandler.signInAs(null, null, null, null);
	}

	@Test
	public void loginFromAccountTabAvatarStoresTokenAndTabShowsName() throws Exception {
		ActivityController<FrameActivity2> frame = Robolectric.buildActivity(FrameActivity2.class).setup();
		FrameActivity2 main = frame.get();
		main.findViewById(R.id.MyBottemAccountBtn).performClick();
		main.findViewById(R.id.accout_top_touxiang).performClick();
		// The avatar tap of a logged-out user must start LoginActivity; start asserts this before
		// building it.
		LoginActivity login = start(shadowOf(main).getNextStartedActivity(), LoginActivity.class);

		fill(login, "account", "wrong");
		login.findViewById(R.id.login_btn).performClick();
		// A wrong password only shows the toast: the screen stays open and nothing is stored.
		waitUntil(() -> "无效的用户名或密码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(DataUtil.islogin(context()));

		fill(login, "account", "account123");
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(login::isFinishing);
		assertEquals("account", DataUtil.getUserName(context()));
		// Both the locally saved name and the user that the server resolves from the saved token
		// must be "account".
		assertEquals("account", userOfStoredToken());

		// Pausing and resuming the frame refreshes the Account tab so that it shows the new name.
		frame.pause().resume();
		assertTrue(texts(main).contains("account"));
	}

	@Test
	public void rememberPasswordIsKeptAndPrefillsLoginAfterLogOut() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ImageView toggle = (ImageView) login.findViewById(R.id.rememeberpwd);
		toggle.performClick();
		assertEquals(R.drawable.login_radio_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		// The flag is written at toggle time. Reading it with a default of 0 proves that 1 was
		// actually stored.
		assertEquals(1, userinfo().getInt("rememberpwd", 0));
		fill(login, "account", "account123");
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(login::isFinishing);
		// After a remembered login the password itself is kept in the same preferences.
		assertEquals("account123", userinfo().getString("password", ""));

		// log out from the Account tab: it opens the login screen with both fields filled in
		FrameActivity2 main = Robolectric.buildActivity(FrameActivity2.class).setup().get();
		main.findViewById(R.id.MyBottemAccountBtn).performClick();
		main.findViewById(R.id.login_out).performClick();
		LoginActivity next = start(shadowOf(main).getNextStartedActivity(), LoginActivity.class);
		assertEquals("account", ((EditText) next.findViewById(R.id.login_username)).getText().toString());
		assertEquals("account123", ((EditText) next.findViewById(R.id.login_pwd)).getText().toString());

		ImageView nextToggle = (ImageView) next.findViewById(R.id.rememeberpwd);
		assertEquals(R.drawable.login_radio_on, shadowOf(nextToggle.getDrawable()).getCreatedFromResId());
		nextToggle.performClick();
		assertEquals(R.drawable.login_radio, shadowOf(nextToggle.getDrawable()).getCreatedFromResId());
		// This read uses a default of 1, so getting 0 proves the toggle wrote 0 rather than
		// leaving the key missing.
		assertEquals(0, userinfo().getInt("rememberpwd", 1));
	}

	@Test
	public void registerFromLoginCreatesAccountThatLogsInAndRefusesEmptyField() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		RegisterActivity register = start(shadowOf(login).getNextStartedActivity(), RegisterActivity.class);

		((EditText) register.findViewById(R.id.pas)).setText("reg_pw500");
		((EditText) register.findViewById(R.id.email)).setText("reg500@example.com");
		((EditText) register.findViewById(R.id.mobile)).setText("13800000500");
		((RadioButton) register.findViewById(R.id.femail)).setChecked(true);
		// Every field except the account is filled, so the first press must stop at the
		// empty-username toast.
		register.findViewById(R.id.yz_register).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());

		((EditText) register.findViewById(R.id.account)).setText("reg500");
		register.findViewById(R.id.yz_register).performClick();
		waitUntil(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The stored token is looked up on the server. Gender "f" comes from the femail radio
		// button checked above.
		JSONObject info = get("/api/1/user/info?user_token=" + DataUtil.getUserToken(context())).getJSONObject("data");
		assertEquals("reg500", info.getString("username"));
		assertEquals("f", info.getString("gender"));
		assertEquals("reg500@example.com", info.getString("email"));
		// Logging in with the newly registered credentials must return status 200.
		assertEquals(200, get("/api/1/user/login?username=reg500&password=reg_pw500").getInt("status"));
	}

	@Test
	public void qqWeiboAndWeChatSignInsEndInExternalLoginWithStoredToken() throws Exception {
		Tencent.signInAs("openid501", "QQ小明", "http://example.com/qq.png");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.qq).performClick();
		waitUntil(login::isFinishing);
		// The QQ sign-in yields a server user named "qq_" plus the openid, while the display name
		// comes from the QQ profile.
		assertEquals("qq_openid501", userOfStoredToken());
		assertEquals("QQ小明", DataUtil.getUserName(context()));

		SsoHandler.signInAs("502502", "wb-token", "微博小红", "http://example.com/wb.png");
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.weibo).performClick();
		waitUntil(login::isFinishing);
		// Weibo follows the same pattern, with the user name built as "weibo_" plus the uid given
		// to signInAs.
		assertEquals("weibo_502502", userOfStoredToken());
		assertEquals("微博小红", DataUtil.getUserName(context()));

		WXAPIFactory.signInAs("openid503");
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.weixin).performClick();
		// WeChat login ends in WXEntryActivity, which is started from the application context. The
		// next intent is therefore taken from the application's shadow, not from the login
		// activity's.
		WXEntryActivity wx = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(),
				WXEntryActivity.class);
		waitUntil(wx::isFinishing);
		assertEquals("weixin_openid503", userOfStoredToken());
		assertEquals("微信用户", DataUtil.getUserName(context()));
	}

	@Test
	public void signInsWithoutAccountShowCancelOrMissingWeChat() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.qq).performClick();
		login.findViewById(R.id.weibo).performClick();
		login.findViewById(R.id.weixin).performClick();
		// With no identities set, QQ and Weibo change nothing visible, and WeChat leaves the
		// missing-app toast as the latest one.
		assertEquals("您还没有安装微信，无法使用此功能", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertFalse(DataUtil.islogin(context()));
	}

	private static <T extends Activity> T start(Intent intent, Class<T> type) {
		// Fails fast when the intent targets another activity, before any building happens.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void fill(LoginActivity login, String username, String password) {
		((EditText) login.findViewById(R.id.login_username)).setText(username);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
	}

	private static SharedPreferences userinfo() {
		return context().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/**
	 * Resolves the saved token to a username on the server, which checks that the token belongs to
	 * the expected account.
	 */
	private static String userOfStoredToken() throws Exception {
		return get("/api/1/user/info?user_token=" + DataUtil.getUserToken(context())).getJSONObject("data")
				.getString("username");
	}
}
