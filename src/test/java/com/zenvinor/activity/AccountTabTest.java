package com.zenvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.zenvinor.utils.DataUtil;
import com.zenvinor.utils.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Account tab's screens, each started from FrameActivity2's Account tab. */
public class AccountTabTest extends AppTestBase {

	/** Registers a fresh account_ user on the server and stores its login as the app does. */
	private static String newUser(String tag, String more) throws Exception {
		String name = "account_" + tag + System.nanoTime();
		String token = get("/api/1/user/register?username=" + name + "&password=old123" + more)
				.getJSONObject("data").getString("user_token");
		DataUtil.saveToken(context(), token);
		DataUtil.saveUserName(context(), name);
		return token;
	}

	/** Opens the tab host, clicks the view on the Account tab and starts the screen it asks for. */
	private static <T extends Activity> T openFromTab(int id, Class<T> expected) {
		FrameActivity2 frame = Robolectric.buildActivity(FrameActivity2.class).setup().get();
		frame.findViewById(id).performClick();
		Intent intent = shadowOf(frame).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void profileShowsServerDataSavesGenderChangesPasswordAndLogsOut() throws Exception {
		final String token = newUser("p", "&email=p@example.com&gender=f&birthday=631195200");
		final PersonalActivity personal = openFromTab(R.id.accout_top_touxiang, PersonalActivity.class);
		waitUntil(() -> text(personal, R.id.person_account).length() > 0);
		assertEquals(DataUtil.getUserName(context()), text(personal, R.id.person_name));
		assertEquals("p@example.com", text(personal, R.id.person_account));
		assertEquals("1990-01-01", text(personal, R.id.birthday));
		assertEquals("女", text(personal, R.id.sex));

		personal.findViewById(R.id.select_sex).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("男", text(personal, R.id.sex));
		waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("m", get("/api/1/user/info?user_token=" + token).getJSONObject("data").getString("gender"));

		personal.findViewById(R.id.upd_pwd).performClick();
		UpdPwdActivity upd = next(personal, UpdPwdActivity.class);
		((EditText) upd.findViewById(R.id.pwd_old)).setText("old123");
		((EditText) upd.findViewById(R.id.pwd_new)).setText("new456");
		((EditText) upd.findViewById(R.id.pwd_once_new)).setText("new456");
		upd.findViewById(R.id.sub_upd_pwd).performClick();
		waitUntil(upd::isFinishing);
		String name = DataUtil.getUserName(context());
		assertEquals(200, get("/api/1/user/login?username=" + name + "&password=new456").getInt("status"));
		assertEquals(1101, get("/api/1/user/login?username=" + name + "&password=old123").getInt("status"));

		personal.findViewById(R.id.person_login_out).performClick();
		assertFalse(DataUtil.islogin(context()));
		assertTrue(personal.isFinishing());
	}

	@Test
	public void changePasswordRefusesMismatchAndSendsNothing() throws Exception {
		newUser("m", "");
		UpdPwdActivity upd = Robolectric.buildActivity(UpdPwdActivity.class).setup().get();
		upd.findViewById(R.id.sub_upd_pwd).performClick();
		assertEquals("请输入原始密码", ShadowToast.getTextOfLatestToast());
		((EditText) upd.findViewById(R.id.pwd_old)).setText("old123");
		((EditText) upd.findViewById(R.id.pwd_new)).setText("a1");
		((EditText) upd.findViewById(R.id.pwd_once_new)).setText("a2");
		upd.findViewById(R.id.sub_upd_pwd).performClick();
		assertEquals("新密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(upd.isFinishing());
		((EditText) upd.findViewById(R.id.pwd_old)).setText("wrong");
		((EditText) upd.findViewById(R.id.pwd_once_new)).setText("a1");
		upd.findViewById(R.id.sub_upd_pwd).performClick();
		waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(upd.isFinishing());
		String name = DataUtil.getUserName(context());
		assertEquals(200, get("/api/1/user/login?username=" + name + "&password=old123").getInt("status"));
	}

	@Test
	public void messagesListsNotifications() throws Exception {
		login("demo");
		MessageActivity messages = openFromTab(R.id.accout_message, MessageActivity.class);
		ListAdapter adapter = ((ListView) messages.findViewById(R.id.list_message)).getAdapter();
		assertEquals(1, adapter.getCount());
		ListView list = (ListView) messages.findViewById(R.id.list_message);
		assertTrue(texts(adapter.getView(0, null, list)).contains("欢迎使用"));
	}

	@Test
	public void messagesLoggedOutShowsNoData() {
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		LinearLayout ctv = (LinearLayout) messages.findViewById(R.id.message_ctv);
		assertEquals(2, ctv.getChildCount());
		assertNull(((ListView) messages.findViewById(R.id.list_message)).getAdapter());
		assertEquals(messages.getString(R.string.not_find_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouritesListOpenAndDeleteChosen() throws Exception {
		final String token = newUser("f", "");
		get("/api/1/content/mark?node_id=1&user_token=" + token);
		get("/api/1/content/mark?node_id=2&user_token=" + token);
		final FavorateActivity fav = openFromTab(R.id.accout_favorate, FavorateActivity.class);
		final ListView list = (ListView) fav.findViewById(R.id.favorate_listview);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("广州非遗展演周开幕"));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(fav).getNextStartedActivity();
		assertEquals(NewsContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("node_id", 0));

		fav.findViewById(R.id.edit).performClick();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		fav.findViewById(R.id.delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		waitUntil(() -> get("/api/1/user/nodes?user_token=" + token).getJSONArray("data").length() == 1);
		assertEquals(2, get("/api/1/user/nodes?user_token=" + token).getJSONArray("data").getJSONObject(0).getInt("node_id"));

		fav.findViewById(R.id.all).performClick();
		fav.findViewById(R.id.delete).performClick();
		assertEquals(0, list.getAdapter().getCount());
		waitUntil(() -> get("/api/1/user/nodes?user_token=" + token).getJSONArray("data").length() == 0);

		// a favourite removed elsewhere leaves the list at the next load
		get("/api/1/content/mark?node_id=1&user_token=" + token);
		final ListView again = (ListView) Robolectric.buildActivity(FavorateActivity.class).setup().get().findViewById(R.id.favorate_listview);
		waitUntil(() -> again.getAdapter().getCount() == 1);
		get("/api/1/content/unmark?node_id=1&user_token=" + token);
		ListView last = (ListView) Robolectric.buildActivity(FavorateActivity.class).setup().get().findViewById(R.id.favorate_listview);
		waitForRequests();
		assertEquals(0, last.getAdapter().getCount());
	}

	@Test
	public void settingsShowStorageAndClearBothCachesSwitchStorage() throws Exception {
		login("demo");
		FileOutputStream out = new FileOutputStream(new File(context().getCacheDir(), "img.cache"));
		out.write(new byte[2048]);
		out.close();
		File offline = new File(DataUtil.getStoragePath(context()));
		offline.mkdirs();
		out = new FileOutputStream(new File(offline, "101.zip"));
		out.write(new byte[3000]);
		out.close();
		final FrameActivity2 frame = Robolectric.buildActivity(FrameActivity2.class).setup().get();
		waitUntil(() -> texts(frame).contains("广州"));
		// The Find tab's requests (Volley caches each answer there) end before the cache is measured.
		AppController.getInstance().getRequestQueue().stop();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher) {
				thread.join(10000);
			}
		}
		long cached = StorageUtil.getSize(context().getCacheDir());
		frame.findViewById(R.id.accout_setting).performClick();
		ActivityController<MySettingActivity> controller = Robolectric.buildActivity(MySettingActivity.class,
				shadowOf(frame).getNextStartedActivity()).setup();
		MySettingActivity settings = controller.get();
		assertEquals("存储卡1", text(settings, R.id.storage_location));
		assertEquals("清除缓存（" + StorageUtil.getFormatSize(cached) + "）", text(settings, R.id.clean1));
		assertEquals("清除离线下载缓存（2.93KB）", text(settings, R.id.clean2));

		settings.findViewById(R.id.clean1).performClick();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("清除缓存（0B）", text(settings, R.id.clean1));
		assertEquals(0, StorageUtil.getSize(context().getCacheDir()));
		assertEquals("清除离线下载缓存（2.93KB）", text(settings, R.id.clean2));
		settings.findViewById(R.id.clean2).performClick();
		assertEquals("清除离线下载缓存（0B）", text(settings, R.id.clean2));
		assertEquals(0, offline.list().length);

		settings.findViewById(R.id.setting_extrnal).performClick();
		ExtrnalActivity external = next(settings, ExtrnalActivity.class);
		external.findViewById(R.id.extrnal_btn2).performClick();
		assertTrue(external.isFinishing());
		controller.pause().resume();
		assertEquals("存储卡2", text(settings, R.id.storage_location));
		settings.findViewById(R.id.setting_extrnal).performClick();
		next(settings, ExtrnalActivity.class).findViewById(R.id.extrnal_btn1).performClick();
		controller.pause().resume();
		assertEquals("存储卡1", text(settings, R.id.storage_location));

		settings.findViewById(R.id.accout_bangding).performClick();
		BangAccountActivity bang = next(settings, BangAccountActivity.class);
		bang.findViewById(R.id.bang_back).performClick();
		assertTrue(bang.isFinishing());
		settings.findViewById(R.id.setting_about).performClick();
		AboutActivity about = next(settings, AboutActivity.class);
		about.findViewById(R.id.about_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void scanDecodesQrCodeInPreviewFrame() throws Exception {
		MipcaActivityCapture scan = openFromTab(R.id.accout_saoyisao, MipcaActivityCapture.class);
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(camera).invokePreviewCallback(frame);
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		shadowOf(camera).invokePreviewCallback(nv21("http://example.com/issue/550", size.width, size.height));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("http://example.com/issue/550", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void logoutFromTabClearsLoginAndOpensLogin() throws Exception {
		login("demo");
		ActivityController<FrameActivity2> controller = Robolectric.buildActivity(FrameActivity2.class).setup();
		FrameActivity2 frame = controller.get();
		final TextView name = (TextView) ((View) frame.findViewById(R.id.login_out).getParent()).findViewById(R.id.user_name);
		assertEquals("demo", name.getText().toString());
		frame.findViewById(R.id.login_out).performClick();
		assertFalse(DataUtil.islogin(context()));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
		controller.pause().resume();
		waitUntil(() -> "请先登录".equals(name.getText().toString()));
	}
}
