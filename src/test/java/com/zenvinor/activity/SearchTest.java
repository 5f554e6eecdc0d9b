/*
 * Robolectric tests for the search screen, opened from FrameActivity2's search icon. A keyword
 * started from the keyboard's search action or from the icon fills four result lists (recent news,
 * newspapers, magazines and video), and a new keyword replaces the old results. The hot-word grid
 * must match the server's list, and tapping a hot word or a history entry runs that search. Cancel
 * brings back the history, newest first, and an empty keyword only shows a toast. Rows are read
 * back through their adapters, and taps are checked by the intents they start.
 */
package com.zenvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

	/** Opens the search screen as the Find tab's search icon does. */
	private static SearchActivity openSearch() {
		FrameActivity2 frame = Robolectric.buildActivity(FrameActivity2.class).setup().get();
		frame.findViewById(R.id.Search_search).performClick();
		Intent intent = shadowOf(frame).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	/** The texts of a list's rows as its adapter draws them. */
	private static List<String> rows(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	/**
	 * Returns the adapter's data objects, not rendered views. Used where the list holds plain
	 * keywords.
	 */
	private static List<Object> items(Adapter adapter) {
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(adapter.getItem(i));
		}
		return out;
	}

	/** Taps row i and returns the activity it started. */
	private static Intent tap(Activity activity, int listId, int i) {
		AbsListView list = (AbsListView) activity.findViewById(listId);
		// The row index is passed as both position and id, and the intent the tap started is
		// returned.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Sets the search box text only. The search starts through a separate editor action or click.
	 */
	private static void type(SearchActivity search, String keyword) {
		((EditText) search.findViewById(R.id.search_message)).setText(keyword);
	}

	@Test
	public void keywordSearchListsEachRealmAndANewSearchShowsOnlyItsOwnResults() {
		final SearchActivity search = openSearch();
		type(search, "岭南");
		((EditText) search.findViewById(R.id.search_message)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> !rows(search, R.id.recently_list_view).isEmpty()
				&& !rows(search, R.id.newspaper_search_list_view).isEmpty()
				&& !rows(search, R.id.magazine_search_list_view).isEmpty()
				&& !rows(search, R.id.video_search_list_view).isEmpty());
		assertEquals(Arrays.asList("广州图书馆举办岭南文化讲座"), rows(search, R.id.recently_list_view));
		assertEquals(Arrays.asList("岭南晚报：骑楼街区焕新"), rows(search, R.id.newspaper_search_list_view));
		assertEquals(Arrays.asList("岭南文艺 2024年第1期", "岭南文艺 2024年第2期"),
				rows(search, R.id.magazine_search_list_view));
		assertEquals(Arrays.asList("岭南建筑漫谈"), rows(search, R.id.video_search_list_view));

		// The second magazine result opens DetailWeeklyActivity. mag_id travels as the String "1"
		// and issue_id as the int 102.
		Intent issue = tap(search, R.id.magazine_search_list_view, 1);
		assertEquals(DetailWeeklyActivity.class.getName(), issue.getComponent().getClassName());
		assertEquals("1", issue.getStringExtra("mag_id"));
		assertEquals(102, issue.getIntExtra("issue_id", -1));

		// The second keyword goes through the search icon.
		type(search, "寻宝");
		search.findViewById(R.id.searching).performClick();
		waitUntil(() -> !rows(search, R.id.recently_list_view).isEmpty()
				&& !rows(search, R.id.video_search_list_view).isEmpty());
		assertEquals(Arrays.asList("寻宝记：古港遗址新发现"), rows(search, R.id.recently_list_view));
		// "寻宝" matches no newspaper or magazine. These lists must be empty, so rows from the
		// earlier search were cleared.
		assertEquals(Collections.emptyList(), rows(search, R.id.newspaper_search_list_view));
		assertEquals(Collections.emptyList(), rows(search, R.id.magazine_search_list_view));
		assertEquals(Arrays.asList("寻宝纪录片：沉船出水"), rows(search, R.id.video_search_list_view));

		// A news row opens NewsContentActivity and a video row opens VideoContentActivity, each
		// carrying the item's node_id.
		Intent article = tap(search, R.id.recently_list_view, 0);
		assertEquals(NewsContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(901, article.getIntExtra("node_id", -1));
		Intent video = tap(search, R.id.video_search_list_view, 0);
		assertEquals(VideoContentActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(903, video.getIntExtra("node_id", -1));
	}

	@Test
	public void hotAndRecentKeywordsShowAndATapSearchesThatWord() throws Exception {
		final SearchActivity search = openSearch();
		final ListView recent = (ListView) search.findViewById(R.id.recently_list_view);
		final GridView grid = (GridView) search.findViewById(R.id.hot_grid_view);
		waitUntil(() -> grid.getAdapter().getCount() > 0);
		// The grid must show the server's hot keywords, the same number in the same order.
		JSONArray served = get("/api/1/search/hot").getJSONObject("data").getJSONArray("keywords");
		List<Object> hotWords = items(grid.getAdapter());
		assertEquals(served.length(), hotWords.size());
		for (int i = 0; i < served.length(); i++) {
			assertEquals(served.get(i), hotWords.get(i));
		}

		int at = hotWords.indexOf("粤剧");
		// Tapping a hot word runs a search for it. Its result, "佛山粤剧周末场开演", must appear among the
		// recent rows.
		tap(search, R.id.hot_grid_view, at);
		waitUntil(() -> rows(search, R.id.recently_list_view).contains("佛山粤剧周末场开演"));
		type(search, "寻宝");
		search.findViewById(R.id.searching).performClick();
		waitUntil(() -> rows(search, R.id.recently_list_view).contains("寻宝记：古港遗址新发现"));

		// Cancel brings back the history: newest first, both words just searched.
		search.findViewById(R.id.cancel).performClick();
		// The history adapter now holds exactly the two searched words, the later one first.
		waitUntil(() -> Arrays.asList("寻宝", "粤剧").equals(items(recent.getAdapter())));

		// Row 1 of the history is "粤剧". Tapping it searches again, so the list shows only that
		// word's result.
		tap(search, R.id.recently_list_view, 1);
		waitUntil(() -> Arrays.asList("佛山粤剧周末场开演").equals(rows(search, R.id.recently_list_view)));
	}

	@Test
	public void emptyKeywordOnTheIconToastsAndSendsNothing() {
		SearchActivity search = openSearch();
		// The icon with an empty box shows a toast.
		search.findViewById(R.id.searching).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		// onSearch would have shown the cancel button.
		assertEquals(View.INVISIBLE, search.findViewById(R.id.cancel).getVisibility());
	}
}
