/*
 * Drives FrameActivity2's Find tab and the screens it opens, against the stub server's test data:
 * the city picker, magazines, the culture pages, videos and exhibitions. The static helpers are
 * shared with other tests. openFind waits until the news list, the magazine list and
 * AppController's city list have all loaded. clickRow and click return the intent their click
 * queued, and each child activity is built by hand from that intent. A picker's result goes back
 * to its caller through receiveResult. Pager pages are reached through the adapter's
 * instantiateItem, so their fragment's list can be read.
 */
package com.zenvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class FindTabTest extends AppTestBase {

	/** FrameActivity2 with the Find tab's news, magazines and the city list loaded. */
	static FrameActivity2 openFind() {
		final FrameActivity2 a = Robolectric.buildActivity(FrameActivity2.class).setup().get();
		// All three conditions must hold together, so callers never get a half-loaded tab; the
		// city list is read from the AppController instance rather than from a view.
		waitUntil(() -> titles(list(a, R.id.list_news)).size() > 0 && titles(list(a, R.id.find_weekly)).size() > 0
				&& AppController.getInstance().getCitys() != null);
		return a;
	}

	static AdapterView<?> list(Activity a, int id) {
		return (AdapterView<?>) a.findViewById(id);
	}

	/** The first text of every adapter row (the title in these rows). */
	static List<String> titles(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		// A null adapter counts as no rows, so waitUntil conditions can poll before the list is
		// set up.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Each row is built with a null convertView; get(0) throws if a row shows no non-empty
			// text.
			out.add(texts(list.getAdapter().getView(i, null, list)).get(0));
		}
		return out;
	}

	static Intent clickRow(Activity a, AdapterView<?> list, int i) {
		// Position and id are both passed as i, so a listener reading either sees the same value.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return shadowOf(a).getNextStartedActivity();
	}

	static Intent click(Activity a, View v, Class<?> expected) {
		v.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens the city picker from the view, checks the marked city, taps a city and returns the result to a. */
	static void pickCity(Activity a, View charge, String marked, int cityId) {
		Intent pick = click(a, charge, SelectCityActivity.class);
		SelectCityActivity s = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
		// The picker must mark the caller's current city in city_txt before anything is tapped.
		assertEquals(marked, ((TextView) s.findViewById(R.id.city_txt)).getText().toString());
		assertTrue(texts(s.findViewById(R.id.city_top)).containsAll(Arrays.asList("广州", "深圳", "佛山", "韶关")));
		// cityId is looked up as a view id inside the picker, not as a list position.
		s.findViewById(cityId).performClick();
		ShadowActivity shadow = shadowOf(s);
		assertTrue(s.isFinishing());
		// The picker's result code and intent are delivered to a as the answer to the pick intent,
		// which runs a's result handling.
		shadowOf(a).receiveResult(pick, shadow.getResultCode(), shadow.getResultIntent());
	}

	static ListView pageList(ViewPager pager, int page, int listId) {
		// instantiateItem returns the fragment the adapter already holds for that page when there
		// is one; getView() is null if that fragment has no view yet.
		Fragment f = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, page);
		return (ListView) f.getView().findViewById(listId);
	}

	@Test
	public void cityPickerShowsThatCitysNews() {
		final FrameActivity2 a = openFind();
		pickCity(a, a.findViewById(R.id.news_charge_city), "广州", 2);
		// After the pick, the news list must switch to 深圳's articles and drop 广州's.
		waitUntil(() -> titles(list(a, R.id.list_news)).contains("深圳读书月活动启动"));
		assertFalse(titles(list(a, R.id.list_news)).contains("广州非遗展演周开幕"));
		// The header city text follows the pick too.
		assertEquals("深圳", ((TextView) a.findViewById(R.id.news_city)).getText().toString());

		// 韶关 has no news: the toast, and 深圳's news stays
		pickCity(a, a.findViewById(R.id.news_charge_city), "深圳", 800);
		// The picker now marks 深圳, so it is the caller's current city; picking a city without news
		// must show this toast.
		waitUntil(() -> "本地区暂时没有资讯".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(titles(list(a, R.id.list_news)).contains("深圳读书月活动启动"));
		assertEquals("深圳", ((TextView) a.findViewById(R.id.news_city)).getText().toString());
	}

	@Test
	public void magazinesSwitchCategoryAndOpen() {
		final FrameActivity2 a = openFind();
		assertTrue(titles(list(a, R.id.find_weekly)).contains("岭南文艺"));
		a.findViewById(R.id.weekly_charge).performClick();
		// The category switch replaces the list rather than adding to it, so 岭南文艺 must be gone.
		waitUntil(() -> titles(list(a, R.id.find_weekly)).contains("生活周刊"));
		assertFalse(titles(list(a, R.id.find_weekly)).contains("岭南文艺"));

		Intent detail = clickRow(a, list(a, R.id.find_weekly), titles(list(a, R.id.find_weekly)).indexOf("生活周刊"));
		assertEquals(DetailWeeklyActivity.class.getName(), detail.getComponent().getClassName());
		final DetailWeeklyActivity d = Robolectric.buildActivity(DetailWeeklyActivity.class, detail).setup().get();
		// The detail screen fills from an asynchronous answer, so its title text is polled for.
		waitUntil(() -> texts(d).contains("生活周刊"));

		// Each entry point must start its screen; click consumes the started intent, so each check
		// sees only its own.
		click(a, a.findViewById(R.id.stage), AddWeeklyActivity.class);
		click(a, a.findViewById(R.id.magazines), AddWeeklyActivity.class);
		click(a, a.findViewById(R.id.subscribe_center), SubscribeCenterActivity.class);
	}

	@Test
	public void guangdongCultureByCategoryCityAndOrganisation() {
		final FrameActivity2 a = openFind();
		// Both entry points must open CultureGDActivity2; only the second intent is used to build
		// it.
		click(a, a.findViewById(R.id.news), CultureGDActivity2.class);
		final CultureGDActivity2 c = Robolectric.buildActivity(CultureGDActivity2.class,
				click(a, a.findViewById(R.id.culture), CultureGDActivity2.class)).setup().get();
		ViewGroup tabs = (ViewGroup) c.findViewById(R.id.tab_culture_top);
		assertEquals(Arrays.asList("全部", "文化动态", "本地频道"), texts(tabs));
		final ViewPager pager = (ViewPager) c.findViewById(R.id.CulturePager);
		// Page 0 lists the current city's items, so 广州's three titles must appear and 深圳's must
		// not.
		waitUntil(() -> titles(pageList(pager, 0, R.id.gd_culture_list)).containsAll(
				Arrays.asList("广州图书馆举办岭南文化讲座", "广州非遗展演周开幕", "省文化厅发布年度文化惠民计划")));
		assertFalse(titles(pageList(pager, 0, R.id.gd_culture_list)).contains("深圳读书月活动启动"));
		tabs.getChildAt(1).performClick();
		// Tapping the second tab fills page 1, and 广州非遗展演周开幕 must not be listed there.
		waitUntil(() -> titles(pageList(pager, 1, R.id.gd_culture_list)).contains("省文化厅发布年度文化惠民计划"));
		assertFalse(titles(pageList(pager, 1, R.id.gd_culture_list)).contains("广州非遗展演周开幕"));

		pickCity(c, c.findViewById(R.id.charge_city), "广州", 2);
		// Picking view 2 must reload page 0 with 深圳's items.
		waitUntil(() -> titles(pageList(pager, 0, R.id.gd_culture_list)).contains("深圳博物馆推出青铜器特展"));
		List<String> shenzhen = titles(pageList(pager, 0, R.id.gd_culture_list));
		// A set of the same size shows that the reload replaced the rows and added no duplicates.
		assertEquals(shenzhen.size(), new HashSet<String>(shenzhen).size());
		assertFalse(shenzhen.contains("广州非遗展演周开幕"));
		// The clicked row's intent must carry node_id 4 as an int extra.
		assertEquals(4, clickRow(c, pageList(pager, 0, R.id.gd_culture_list), shenzhen.indexOf("深圳博物馆推出青铜器特展"))
				.getIntExtra("node_id", 0));

		c.findViewById(R.id.institution).performClick();
		// The institution grid fills asynchronously; a row is then clicked by its title's index.
		waitUntil(() -> titles(list(c, R.id.institution_grid_view)).contains("深圳博物馆"));
		Intent org = clickRow(c, list(c, R.id.institution_grid_view), titles(list(c, R.id.institution_grid_view)).indexOf("深圳博物馆"));
		final NewsListActivity n = Robolectric.buildActivity(NewsListActivity.class, org).setup().get();
		// The organisation list screen must show the organisation's name, and its items must
		// exclude 广州's.
		assertTrue(texts(n).contains("深圳博物馆"));
		waitUntil(() -> titles(list(n, R.id.item_list)).containsAll(Arrays.asList("深圳博物馆推出青铜器特展", "深圳读书月活动启动")));
		assertFalse(titles(list(n, R.id.item_list)).contains("广州图书馆举办岭南文化讲座"));
		Intent article = clickRow(n, list(n, R.id.item_list), titles(list(n, R.id.item_list)).indexOf("深圳读书月活动启动"));
		assertEquals(NewsContentActivity.class.getName(), article.getComponent().getClassName());
		// This article intent must carry node_id 5.
		assertEquals(5, article.getIntExtra("node_id", 0));

		// recreated (e.g. turned): the pages it shows load
		ActivityController<CultureGDActivity2> turned = Robolectric.buildActivity(CultureGDActivity2.class, c.getIntent()).setup();
		final ViewPager restored = (ViewPager) turned.recreate().get().findViewById(R.id.CulturePager);
		waitUntil(() -> titles(pageList(restored, 0, R.id.gd_culture_list)).contains("广州非遗展演周开幕"));
	}

	@Test
	public void videosByCategoryPlayAndMore() {
		final FrameActivity2 a = openFind();
		// Both video entry points must open VideoActivity; the second intent builds the activity.
		click(a, a.findViewById(R.id.videos), VideoActivity.class);
		final VideoActivity v = Robolectric.buildActivity(VideoActivity.class,
				click(a, a.findViewById(R.id.video), VideoActivity.class)).setup().get();
		ViewGroup tabs = (ViewGroup) v.findViewById(R.id.video_tab);
		// The video screen's category tabs must read 讲座 and 演出, in that order.
		assertEquals(Arrays.asList("讲座", "演出"), texts(tabs));
		final ViewPager pager = (ViewPager) v.findViewById(R.id.VideoPager);
		waitUntil(() -> titles(pageList(pager, 0, R.id.video_list)).contains("岭南建筑漫谈"));
		tabs.getChildAt(1).performClick();
		// Page 1 fills only after its tab is tapped, and must not repeat page 0's video.
		waitUntil(() -> titles(pageList(pager, 1, R.id.video_list)).contains("粤剧经典选段"));
		assertFalse(titles(pageList(pager, 1, R.id.video_list)).contains("岭南建筑漫谈"));

		Intent open = clickRow(v, pageList(pager, 0, R.id.video_list), titles(pageList(pager, 0, R.id.video_list)).indexOf("岭南建筑漫谈"));
		final VideoContentActivity vc = Robolectric.buildActivity(VideoContentActivity.class, open).setup().get();
		waitUntil(() -> texts(vc).contains("岭南建筑漫谈"));
		final WebView web = (WebView) vc.findViewById(R.id.video_content);
		// The video's description is loaded with loadDataWithBaseURL, so its HTML is read from the
		// WebView shadow.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("镬耳屋"));
		// the thumbnail video1.png is 160 px wide
		waitUntil(() -> ((BitmapDrawable) ((ImageView) vc.findViewById(R.id.video_content_pic)).getDrawable())
				.getBitmap().getWidth() == 160);

		Intent play = click(vc, vc.findViewById(R.id.video_play), VideoPlayActivity.class);
		// The play intent's url extra must end with the stub server's video path.
		assertTrue(play.getStringExtra("url").endsWith("/files/video1.mp4"));
		VideoPlayActivity p = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
		// VideoPlayActivity must hand that url to the VideoView unchanged.
		assertEquals(play.getStringExtra("url"), shadowOf((VideoView) p.findViewById(R.id.video_view)).getVideoURIString());

		assertEquals(ShareActivity.class.getName(), more(vc, R.id.shared).getComponent().getClassName());
		// The report item passes node_id as a string extra, "7" here, unlike the int extras of
		// list clicks.
		assertEquals("7", more(vc, R.id.report).getStringExtra("node_id"));
		assertEquals(CommentActivity.class.getName(), more(vc, R.id.comment).getComponent().getClassName());
		more(vc, R.id.read);
		// Read mode reloads the video content, so the dark background is polled for.
		waitUntil(() -> shadowOf((WebView) vc.findViewById(R.id.video_content)).getLastLoadDataWithBaseURL().data
				.contains("background:#222222"));

		// A copy of the open intent with node_id 899 must give the no-content text rather than a
		// video.
		Intent unknown = new Intent(open).putExtra("node_id", 899);
		final VideoContentActivity empty = Robolectric.buildActivity(VideoContentActivity.class, unknown).setup().get();
		waitUntil(() -> texts(empty).contains("暂时没有该视频的内容"));
	}

	/** Taps an item of the video's more popup; the activity it started, if any. */
	static Intent more(Activity a, int item) {
		// Same steps as ArticleTest.more, but through the video_more button, and it works on any
		// activity.
		a.findViewById(R.id.video_more).performClick();
		PopupWindow popup = shadowOf((android.app.Application) context()).getLatestPopupWindow();
		popup.getContentView().findViewById(item).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void exhibitionPicturesOpenAndSwipe() {
		final FrameActivity2 a = openFind();
		final ExhibitionActivity e = Robolectric.buildActivity(ExhibitionActivity.class,
				click(a, a.findViewById(R.id.exhibition), ExhibitionActivity.class)).setup().get();
		waitUntil(() -> titles(list(e, R.id.pic_list)).contains("广东省博物馆馆藏精品展"));
		AdapterView<?> shows = list(e, R.id.pic_list);
		// The row is found by its title's index, and each of its four picture views must be
		// visible.
		View row = shows.getAdapter().getView(titles(shows).indexOf("广东省博物馆馆藏精品展"), null, shows);
		int[] pics = { R.id.exhibition_img_1, R.id.exhibition_img_2, R.id.exhibition_img_3, R.id.exhibition_img_4 };
		for (int id : pics) {
			assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
		}
		// Tapping the third picture must open ShowPicActivity on that picture, so the page label
		// reads 3/4.
		Intent show = click(e, row.findViewById(R.id.exhibition_img_3), ShowPicActivity.class);
		ShowPicActivity s = Robolectric.buildActivity(ShowPicActivity.class, show).setup().get();
		TextView page = (TextView) s.findViewById(R.id.page_show);
		assertEquals("3/4", page.getText().toString());
		((ViewPager) s.findViewById(R.id.pic_pager)).setCurrentItem(3);
		assertEquals("4/4", page.getText().toString());
		((ViewPager) s.findViewById(R.id.pic_pager)).setCurrentItem(0);
		assertEquals("1/4", page.getText().toString());
	}
}
