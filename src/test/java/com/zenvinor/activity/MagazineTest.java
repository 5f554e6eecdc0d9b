/*
 * Tests magazine browsing from the Bookshelf tab and the magazine detail screen. The first test
 * goes from AddWeeklyActivity's category list through the paged magazine list of
 * TypesWeeklylActivity to a detail intent, and checks that destroying AddWeeklyActivity leaves no
 * banner message queued. The second test drives DetailWeeklyActivity: it switches issues, adds an
 * issue to the shelf, opens the reader and the catalog, and checks what happens with no issues and
 * with no login. pullUp imitates the gesture that loads the next page.
 */
package com.zenvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvinor.model.Category;
import com.zenvinor.model.MagazineItemInfo;
import com.zenvinor.utils.DataUtil;
import com.zenvinor.utils.SharedPreferencedUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Adding a magazine from the Bookshelf tab, and the magazine detail screen. */
public class MagazineTest extends AppTestBase {

	@Test
	public void addMagazineListsCategoriesPagesMagazinesAndOpensDetail() throws Exception {
		FrameActivity2 frame = Robolectric.buildActivity(FrameActivity2.class).setup().get();
		// Waits for the two server categories and then appends seven more (ids 103 to 109, named
		// 分类3 to 分类9), nine in all.
		waitUntil(() -> AppController.getInstance().getMagazineCategoryList().size() == 2);
		for (int i = 3; i <= 9; i++) { // more categories than the eight covers
			AppController.getInstance().getMagazineCategoryList().add(new Category(100 + i, "分类" + i));
		}
		frame.findViewById(R.id.MyBottemBookShelfBtn).performClick();
		frame.findViewById(R.id.top_add).performClick();
		ActivityController<AddWeeklyActivity> addController = Robolectric.buildActivity(AddWeeklyActivity.class,
				shadowOf(frame).getNextStartedActivity()).setup();
		AddWeeklyActivity add = addController.get();
		final ListView categories = (ListView) add.findViewById(R.id.weekly_list);
		waitUntil(() -> categories.getAdapter() != null);
		// Position 0 is the first server category and position 8 the last one appended.
		assertEquals("[文艺]", texts(categories.getAdapter().getView(0, null, categories)).toString());
		assertEquals("[分类9]", texts(categories.getAdapter().getView(8, null, categories)).toString());
		// Clicking position 1 opens TypesWeeklylActivity for that category.
		categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);

		TypesWeeklylActivity types = Robolectric.buildActivity(TypesWeeklylActivity.class,
				shadowOf(add).getNextStartedActivity()).setup().get();
		assertTrue(texts(types).contains("生活"));
		PullToRefreshListView ptr = (PullToRefreshListView) types.findViewById(R.id.weekly_types_list);
		final ListView list = ptr.getRefreshableView();
		// The refreshable list wraps its adapter in a HeaderViewListAdapter. Unwrapping it counts
		// only magazines, without the header rows.
		final ListAdapter magazines = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The first load gives 12 magazines, and one pull-up must load exactly one more, at index
		// 12.
		waitUntil(() -> magazines.getCount() == 12);
		pullUp(ptr, list);
		waitUntil(() -> magazines.getCount() == 13);
		assertEquals("[书架期刊661]", texts(magazines.getView(12, null, list)).toString());

		// position 1: the first magazine, after the pull-to-refresh header
		list.performItemClick(magazines.getView(0, null, list), 1, 0);
		Intent detail = shadowOf(types).getNextStartedActivity();
		assertEquals(DetailWeeklyActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries mag_id as a String.
		assertEquals("2", detail.getStringExtra("mag_id"));

		// leaving the screen stops the banner timer
		addController.pause().stop().destroy();
		shadowOf(add.getMainLooper()).idle();
		Thread.sleep(2500);
		assertTrue(!add.handler.hasMessages(291));
	}

