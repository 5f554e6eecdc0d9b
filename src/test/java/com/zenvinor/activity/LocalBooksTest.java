/*
 * Follows a local .txt book from external storage through the shelf's third page: it is listed by
 * ListFileFromSDCardActivity, added to the shelf, read page by page in ReadBookActivity and
 * removed by long press. The static helpers are package-visible: write stores UTF-8 text, click
 * performs an item click on a freshly built row, and localShelf searches the view tree depth-first
 * for the shelf grid. The test itself builds each started activity from the intent that the
 * previous screen recorded.
 */
package com.zenvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.zenvinor.db.TxtFileDataHelper;
import com.zenvinor.utils.BookViewFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The shelf's third page: local .txt books from the external storage. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalBooksTest extends AppTestBase {

	@Test
	public void addRowAddsTxtFromStorageThatReadsPageByPageAndLongPressRemoves() throws Exception {
		login("shelf");
		// Storage is marked mounted before any file is written under the external storage
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "books");
		dir.mkdirs();
		StringBuilder text = new StringBuilder();
		// Builds 50 paragraphs joined by "\n", with no trailing newline. The text contains
		// full-width characters, so the pages read later are compared against
		// BookViewFactory.toDBC of it rather than the raw string.
		for (int i = 1; i <= 50; i++) {
			text.append(i > 1 ? "\n" : "").append("本地第").append(i).append("段：岭南书香，ｔｘｔ　读本。");
		}
		write(new File(dir, "本地书.txt"), text.toString());
		write(new File(dir, "notes.md"), "不是txt");

		ActivityController<FrameActivity2> controller = Robolectric.buildActivity(FrameActivity2.class).setup();
		FrameActivity2 frame = controller.get();
		frame.findViewById(R.id.MyBottemBookShelfBtn).performClick();
		frame.findViewById(R.id.locationLibary).performClick();
		GridView shelf = localShelf(frame.getWindow().getDecorView());
		// Before any book is added, the grid holds only its add row.
		assertEquals(1, shelf.getAdapter().getCount());

		click(shelf, 0);// the add row
		// The shelf's click records a started intent, and that intent is used to build the file
		// picker.
		ListFileFromSDCardActivity files = Robolectric.buildActivity(ListFileFromSDCardActivity.class,
				shadowOf(frame).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) files.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("本地书.txt"), texts(list.getAdapter().getView(0, null, list)));
		assertEquals(1, list.getAdapter().getCount());
		click(list, 0);
		assertTrue(files.isFinishing());

		// Pausing and resuming the frame makes the shelf reload. The count becomes 2, with the new
		// book at position 0 and the add row last.
		controller.pause().resume();// back on the shelf
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shelf.getAdapter().getCount());
		assertEquals("本地书.txt", texts(shelf.getAdapter().getView(0, null, shelf)).get(0));

		click(shelf, 0);
		ReadBookActivity reader = Robolectric.buildActivity(ReadBookActivity.class,
				shadowOf(frame).getNextStartedActivity()).setup().get();
		assertEquals("本地书.txt", ReaderTest.title(reader));
		ViewPager pager = (ViewPager) reader.findViewById(R.id.viewPager);
		assertTrue(pager.getAdapter().getCount() > 1);
		List<String> lines = new ArrayList<String>(ReaderTest.page(reader).lines);
		// The loop turns pages until the last one, collecting every page's lines. Joined together,
		// they must rebuild the whole converted text.
		while (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
			ReaderTest.turn(reader, 1);
			lines.addAll(ReaderTest.page(reader).lines);
		}
		assertEquals(BookViewFactory.toDBC(text.toString()), ReaderTest.join(lines));

		View row = shelf.getAdapter().getView(0, null, shelf);
		// The long-click listener is called directly with a built row. The dialog's positive
		// button confirms removal, which must empty both the adapter and the TxtFileDataHelper
		// table.
		shelf.getOnItemLongClickListener().onItemLongClick(shelf, row, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shelf.getAdapter().getCount());
		assertTrue(new TxtFileDataHelper(context()).queryTxtFileList().isEmpty());
	}

	static void write(File file, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/**
	 * Builds a fresh row view through getView and passes the position both as the position and as
	 * the item id.
	 */
	static void click(AdapterView<?> view, int position) {
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	/** The shelf grid whose last row is 添加本地图书. */
	static GridView localShelf(View view) {
		// A grid qualifies only when its last row's texts contain 添加本地图书. A null or empty adapter
		// gives last = -1 and is skipped, and null is returned when no grid in the tree matches.
		if (view instanceof GridView) {
			GridView grid = (GridView) view;
			int last = grid.getAdapter() == null ? -1 : grid.getAdapter().getCount() - 1;
			if (last >= 0 && texts(grid.getAdapter().getView(last, null, grid)).contains("添加本地图书")) {
				return grid;
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GridView grid = localShelf(((ViewGroup) view).getChildAt(i));
				if (grid != null) {
					return grid;
				}
			}
		}
		return null;
	}
}
