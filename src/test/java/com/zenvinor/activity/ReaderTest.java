/*
 * Robolectric tests for the catalogue and the reader, run against the test server's issue 601.
 * openFromCatalogue starts CatalogActivity, taps a row and builds ReadBookActivity from the intent
 * it fires. page() lays out the ViewPager and draws the child now in view into a recording Page
 * canvas, which keeps every string drawn plus the last background colour, text colour and text
 * size. turn() moves the pager and pumps the looper while drawing, so a page turn completes before
 * the next page is read. settings() goes through the menu to ReadActivity and hands its result
 * code back to the reader, which lays its pages out again.
 */
package com.zenvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvinor.utils.BookViewFactory;
import com.zenvinor.utils.ParseFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The catalogue, the reader (online issue 601 and a local txt) and the reading settings. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest extends AppTestBase {

	@Test
	public void catalogueOpensChapterAndPagesRunOnThroughTheIssue() throws Exception {
		// Issue 9999 is not on the server. Once the requests finish, the latest dialog must be
		// closed, so a failed load still clears the spinner.
		Robolectric.buildActivity(CatalogActivity.class, new Intent().putExtra("issue_id", 9999)).setup();
		waitForRequests();// an issue the server doesn't have: the spinner goes
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Row 1 is the second chapter. Its first page must open at the chapter's first line.
		ReadBookActivity reader = openFromCatalogue(1);
		assertEquals("卷二-续篇", title(reader));
		assertEquals("续01:珠江两岸灯火,Xyz 夜色。", page(reader).lines.get(0));

		turn(reader, -1);// back into chapter 1, at its last page
		assertEquals("卷一-开篇", title(reader));
		List<String> last = page(reader).lines;
		assertEquals("第30段,全角ABC123与半角abc。", last.get(last.size() - 1));

		// Moving forward again returns to the first page of chapter 2. The loop then gathers every
		// page's lines until the title changes to the next chapter.
		turn(reader, 1);
		List<String> lines = new ArrayList<String>();
		int pages = 0;
		while (title(reader).equals("卷二-续篇")) {
			lines.addAll(page(reader).lines);
			pages++;
			turn(reader, 1);
		}
		assertTrue(pages > 1);
		// The drawn lines of all chapter 2 pages, joined with newlines, must equal the chapter's
		// half-width text. A page break may therefore neither drop nor repeat a character.
		assertEquals(BookViewFactory.toDBC(chapterText(1)), join(lines));
		assertEquals("卷三-尾声", title(reader));
		assertEquals(Arrays.asList("全书完。"), page(reader).lines);

		turn(reader, 1);// past the last chapter: an empty end page
		assertEquals("卷三-尾声", title(reader));
		assertTrue(page(reader).lines.isEmpty());
		// Turning back from the empty end page shows the last real page again.
		turn(reader, -1);
		assertEquals(Arrays.asList("全书完。"), page(reader).lines);
	}

	@Test
	public void menuOpensScreensAndSettingsRelayThePages() throws Exception {
		ReadBookActivity reader = openFromCatalogue(0);
		// Tapping the page opens the popup menu, whose title shows the issue's name.
		PopupWindow menu = menu(reader);
		assertEquals("书页测试刊", ((TextView) menu.getContentView().findViewById(R.id.menu_title)).getText().toString());
		menu.getContentView().findViewById(R.id.menu_share).performClick();
		assertEquals(ShareActivity.class.getName(), open(reader).getClass().getName());
		menu(reader).getContentView().findViewById(R.id.menu_comment).performClick();
		assertEquals(CommentActivity.class.getName(), open(reader).getClass().getName());

		// The default line count is kept so the larger font below can be shown to fit fewer lines
		// per page.
		int lines = page(reader).lines.size();
		settings(reader, R.id.btn_mode);// night
		Page page = page(reader);
		// Night mode paints the page black and draws its text white. The chapter title TextView
		// turns white as well.
		assertEquals(Color.BLACK, page.bg);
		assertEquals(Color.WHITE, page.color);
		assertEquals(Color.WHITE, ((TextView) reader.findViewById(R.id.textView)).getCurrentTextColor());
		// After "bigger" the text is drawn at font_size_6. Fewer lines fit on a page, and the
		// night background stays in place.
		settings(reader, R.id.bigger);
		assertEquals(reader.getResources().getDimension(R.dimen.font_size_6), page(reader).size, 0);
		assertTrue(page(reader).lines.size() < lines);
		assertEquals(Color.BLACK, page(reader).bg);

		menu(reader).getContentView().findViewById(R.id.menu_items).performClick();
		// The catalogue entry does not build an activity here. Only its intent is checked,
		// including issue_id 601.
		Intent catalog = shadowOf(reader).getNextStartedActivity();
		assertEquals(CatalogActivity.class.getName(), catalog.getComponent().getClassName());
		assertEquals(601, catalog.getIntExtra("issue_id", 0));

		// a local book, opened as the shelf opens it, is re-laid alike
		File file = new File(Environment.getExternalStorageDirectory(), "reader-settings.txt");
		// The same chapter text is written to a local file and opened with the "path" and
		// "fielname" extras. This checks that font settings also re-lay a book read from a file.
		LocalBooksTest.write(file, chapterText(0));
		ReadBookActivity local = Robolectric.buildActivity(ReadBookActivity.class, new Intent()
				.putExtra("path", file.getAbsolutePath()).putExtra("fielname", file.getName())).setup().get();
		int big = page(local).lines.size();
		settings(local, R.id.small);
		// "small" sets font_size_3, so more lines fit on the local book's page than at the larger
		// size.
		assertEquals(reader.getResources().getDimension(R.dimen.font_size_3), page(local).size, 0);
		assertTrue(page(local).lines.size() > big);
	}

	@Test
	public void everyCharacterIsOnThePagesInOrderAfterHalfWidthConversion() throws Exception {
		// The factory is built directly with text size 32, black text and an empty activity as
		// context, so no server is involved.
		BookViewFactory factory = new BookViewFactory(32, Color.BLACK,
				Robolectric.buildActivity(Activity.class).setup().get());
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 30; i++) {
			text.append("长段落");
		}
		// Thirty repeats of a three-character word give one 90-character paragraph. "\n\n" then
		// adds a blank line, and a full-width line follows that must come out half-width.
		text.append("\n\nＡＢＣ　ｄｅｆ\n末行");
		List<String> lines = lines(factory, text.toString());
		assertTrue(lines.size() > 5);// the long paragraph wraps
		// The last three drawn lines are the blank line, "ABC def" (the full-width letters and the
		// ideographic space converted) and "末行".
		assertEquals(Arrays.asList("", "ABC def", "末行"), lines.subList(lines.size() - 3, lines.size()));
		// Line breaks are removed from both sides. Wrapping adds breaks the source lacks, so only
		// the characters and their order are compared.
		assertEquals(BookViewFactory.toDBC(text.toString()).replace("\n", ""), join(lines).replace("\n", ""));
		assertEquals(Arrays.asList("短"), lines(factory, "短"));
		String p = ParseFactory.parseXml(new ByteArrayInputStream(
				"<article title=\"t\"><p>一</p><p>二</p></article>".getBytes("UTF-8"))).getContent();
		// Two <p> elements must come out as "一", one or more spaces, "二", one or more spaces, so
		// paragraphs are not run together.
		assertTrue(p, p.matches("一 +二 +"));// a chapter file's paragraphs stay apart
	}

	/**
	 * stringToView fills the list with page views. Each view is drawn into a fresh Page, and the
	 * lines are joined up in page order.
	 */
	static List<String> lines(BookViewFactory factory, String text) {
		List<View> pages = new ArrayList<View>();
		factory.stringToView(pages, text);
		List<String> lines = new ArrayList<String>();
		for (View view : pages) {
			Page page = new Page();
			view.draw(page);
			lines.addAll(page.lines);
		}
		return lines;
	}

	static ReadBookActivity openFromCatalogue(int row) {
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class,
				new Intent().putExtra("issue_id", 601)).setup().get();
		final ListView list = (ListView) catalog.findViewById(R.id.catalog_list);
		// Waits for the three chapters of issue 601 to load. Row labels are numbered from 1, so
		// row 1 reads "2.卷二-续篇".
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("2.卷二-续篇", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		// The row index is passed as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		final ReadBookActivity reader = Robolectric.buildActivity(ReadBookActivity.class,
				shadowOf(catalog).getNextStartedActivity()).setup().get();
		// An empty title means the chapter has not arrived yet. The reader is returned only once
		// the title TextView has text.
		waitUntil(() -> title(reader).length() > 0);
		return reader;
	}

	static String title(Activity reader) {
		return ((TextView) reader.findViewById(R.id.textView)).getText().toString();
	}

	static void turn(Activity reader, int by) {
		ViewPager pager = (ViewPager) reader.findViewById(R.id.viewPager);
		// The scroll is smooth, so the pager first holds the old item. A negative value pages
		// back.
		pager.setCurrentItem(pager.getCurrentItem() + by, true);// as a swipe ends
		// Each pass moves the main looper clock on by one second and draws the whole window, so
		// the pager's scroll advances and settles.
		for (int i = 0; i < 3; i++) {// the scroll runs as the screen is drawn
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			reader.getWindow().getDecorView().draw(new Page());
		}
	}

	/** A tap on the page shows the menu. */
	static PopupWindow menu(Activity reader) {
		View pager = reader.findViewById(R.id.viewPager);
		long t = SystemClock.uptimeMillis();
		// The down and up events are 2 px apart and 50 ms apart, so the pager sees a tap, not a
		// swipe.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 500, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 302, 500, 0));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu;
	}

	@SuppressWarnings("unchecked")
	static Activity open(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The started intent names the class, which is loaded by reflection. The activity is then
		// built from that same intent, extras included.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
	}

	/** 阅读设置 from the menu, one button there, and its result back to the reader. */
	static void settings(Activity reader, int button) {
		menu(reader).getContentView().findViewById(R.id.menu_read).performClick();
		Intent intent = shadowOf(reader).getNextStartedActivity();
		ReadActivity read = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
		read.findViewById(button).performClick();
		// The chosen button must finish ReadActivity itself. Only then is its result code read.
		assertTrue(read.isFinishing());
		// The reader receives the result for the same intent, with the code ReadActivity set and
		// no data. This is the path by which the reader applies the new settings.
		shadowOf(reader).receiveResult(intent, shadowOf(read).getResultCode(), null);
	}

	/** What the current page draws. */
	static Page page(Activity reader) {
		ViewPager pager = (ViewPager) reader.findViewById(R.id.viewPager);
		// The pager is measured and laid out again at its current size. After a settings change,
		// its children may not yet sit at their final positions.
		pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
		pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom());
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page in view is the child whose left edge equals the pager's scroll offset.
			// Mid-scroll, no child matches and the method fails.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				Page page = new Page();
				pager.getChildAt(i).draw(page);
				return page;
			}
		}
		throw new AssertionError("no page shown");
	}

	/**
	 * The canvas draws onto a 720×1280 bitmap but keeps only what the tests read. Only text drawn
	 * through the String/x/y/Paint overload is recorded. bg holds the last drawColor, and color
	 * and size come from the paint of the last recorded string.
	 */
	static class Page extends Canvas {
		final List<String> lines = new ArrayList<String>();
		int bg, color;
		float size;

		Page() {
			super(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawColor(int color) {
			bg = color;
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			lines.add(text);
			color = paint.getColor();
			size = paint.getTextSize();
		}
	}

	static String join(List<String> lines) {
		StringBuilder text = new StringBuilder();
		for (String line : lines) {
			// A newline goes only between lines, never first. An empty list yields "".
			text.append(text.length() > 0 ? "\n" : "").append(line);
		}
		return text.toString();
	}

	/** Chapter i of issue 601 in the test data. */
	static String chapterText(int i) throws Exception {
		// The "\A" delimiter makes the Scanner read the whole file as one token. Issue 601 is the
		// first issue of magazine 600, and i selects its chapter.
		JSONArray magazines = new JSONObject(new Scanner(new File("src/test/resources/server/test-data.json"), "UTF-8")
				.useDelimiter("\\A").next()).getJSONArray("magazines");
		for (int m = 0; m < magazines.length(); m++) {
			if (magazines.getJSONObject(m).getInt("mag_id") == 600) {
				return magazines.getJSONObject(m).getJSONArray("issues").getJSONObject(0)
						.getJSONArray("chapters").getJSONObject(i).getString("text");
			}
		}
		throw new AssertionError("no magazine 600");
	}
}
