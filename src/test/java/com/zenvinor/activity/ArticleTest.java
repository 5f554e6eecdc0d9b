/*
 * Tests the article screen against the shared stub server. Each test reaches NewsContentActivity
 * as a user does: it opens the Find tab, clicks a news row and builds the activity from the intent
 * that click queued. It then drives the article's more popup. The static helpers openArticle, more
 * and html are reused by other tests. Effects on the server are checked by plain GETs with the
 * token that login saved. Answers arrive on the main looper, so results are awaited with waitUntil
 * or waitForRequests rather than read at once.
 */
package com.zenvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvinor.utils.DataUtil;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ArticleTest extends AppTestBase {

	/** The Find tab's news row of node 2 ( not among finder's favourites) opened as the app opens it. */
	static NewsContentActivity openArticle() {
		return openArticle("广州非遗展演周开幕");
	}

	static NewsContentActivity openArticle(String title) {
		// The row index is looked up by title, so the order in which the server returns news rows
		// does not matter; a title missing from the list gives indexOf -1.
		FrameActivity2 a = FindTabTest.openFind();
		Intent open = FindTabTest.clickRow(a, FindTabTest.list(a, R.id.list_news),
				FindTabTest.titles(FindTabTest.list(a, R.id.list_news)).indexOf(title));
		// setup() runs create, start and resume; the wait below then idles the main looper until
		// the title view can be found, so callers get an activity whose layout holds it.
		final NewsContentActivity n = Robolectric.buildActivity(NewsContentActivity.class, open).setup().get();
		waitUntil(() -> n.findViewById(R.id.news_title) != null);
		return n;
	}

	/** Taps an item of the article's more popup; the activity it started, if any. */
	static Intent more(NewsContentActivity n, int item) {
		// The popup is opened afresh on every call, and the item is looked up in the latest popup
		// window the application shadow recorded.
		n.findViewById(R.id.news_more).performClick();
		shadowOf((Application) context()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		// getNextStartedActivity removes the intent it returns, so an item that starts nothing
		// yields null unless an earlier started intent was left unread.
		return shadowOf(n).getNextStartedActivity();
	}

	static String html(NewsContentActivity n) {
		// Reads the HTML last passed to loadDataWithBaseURL, so after a read-mode switch it shows
		// the reloaded page.
		return shadowOf((WebView) n.findViewById(R.id.news_web)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void articleShowsAndSharesReportsAndComments() {
		NewsContentActivity n = openArticle();
		// The title is located with indexOf, and the three texts from it in layout order must be
		// title, source line and publish-time line; texts above the title are ignored.
		assertEquals(Arrays.asList("广州非遗展演周开幕", "来源：广东省文化厅", "发布时间：2024-05-31 18:00"),
				texts(n).subList(texts(n).indexOf("广州非遗展演周开幕"), texts(n).indexOf("广州非遗展演周开幕") + 3));
		assertTrue(html(n).contains("非遗展演周在广州开幕"));

		assertEquals(ShareActivity.class.getName(), more(n, R.id.shared).getComponent().getClassName());

		Intent report = more(n, R.id.report);
		ReportActivity r = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
		((EditText) r.findViewById(R.id.report_content)).setText("图片与内容不符");
		r.findViewById(R.id.sub_report).performClick();
		// Submitting is answered asynchronously, so the success toast is polled for; only after it
		// may the report screen be finishing.
		waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(r.isFinishing());

		Intent comment = more(n, R.id.comment);
		final CommentActivity c = Robolectric.buildActivity(CommentActivity.class, comment).setup().get();
		c.findViewById(R.id.add_comment).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit)).setText("讲得很好" + n.hashCode());
		dialog.findViewById(R.id.tijiao).performClick();
		// No login happens in this test, and a row whose first text is 游客 must appear.
		assertTrue(FindTabTest.titles((ListView) c.findViewById(R.id.comment_list)).contains("游客"));
		ListView list = (ListView) c.findViewById(R.id.comment_list);
		// Row 0 must hold the new text, so the list shows the newest comment first.
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("讲得很好" + n.hashCode()));
	}

	@Test
	public void favouriteMarksAndUnmarksOnTheServer() throws Exception {
		NewsContentActivity n = openArticle();
		more(n, R.id.collect);
		// Without a saved token, only the toast appears, so it can be read at once.
		assertEquals("你还未登录", ShadowToast.getTextOfLatestToast());

		final String token = login("finder");
		more(n, R.id.collect);
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server's list of finder's favourite nodes is checked by a substring of its JSON
		// answer.
		assertTrue(get("/api/1/user/nodes?user_token=" + token).toString().contains("\"node_id\":2"));

		more(n, R.id.collect);
		waitUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(get("/api/1/user/nodes?user_token=" + token).toString().contains("\"node_id\":2"));

		// a start with the saved login: node 1, finder's favourite on the server, shows marked and a tap unmarks it
		n = openArticle("广州图书馆举办岭南文化讲座");
		// Waits out the requests started on opening, so the tap below acts on the favourite state
		// the server reported.
		waitForRequests();
		more(n, R.id.collect);
		// waitForRequests polls the queue's in-flight set until it is empty, so the toast read
		// next is the answer to this tap.
		waitForRequests();
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertFalse(get("/api/1/user/nodes?user_token=" + token).toString().contains("\"node_id\":1"));
		more(n, R.id.collect);
		waitForRequests();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readModeSwitchesAndReloads() {
		final NewsContentActivity n = openArticle();
		// Day mode is the starting state here, seen as the white background in the loaded HTML.
		assertTrue(html(n).contains("background:#ffffff"));
		more(n, R.id.read);
		assertEquals("night_mode", DataUtil.getMode(context()));
		// The switch reloads the page, so the dark background is polled for rather than read at
		// once.
		waitUntil(() -> html(n).contains("background:#222222"));
		assertColours(n, R.color.btn_bg_black, R.color.btn_bg_gray);
		more(n, R.id.read);
		waitUntil(() -> html(n).contains("background:#ffffff"));
		assertEquals("day_mode", DataUtil.getMode(context()));
		assertColours(n, R.color.article_color, R.color.article_font_color);
	}

	/** The screen's background and the title's text colour. */
	private static void assertColours(NewsContentActivity n, int background, int text) {
		// The first child of the content frame is the layout root; its background must be a
		// ColorDrawable, or the cast fails.
		View root = ((ViewGroup) n.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(n.getResources().getColor(background), ((ColorDrawable) root.getBackground()).getColor());
		assertEquals(n.getResources().getColor(text), ((TextView) n.findViewById(R.id.news_title)).getCurrentTextColor());
	}
}
