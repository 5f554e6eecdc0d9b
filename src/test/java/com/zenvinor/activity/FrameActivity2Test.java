/*
 * Robolectric tests of FrameActivity2, the launcher with a four-tab bottom bar over a ViewPager.
 * They cover the Find tab's lists after start, switching tabs by button and by swipe together with
 * the login prompts this raises, and the back-key exit dialog followed by a second start. The
 * static arrays are parallel and indexed by pager position, and assertSelected reads them to check
 * which bottom button looks chosen. The click and swipeLeft helpers send input and then idle the
 * main looper before any assertion. loginPrompts counts every matching dialog shown since the test
 * began, so its result only grows within a test.
 */
package com.zenvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinor.model.Category;
import com.zenvinor.utils.DataUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class FrameActivity2Test extends AppTestBase {

	/**
	 * Index i of BUTTONS, IMAGES, TEXTS, PRESSED and NORMAL is the same tab, and it matches
	 * ViewPager page i: 0 Find, 1 BookShelf, 2 Subscribe, 3 Account.
	 */
	private static final int[] BUTTONS = { R.id.MyBottemFindBtn, R.id.MyBottemBookShelfBtn, R.id.MyBottemSubscribeBtn, R.id.MyBottemAccountBtn };
	private static final int[] IMAGES = { R.id.MyBottemFindImg, R.id.MyBottemBookShelfImg, R.id.MyBottemSubscribeImg, R.id.MyBottemAccountImg };
	private static final int[] TEXTS = { R.id.MyBottemFindTxt, R.id.MyBottemBookShelfTxt, R.id.MyBottemSubscribeTxt, R.id.MyBottemAccountTxt };
	private static final int[] PRESSED = { R.drawable.find_pressed, R.drawable.bookshelf_pressed, R.drawable.subscribe_pressed, R.drawable.account_pressed };
	private static final int[] NORMAL = { R.drawable.search_bottem_find, R.drawable.search_bottem_bookshelf, R.drawable.search_bottem_subscribe, R.drawable.search_bottem_account };

	@Test
	public void openShowsFindTabWithServerContent() {
		final FrameActivity2 activity = Robolectric.buildActivity(FrameActivity2.class).setup().get();
		final AdapterView<?> news = (AdapterView<?>) activity.findViewById(R.id.list_news);
		final AdapterView<?> magazines = (AdapterView<?>) activity.findViewById(R.id.find_weekly);
		final AdapterView<?> videos = (AdapterView<?>) activity.findViewById(R.id.list_video);
		// The three lists fill asynchronously after setup, so the test waits until each has laid
		// out at least one child before it reads any rows.
		waitUntil(() -> news.getChildCount() > 0 && magazines.getChildCount() > 0 && videos.getChildCount() > 0);

		// rows really laid out inside the ScrollView: the news of 广州 (city_id 1) in the local channel only
		List<String> rows = texts(news);
		// The row texts are passed as the failure message, so a wrong count shows what was
		// actually laid out.
		assertEquals(rows.toString(), 2, news.getChildCount());
		assertTrue(rows.toString(), rows.contains("广州图书馆举办岭南文化讲座") && rows.contains("广州非遗展演周开幕"));
		assertFalse(rows.toString(), rows.contains("深圳读书月活动启动"));
		assertEquals("广州", ((TextView) activity.findViewById(R.id.news_city)).getText().toString());
		// the first magazine category (文艺) and the first video category (讲座)
		assertTrue(texts(magazines).contains("岭南文艺"));
		assertFalse(texts(magazines).contains("生活周刊"));
		assertEquals(1, videos.getChildCount());
		assertTrue(texts(videos).contains("岭南建筑漫谈"));

		// covers arrive through ImageLoader, which batches its answers by 100 ms
		final ImageView cover = (ImageView) magazines.getChildAt(0).findViewById(R.id.magazine_img);
		// Each poll advances the main looper 50 ms so that batched image results get delivered.
		// The wait ends once the first cover's drawable no longer comes from R.drawable.default01.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.default01;
		});

		// The AppController singleton keeps the category lists loaded at start; only the first
		// entry of each list is checked.
		AppController app = AppController.getInstance();
		assertEquals("要闻", app.getNewsCategoryList().get(0).getCate_name());
		assertEquals("文艺", app.getMagazineCategoryList().get(0).getCate_name());
		assertEquals("讲座", app.getVideoCategoryList().get(0).getCate_name());
		assertEquals("日报", app.getNewsPaperCategoryList().get(0).getCate_name());
		assertTrue(names(app.getGDCategoryList()).contains("本地频道"));
		assertTrue(app.getCitys().size() >= 3);
		// On open, tab 0 (Find) must be the selected one.
		assertSelected(activity, 0);
	}

	@Test
	public void tabsSwitchByButtonsAndSwipesAndAskLoggedOutUserToLogIn() {
		ActivityController<FrameActivity2> controller = Robolectric.buildActivity(FrameActivity2.class).setup();
		FrameActivity2 activity = controller.get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.FramePager);

		// A right-to-left drag on page 0 moves the pager to page 1.
		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
		assertSelected(activity, 1);
		// loginPrompts is cumulative, so the expected value rises from 1 to 2 as each new tab is
		// visited.
		assertEquals(1, loginPrompts()); // BookShelfFragment.updateUI

		click(activity, R.id.MyBottemSubscribeBtn);
		assertEquals(2, pager.getCurrentItem());
		assertSelected(activity, 2);
		assertEquals(2, loginPrompts()); // SubscribeFragment.updateUI

		// Going back to tabs already visited must add no prompt: after this round trip the count
		// stays at 2.
		click(activity, R.id.MyBottemBookShelfBtn);
		click(activity, R.id.MyBottemFindBtn);
		click(activity, R.id.MyBottemSubscribeBtn);
		assertSelected(activity, 2);
		assertEquals(2, loginPrompts()); // once per tab

		// AccountFragment.updateUI follows a login made while the launcher stays open
		DataUtil.saveToken(context(), "local-token");
		DataUtil.saveUserName(context(), "demo");
		swipeLeft(pager);
		assertEquals(3, pager.getCurrentItem());
		assertSelected(activity, 3);
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// position 3 gives the Account fragment's view.
		View account = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.FramePager + ":3").getView();
		assertEquals("demo", ((TextView) account.findViewById(R.id.user_name)).getText().toString());

		// after a rotation the tab shown is the restored one, and a page change updates it
		activity = controller.recreate().get();
		DataUtil.saveUserName(context(), "reader");
		click(activity, R.id.MyBottemFindBtn);
		click(activity, R.id.MyBottemAccountBtn);
		account = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.FramePager + ":3").getView();
		assertEquals("reader", ((TextView) account.findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void backAsksBeforeClosingAndReopensWithEachCategoryOnce() {
		FrameActivity2 activity = Robolectric.buildActivity(FrameActivity2.class).setup().get();
		// The requests must finish before the snapshot is taken, or the category lists could still
		// be empty.
		waitForRequests();
		List<List<String>> categories = categoryNames();
		assertEquals("全部", categories.get(0).get(0));

		// The positive button carries 取消 and must leave the activity running; the negative button
		// carries 确定 and must finish it.
		AlertDialog dialog = pressBack(activity);
		assertEquals("你确定要退出吗？", shadowOf(dialog).getMessage().toString());
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		dialog = pressBack(activity);
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		// AppExit leaves the process, so a new start finds AppController's lists filled; one left at
		// once drops the Find tab's answers
		Robolectric.buildActivity(FrameActivity2.class).setup().pause().stop().destroy();
		waitForRequests();
		assertEquals(categories, categoryNames());
	}

	/**
	 * The lists come in a fixed order (GD, news, newspaper, video, magazine), so assertEquals
	 * compares them position by position.
	 */
	private static List<List<String>> categoryNames() {
		AppController app = AppController.getInstance();
		return Arrays.asList(names(app.getGDCategoryList()), names(app.getNewsCategoryList()), names(app.getNewsPaperCategoryList()),
				names(app.getVideoCategoryList()), names(app.getMagazineCategoryList()));
	}

	/**
	 * A real back press is a key down followed by a key up. Idling lets the dialog show, and the
	 * helper asserts that the activity is not finishing and that the latest alert dialog is
	 * visible.
	 */
	private static AlertDialog pressBack(FrameActivity2 activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** The chosen bottom button shows its pressed image and #003366 text, the others their normal ones. */
	private static void assertSelected(FrameActivity2 activity, int selected) {
		// For the selected index it checks the pressed drawable and #003366. For the other tabs it
		// checks only that the image is not the pressed resource and that the text color equals
		// R.color.search_bottem_textcolor.
		for (int i = 0; i < BUTTONS.length; i++) {
			ImageView image = (ImageView) activity.findViewById(IMAGES[i]);
			int color = ((TextView) activity.findViewById(TEXTS[i])).getCurrentTextColor();
			if (i == selected) {
				assertEquals(PRESSED[i], shadowOf(image.getDrawable()).getCreatedFromResId());
				assertEquals(Color.parseColor("#003366"), color);
			} else {
				assertNotEquals(PRESSED[i], shadowOf(image.getDrawable()).getCreatedFromResId());
				assertEquals(activity.getResources().getColor(R.color.search_bottem_textcolor), color);
			}
		}
	}

	/** How many "请先登录" prompts have been shown since the test began. */
	private static int loginPrompts() {
		// Idling first lets dialogs that were posted to the main looper reach the shown list
		// before counting. String.valueOf turns a null message into "null", so dialogs without a
		// message are skipped rather than throwing.
		shadowOf(Looper.getMainLooper()).idle();
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && "请先登录".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				count++;
			}
		}
		return count;
	}

	/** A tap on the view, then time for the pager to settle. */
	private static void click(FrameActivity2 activity, int id) {
		activity.findViewById(id).performClick();
		// Idling 600 ms of looper time lets the pager's scroll and its page-change callbacks run
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** A finger drag from right to left across the pager. */
	private static void swipeLeft(View pager) {
		// Every event shares down time t. The finger starts at 90% of the width on the vertical
		// middle and makes eight moves of 10% of the width, 10 ms apart. It lifts at 90 ms at 10%
		// of the width; for a width of 1000, x goes from 900 to 100.
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		float x = pager.getWidth() * 0.9f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() * 0.1f, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x - pager.getWidth() * 0.8f, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/**
	 * Keeps the input order, so two lists compare equal only if the names appear in the same
	 * sequence.
	 */
	private static List<String> names(List<Category> categories) {
		List<String> names = new ArrayList<String>();
		for (Category category : categories) {
			names.add(category.getCate_name());
		}
		return names;
	}
}
