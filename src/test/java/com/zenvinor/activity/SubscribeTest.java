/*
 * Robolectric tests that walk the subscription screens against the local test server: the
 * Subscribe tab of FrameActivity2, the subscription centre, a category's seed list and a seed's
 * article list. Each step clicks a real view, takes the started Intent with next() and builds the
 * next activity from that Intent, so the extras are checked as the app passes them. Asynchronous
 * loads are polled with waitUntil. Server-side effects are checked through seeds(), which reads
 * the account's subscriptions back over HTTP. Tests that change subscriptions register an account
 * under a name of their own, so one test's seeds do not appear in another's grid.
 */
package com.zenvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenvinor.db.DBManager;
import com.zenvinor.model.Model;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class SubscribeTest extends AppTestBase {

	@Test
	public void loggedOutTabShowsTipsAndLinkOpensLogin() {
		FrameActivity2 frame = openSubscribeTab();
		View login = tabRoot(frame).findViewById(R.id.login);
		assertTrue(texts(tabRoot(frame)).contains("登录后可以查看你的订阅"));
		assertEquals(View.INVISIBLE, frame.findViewById(R.id.subscribe_grid_view).getVisibility());
		login.performClick();
		// next() takes the Intent the click started; LoginActivity itself is never created.
		assertEquals(LoginActivity.class.getName(), next(frame).getComponent().getClassName());
	}

	@Test
	public void loggedInGridShowsSeedsAndLastTileOpensCentre() throws Exception {
		login("subscriber");
		FrameActivity2 frame = openSubscribeTab();
		final AbsListView grid = (AbsListView) frame.findViewById(R.id.subscribe_grid_view);
		// Waits for the seed label and for the first tile's logo to be the server's 64 px picture;
		// each poll of loaded() also moves the looper clock on by 100 ms.
		waitUntil(() -> texts(grid).contains("要闻速览") && loaded((ImageView) grid.getChildAt(0).findViewById(R.id.sub_logo)));
		assertTrue(texts(grid).contains("添加订阅"));
		// The add tile comes after one tile per seed, so count - 1 picks it whatever the number of
		// seeds.
		click(grid, grid.getAdapter().getCount() - 1);
		assertEquals(SubscribeCenterActivity.class.getName(), next(frame).getComponent().getClassName());

		// the app is left while the offline copy downloads: the answers find the fragment detached
		final ActivityController<FrameActivity2> left = Robolectric.buildActivity(FrameActivity2.class).setup();
		left.get().findViewById(R.id.MyBottemSubscribeBtn).performClick();
		// A count of 2 is this account's one seed plus the add tile; the other tests follow the
		// same rule, with n seeds giving n + 1 tiles.
		waitUntil(() -> ((AbsListView) left.get().findViewById(R.id.subscribe_grid_view)).getAdapter().getCount() == 2);
		waitForRequests();
		left.get().findViewById(R.id.download).performClick();
		// The activity is paused, stopped and destroyed right after the download click, before the
		// next waitForRequests.
		left.pause().stop().destroy();
		// No assertion follows: the test passes as long as handling the late answers does not
		// throw.
		waitForRequests();
	}

	@Test
	public void centreShowsBannerAndCategoriesUnderHeaders() throws Exception {
		login("subscriber");
		SubscribeCenterActivity centre = openCentre();
		assertEquals(2, ((Gallery) centre.findViewById(R.id.gallery)).getAdapter().getCount());
		ListView list = (ListView) centre.findViewById(R.id.sub_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		// Each group header is followed by its categories: 资讯 with 要闻 and 文化, then 报纸 with 日报 and
		// 晚报. These are the two groups of two that openCentre waits for.
		assertEquals("[资讯, 要闻, 文化, 报纸, 日报, 晚报]", rows.toString());
		// Position 0 is the 资讯 header, which the adapter reports as not enabled.
		assertFalse(list.getAdapter().isEnabled(0));
		Intent intent = openCategory(centre, "日报");
		// 31 is the cate_id the server data gives 日报, and it reaches the Intent as cate_id.
		assertEquals(31, intent.getIntExtra("cate_id", 0));
		assertEquals("日报", intent.getStringExtra("cate_name"));

		// left, the banner stops turning
		ActivityController<SubscribeCenterActivity> left = Robolectric.buildActivity(SubscribeCenterActivity.class).setup().destroy();
		// Runs whatever the lifecycle calls posted to the main looper before the wait.
		shadowOf(Looper.getMainLooper()).idle();
		// Thread.sleep passes real time, not the main looper's clock, so on the next line
		// hasMessages only checks the queue and runs nothing.
		Thread.sleep(2100);
		assertFalse(left.get().handler.hasMessages(291));
	}

	@Test
	public void detailSubscribesAndCancelsOnServer() throws Exception {
		// register ends with login, so the app is signed in as this account, and the returned
		// token serves seeds().
		final String token = register("sub_detail");
		SubscribeCenterActivity centre = openCentre();
		final SubscribeDetailActivity detail = Robolectric.buildActivity(SubscribeDetailActivity.class,
				openCategory(centre, "要闻")).setup().get();
		final ListView list = (ListView) detail.findViewById(R.id.detail_list);
		// The 要闻 category holds one seed; the wait also covers its picture arriving from the
		// server.
		waitUntil(() -> list.getChildCount() == 1 && loaded((ImageView) list.getChildAt(0).findViewById(R.id.sub_detail_pic)));
		final View row = list.getChildAt(0);
		// The category title, then the seed's label, its description and the subscribe button
		// text.
		assertEquals("[要闻, 要闻速览, 每日要闻，一览无余, 订阅]", texts(detail).toString());

		row.findViewById(R.id.subscibe).performClick();
		// Waits for both sides: seed 1 in the account's list on the server, and the row swapping
		// to its cancel control.
		waitUntil(() -> seeds(token).contains(1) && row.findViewById(R.id.un_subscibe).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row.findViewById(R.id.subscibe).getVisibility());

		// opened again, the row is marked from the user's subscriptions on the server
		final SubscribeDetailActivity again = Robolectric.buildActivity(SubscribeDetailActivity.class,
				detail.getIntent()).setup().get();
		final ListView list2 = (ListView) again.findViewById(R.id.detail_list);
		waitUntil(() -> list2.getChildCount() == 1 && list2.getChildAt(0).findViewById(R.id.un_subscibe).getVisibility() == View.VISIBLE);
		list2.getChildAt(0).findViewById(R.id.un_subscibe).performClick();
		// Cancelling removes seed 1 on the server and brings the subscribe control back on the
		// row.
		waitUntil(() -> !seeds(token).contains(1) && list2.getChildAt(0).findViewById(R.id.subscibe).getVisibility() == View.VISIBLE);
	}

	@Test
	public void readSubscriptionFromOwnGridShowsArticlesAndCancel() throws Exception {
		final String token = register("sub_read");
		get("/api/1/seeds/subscribe?user_token=" + token + "&seed_id=2");
		FrameActivity2 frame = openSubscribeTab();
		final AbsListView grid = (AbsListView) frame.findViewById(R.id.subscribe_grid_view);
		waitUntil(() -> grid.getAdapter().getCount() == 2);
		click(grid, 0);
		final SubscribeDetailItemActivity item = Robolectric.buildActivity(SubscribeDetailItemActivity.class, next(frame)).setup().get();
		final View add = item.findViewById(R.id.add), cancel = item.findViewById(R.id.cancel);
		// The account is already subscribed, so the item screen starts with cancel shown and add
		// hidden.
		assertEquals(View.VISIBLE, cancel.getVisibility());
		assertEquals(View.INVISIBLE, add.getVisibility());
		final ListView list = (ListView) item.findViewById(R.id.item_list);
		// Seed 2 has two articles; the wait also covers the seed's logo in the header.
		waitUntil(() -> list.getChildCount() == 2 && loaded((ImageView) item.findViewById(R.id.logo)));
		List<String> shown = texts(item);
		// The first text on the screen is the seed's name, above the article titles.
		assertEquals("文化周刊", shown.get(0));
		assertTrue(shown.contains("文化周刊：书法之美") && shown.contains("文化周刊：古琴入门"));

		// Clicking the first article starts NewsContentActivity; the test checks only that node_id
		// is positive, not which node it is.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent read = next(item);
		assertEquals(NewsContentActivity.class.getName(), read.getComponent().getClassName());
		assertTrue(read.getIntExtra("node_id", 0) > 0);

		cancel.performClick();
		// With seed 2 cancelled the account has no seeds left, so the check is for an empty list,
		// not just for a list without 2.
		waitUntil(() -> seeds(token).isEmpty() && add.getVisibility() == View.VISIBLE);
		add.performClick();
		// Adding again puts seed 2 back on the server and brings cancel back on screen.
		waitUntil(() -> seeds(token).contains(2) && cancel.getVisibility() == View.VISIBLE);
	}

	@Test
	public void offlineCopyIsStoredOnceAndListedWithoutNetwork() throws Exception {
		String token = register("sub_offline");
		get("/api/1/seeds/subscribe?user_token=" + token + "&seed_id=1");
		get("/api/1/seeds/subscribe?user_token=" + token + "&seed_id=3");
		FrameActivity2 frame = openSubscribeTab();
		final AbsListView grid = (AbsListView) frame.findViewById(R.id.subscribe_grid_view);
		waitUntil(() -> grid.getAdapter().getCount() == 3);
		View download = frame.findViewById(R.id.download);
		// The URL is pointed at a path the server answers with 404, so this first download fails.
		// The finally block puts the URL back even if the wait throws, for the second click and
		// for later tests.
		String nodes = Model.CONTENT_SUBSCRIBE_URL;
		Model.CONTENT_SUBSCRIBE_URL = SERVER + "/api/1/no-such-path";
		try {
			download.performClick();
			waitForRequests();
		} finally {
			Model.CONTENT_SUBSCRIBE_URL = nodes;
		}
		// After the failure the progress dialog is closed and a toast reports the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("缓存失败", ShadowToast.getTextOfLatestToast());
		download.performClick();
		// The second click uses the restored URL and succeeds.
		waitUntil(() -> "缓存成功".equals(ShadowToast.getTextOfLatestToast()));
		DBManager db = new DBManager(context());
		// Each seed's two articles are now in the local database.
		assertEquals(2, db.queryNews(1).size());
		assertEquals(2, db.queryNews(3).size());
		db.close();
		// A third click finds the copy already stored and toasts at once, so no wait is needed.
		download.performClick();
		assertEquals("已缓存", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and wifi are marked disconnected, so the app sees no network at all.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		// Position 1 is seed 3, whose stored articles are the 广州日报 items.
		click(grid, 1);
		// only created: no server answer is delivered, so the list holds what the database gave
		ActivityController<SubscribeDetailItemActivity> offline = Robolectric.buildActivity(SubscribeDetailItemActivity.class, next(frame)).create();
		ListView list = (ListView) offline.get().findViewById(R.id.item_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// get(0) of each row is its title.
			rows.add(texts(list.getAdapter().getView(i, null, list)).get(0));
		}
		// Exactly the two stored rows are shown.
		assertEquals(2, rows.size());
		assertTrue(rows.contains("广州日报：地铁新线开通") && rows.contains("广州日报：春季花市指南"));
	}

	@Test
	public void loggedOutSubscribeAsksToLogIn() {
		// This test never logs in; cate_id 2 is the 文化 category.
		Intent intent = new Intent(context(), SubscribeDetailActivity.class).putExtra("cate_id", 2).putExtra("cate_name", "文化");
		SubscribeDetailActivity detail = Robolectric.buildActivity(SubscribeDetailActivity.class, intent).setup().get();
		final ListView list = (ListView) detail.findViewById(R.id.detail_list);
		waitUntil(() -> list.getChildCount() == 1);
		list.getChildAt(0).findViewById(R.id.subscibe).performClick();
		assertLoginAsked(detail);

		// The screen for seed 2, opened straight from an Intent.
		intent = new Intent(context(), SubscribeDetailItemActivity.class).putExtra("seed_id", 2);
		SubscribeDetailItemActivity item = Robolectric.buildActivity(SubscribeDetailItemActivity.class, intent).setup().get();
		item.findViewById(R.id.add).performClick();
		assertLoginAsked(item);
	}

	@Test
	public void loggedInWithoutSeedsShowsAddTipsAndBothAddControlsOpenCentre() throws Exception {
		register("sub_empty");
		final FrameActivity2 frame = openSubscribeTab();
		// add_layout appears once the server answers with an empty list for the new account.
		waitUntil(() -> frame.findViewById(R.id.add_layout).getVisibility() == View.VISIBLE);
		assertTrue(texts(tabRoot(frame)).contains("还没有订阅，点我订阅"));
		// This is the latest dialog before the click. Finding the same one after it shows that
		// download opened no progress dialog when there are no seeds.
		Dialog shown = ShadowDialog.getLatestDialog();
		frame.findViewById(R.id.download).performClick();
		assertSame(shown, ShadowDialog.getLatestDialog());
		// Both the empty-state panel and the sub_add button lead to the centre.
		frame.findViewById(R.id.add_layout).performClick();
		assertEquals(SubscribeCenterActivity.class.getName(), next(frame).getComponent().getClassName());
		frame.findViewById(R.id.sub_add).performClick();
		assertEquals(SubscribeCenterActivity.class.getName(), next(frame).getComponent().getClassName());
	}

	// ------------------------------------------------------------------

	private static FrameActivity2 openSubscribeTab() {
		// setup runs create, start and resume; the idle lets the tab switch posted by the click
		// finish before views are looked up.
		FrameActivity2 frame = Robolectric.buildActivity(FrameActivity2.class).setup().get();
		frame.findViewById(R.id.MyBottemSubscribeBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return frame;
	}

	/** The Subscribe tab's own view (the grid's layout root). */
	private static View tabRoot(Activity frame) {
		// Two parents up from the grid; a change to how the tab's layout is nested changes what
		// this returns.
		return (View) frame.findViewById(R.id.subscribe_grid_view).getParent().getParent();
	}

	/** From the Find tab's 订阅中心 button, once the Find tab has loaded the categories into AppController. */
	private static SubscribeCenterActivity openCentre() {
		FrameActivity2 frame = Robolectric.buildActivity(FrameActivity2.class).setup().get();
		// Both lists are filled from the Find tab's category requests; 2 and 2 are the groups the
		// centre test expects as six rows.
		waitUntil(() -> AppController.getInstance().getNewsCategoryList().size() == 2
				&& AppController.getInstance().getNewsPaperCategoryList().size() == 2);
		frame.findViewById(R.id.subscribe_center).performClick();
		return Robolectric.buildActivity(SubscribeCenterActivity.class, next(frame)).setup().get();
	}

	private static Intent openCategory(SubscribeCenterActivity centre, String name) {
		ListView list = (ListView) centre.findViewById(R.id.sub_list);
		// Rows are made with getView rather than read from the list's children, so a row that is
		// not laid out is still found; the item click uses the position as the id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(name)) {
				list.performItemClick(row, i, i);
				Intent intent = next(centre);
				assertEquals(SubscribeDetailActivity.class.getName(), intent.getComponent().getClassName());
				return intent;
			}
		}
		// Reached only when no row shows the name.
		throw new AssertionError("no category " + name);
	}

	private static void click(AbsListView grid, int position) {
		// The view comes from the adapter, so the position does not need to be on screen.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static Intent next(Activity activity) {
		// getNextStartedActivity removes the Intent it returns, so two calls after one start give
		// that Intent and then null.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * The server's logo (64 px), not the placeholder art. Volley's ImageLoader hands images over
	 * 100 ms late, so the looper's clock is moved on first.
	 */
	private static boolean loaded(ImageView view) {
		// waitUntil calls this repeatedly, so each poll moves the clock on by another 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 64;
	}

	private static String register(String name) throws Exception {
		get("/api/1/user/register?username=" + name + "&password=" + name + "123");
		return login(name);
	}

	private static List<Integer> seeds(String token) throws Exception {
		// The server lists the account's seeds in the order they were subscribed.
		JSONArray data = get("/api/1/user/seeds?user_token=" + token).getJSONArray("data");
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < data.length(); i++) {
			ids.add(data.getJSONObject(i).getInt("seed_id"));
		}
		return ids;
	}

	private static void assertLoginAsked(Activity activity) {
		// The latest alert must be the log-in prompt; its positive button starts LoginActivity
		// once the looper has run the click.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());
	}
}