	@Test
	public void detailShowsIssueSwitchesBorrowsReadsAndOpensCatalog() throws Exception {
		get("/api/1/user/register?username=shelf_detail&password=shelf_detail123");
		String token = login("shelf_detail");
		Intent intent = new Intent(context(), DetailWeeklyActivity.class).putExtra("mag_id", "1").putExtra("issue_id", 101);
		DetailWeeklyActivity activity = Robolectric.buildActivity(DetailWeeklyActivity.class, intent).setup().get();
		final TextView date = (TextView) activity.findViewById(R.id.weekly_detail_date);
		final LinearLayout chapters = (LinearLayout) activity.findViewById(R.id.book_item);
		final LinearLayout others = (LinearLayout) activity.findViewById(R.id.weekly_detail_old);
		// The screen is ready when three chapter rows and the publisher line are present.
		waitUntil(() -> chapters.getChildCount() == 3 && texts(activity).contains("主管机构：广东省作家协会"));
		List<String> shown = texts(activity);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("岭南文艺", "2024年第1期",
				"统一刊号：CN44-0001/I", "期刊类型：月刊", "第1讲  春天的书信")));
		// Two other issues are listed; child 1 is issue 102, dated 2024年第2期.
		assertEquals(2, others.getChildCount());

		others.getChildAt(1).performClick();
		waitUntil(() -> "2024年第2期".equals(date.getText().toString()));
		TextView save = (TextView) activity.findViewById(R.id.save_bookshelf);
		// Adding to the shelf changes the button text and puts issue_id 102 into the user's server
		// issue list.
		save.performClick();
		waitUntil(() -> "已加入书架".equals(save.getText().toString()));
		assertTrue(get("/api/1/user/issues?user_token=" + token).toString().contains("\"issue_id\":102"));
		// The button state follows the issue shown: issue 101 reads 加入书架, and switching back to
		// 102 must read 已加入书架 again.
		others.getChildAt(0).performClick();
		waitUntil(() -> "2024年第1期".equals(date.getText().toString()) && "加入书架".equals(save.getText().toString()));
		others.getChildAt(1).performClick();
		waitUntil(() -> "2024年第2期".equals(date.getText().toString()));
		assertEquals("已加入书架", save.getText().toString());
		// A fresh launcher's Bookshelf tab must list the borrowed issue.
		FrameActivity2 frame = Robolectric.buildActivity(FrameActivity2.class).setup().get();
		frame.findViewById(R.id.MyBottemBookShelfBtn).performClick();
		waitUntil(() -> texts(frame).contains("2024年第2期"));

		// Reading passes the current issue and its three chapters to ReadBookActivity and saves
		// chapter index 1.
		activity.findViewById(R.id.fee_read).performClick();
		Intent read = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReadBookActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(102, ((MagazineItemInfo) read.getSerializableExtra("item")).getIssue_id());
		assertEquals(3, ((List<?>) read.getSerializableExtra("categorys")).size());
		assertEquals(1, SharedPreferencedUtil.getChapterIndex(context()));

		activity.findViewById(R.id.more_item).performClick();
		Intent catalog = shadowOf(activity).getNextStartedActivity();
		assertEquals(CatalogActivity.class.getName(), catalog.getComponent().getClassName());
		assertEquals(102, catalog.getIntExtra("issue_id", 0));

		// opened again, the borrowed issue says so; with no issues, the buttons do nothing
		DetailWeeklyActivity again = Robolectric.buildActivity(DetailWeeklyActivity.class,
				new Intent(intent).putExtra("issue_id", 102)).setup().get();
		TextView againSave = (TextView) again.findViewById(R.id.save_bookshelf);
		waitUntil(() -> texts(again).contains("2024年第2期"));
		waitForRequests();
		assertEquals("已加入书架", againSave.getText().toString());
		// With mag_id 999 no issue loads, and none of the three buttons may start an activity.
		DetailWeeklyActivity empty = Robolectric.buildActivity(DetailWeeklyActivity.class,
				new Intent(context(), DetailWeeklyActivity.class).putExtra("mag_id", "999")).setup().get();
		waitForRequests();
		empty.findViewById(R.id.save_bookshelf).performClick();
		empty.findViewById(R.id.more_item).performClick();
		empty.findViewById(R.id.fee_read).performClick();
		assertEquals(null, shadowOf(empty).getNextStartedActivity());

		// After logging out, the first detail screen's save button shows the login toast.
		DataUtil.loginOut(context());
		save.performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	/** Scrolls the list to its end and drags a finger up over it, as a user pulls up for more. */
	private static void pullUp(PullToRefreshListView ptr, ListView list) {
		// Twenty scrolls of half the list height bring the list to its end before the drag.
		for (int i = 0; i < 20; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		// The drag starts 10 px above the bottom in the middle and makes ten moves of 80 px, 20 ms
		// apart. It lifts 800 px higher at 240 ms. No idling follows, so the caller waits for the
		// new page.
		long down = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10;
		ptr.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 80, 0));
			}
		ptr.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, x, y - 800, 0));
	}
}
