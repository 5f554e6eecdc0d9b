/*
 * Tests the Bookshelf tab's two grid pages against the stub server, using users whose shelves hold
 * issues in the test data. Both pages use grids with the same view id, so grid() tells them apart
 * by the adapter's simple class name. It walks the decor view depth first and returns the first
 * match. Each test logs in before the app starts, so the shelf loads with the saved token. The
 * tests then poll adapter counts, because the grids fill from asynchronous answers. The server's
 * own lists are checked at the end with plain GETs.
 */
package com.zenvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.zenvinor.model.MagazineItemInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Borrowed and Expired pages of the Bookshelf tab. */
public class BookshelfTest extends AppTestBase {

	@Test
	public void borrowedShowsValidIssuesOpensCatalogAndReturnsOnLongPress() throws Exception {
		String token = login("shelf_borrow");
		get("/api/1/magazine/borrow?issue_id=102&user_token=" + token);
		FrameActivity2 activity = openShelf().get();
		final GridView grid = grid(activity, "BorrowedAdapter");
		waitUntil(() -> grid.getAdapter().getCount() == 2);
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("[岭南文艺, 2024年第1期]", texts(row).toString());
		// The cover is checked on the model item, so the assertion does not wait on image loading.
		assertTrue(((MagazineItemInfo) grid.getAdapter().getItem(0)).getCover().endsWith("/files/issue101.png"));

		// Clicking position 0 must start CatalogActivity with that row's issue_id, 101.
		grid.performItemClick(row, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CatalogActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(101, next.getIntExtra("issue_id", 0));

		// The long-press listener is called directly; it only asks for confirmation, and nothing
		// is sent until the positive button is clicked.
		grid.getOnItemLongClickListener().onItemLongClick(grid, row, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除选中图书？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the second row, confirmed before the first answer came
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(1, null, grid), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A count of 0 means both confirmed rows were removed, not just the one answered first.
		waitUntil(() -> grid.getAdapter().getCount() == 0);
		String left = get("/api/1/user/issues?user_token=" + token).toString();
		// Issue 201 must survive, so the deletions removed only the two confirmed issues.
		assertTrue(left, !left.contains("\"issue_id\":101") && !left.contains("\"issue_id\":102")
				&& left.contains("\"issue_id\":201"));
	}

	@Test
	public void expiredShowsDateDeletesAndBorrowsAgain() throws Exception {
		String token = login("shelf_expired");
		ActivityController<FrameActivity2> controller = openShelf();
		final GridView expired = grid(controller.get(), "ExpiredAdapter");
		waitUntil(() -> expired.getAdapter().getCount() == 2);
		// Rows are built with a null convertView, so each is a fresh view the test keeps and can
		// click later.
		View row201 = expired.getAdapter().getView(0, null, expired);
		View row202 = expired.getAdapter().getView(1, null, expired);
		// The visible texts in layout order are title, issue, expiry date and the two button
		// labels.
		assertEquals("[生活周刊, 第10期, 2015-01-01, 借阅, 删除]", texts(row201).toString());
		assertEquals("[生活周刊, 第11期, 2016-01-01, 借阅, 删除]", texts(row202).toString());
		// a row showing a cover, bound again to an issue with none, shows the placeholder
		final ImageView cover = (ImageView) row202.findViewById(R.id.magazine_img);
		// Waits until the loaded cover has replaced the placeholder resource in row202's image.
		waitUntil(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.icon_portrait);
		((MagazineItemInfo) expired.getAdapter().getItem(0)).setCover("");
		// Rebinding row202 to position 0, whose cover is now empty, must reset the image to the
		// placeholder rather than keep the old cover.
		expired.getAdapter().getView(0, row202, expired);
		assertEquals(R.drawable.icon_portrait, shadowOf(cover.getDrawable()).getCreatedFromResId());
		// Binds row202 back to position 1, so its delete button acts on issue 202.
		expired.getAdapter().getView(1, row202, expired);

		row202.findViewById(R.id.delete).performClick();
		waitUntil(() -> expired.getAdapter().getCount() == 1);
		// row201 still holds position 0's binding, so this borrows issue 201 again and it leaves
		// the Expired page.
		row201.findViewById(R.id.borrowed).performClick();
		waitUntil(() -> expired.getAdapter().getCount() == 0);
		String left = get("/api/1/user/issues?user_token=" + token).toString();
		assertTrue(left, !left.contains("\"issue_id\":202") && left.contains("\"issue_id\":201"));

		// the next refresh (the tab's onResume) lists 201 under Borrowed
		controller.pause().resume();
		// The grid is looked up again after the resume rather than reusing an earlier reference.
		final GridView borrowed = grid(controller.get(), "BorrowedAdapter");
		waitUntil(() -> borrowed.getAdapter().getCount() == 2);
		// Issue 201 must come second, after the issue the user already had borrowed.
		assertEquals(201, ((MagazineItemInfo) borrowed.getAdapter().getItem(1)).getIssue_id());
		// With no rows left, the Expired grid must be INVISIBLE.
		assertEquals(View.INVISIBLE, expired.getVisibility());

		// recreated (as on rotation) on the Find tab, the restored shelf pages show the shelf again
		controller.get().findViewById(R.id.MyBottemFindBtn).performClick();
		// recreate() rebuilds the activity from its saved state, so the grid must be found again
		// in the new view tree.
		controller.recreate();
		final GridView restored = grid(controller.get(), "BorrowedAdapter");
		waitUntil(() -> restored.getAdapter().getCount() == 2);
	}

	/** Starts the app as the launcher does and taps the Bookshelf tab. */
	private static ActivityController<FrameActivity2> openShelf() {
		// setup() runs the launch lifecycle up to resume before the tab is tapped.
		ActivityController<FrameActivity2> controller = Robolectric.buildActivity(FrameActivity2.class).setup();
		controller.get().findViewById(R.id.MyBottemBookShelfBtn).performClick();
		return controller;
	}

	/** The shelf page grid whose adapter is the named class. */
	private static GridView grid(FrameActivity2 activity, String adapter) {
		GridView grid = find(activity.getWindow().getDecorView(), adapter);
		// The adapter name is the failure message, so a failed lookup names the missing page.
		assertTrue(adapter, grid != null);
		return grid;
	}

	private static GridView find(View view, String adapter) {
		// A grid with the shelf id but another adapter, or none yet, ends the search of that
		// branch with null, and the walk moves on to later siblings.
		if (view instanceof GridView && view.getId() == R.id.borrowed_grid_view) {
			ListAdapter a = ((GridView) view).getAdapter();
			return a != null && a.getClass().getSimpleName().equals(adapter) ? (GridView) view : null;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GridView found = find(((ViewGroup) view).getChildAt(i), adapter);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
