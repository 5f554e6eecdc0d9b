package com.zenvinor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/**
 * The start command (not a test: surefire's patterns don't match it):
 * mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dtab=account [-Duser=demo]
 * Starts the stub server with stubs/server/sample-data.json, launches FrameActivity2, shows the tab
 * named by -Dtab (find, bookshelf, subscribe, account), saves target/screen.png and prints the
 * visible texts. -Duser=NAME first logs NAME in (password NAME123, as in the sample data).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	private static final StubServer SERVER = startServer();

	private static StubServer startServer() {
		try {
			StubServer server = StubServer.start(0, new File("stubs/server/sample-data.json"));
			System.setProperty("zenvinor.server", server.baseUrl());
			System.setProperty("zenvinor.wechat", server.baseUrl());
			return server;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@AfterClass
	public static void stopServer() {
		SERVER.stop();
	}

	@Test
	public void start() throws Exception {
		String user = System.getProperty("user");
		if (user != null && user.length() > 0) {
			AppTestBase.login(user); // the server setting already points at this sample-data server
		}
		FrameActivity2 activity = Robolectric.buildActivity(FrameActivity2.class).setup().get();
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && !(filled(activity, R.id.list_news)
				&& filled(activity, R.id.find_weekly) && filled(activity, R.id.list_video))) {
			settle(50);
		}
		settle(1500); // covers and images

		String tab = System.getProperty("tab", "find");
		int[] buttons = { R.id.MyBottemFindBtn, R.id.MyBottemBookShelfBtn, R.id.MyBottemSubscribeBtn, R.id.MyBottemAccountBtn };
		int index = java.util.Arrays.asList("find", "bookshelf", "subscribe", "account").indexOf(tab);
		if (index < 0) {
			throw new IllegalArgumentException("tab must be find, bookshelf, subscribe or account: " + tab);
		}
		activity.findViewById(buttons[index]).performClick();
		settle(1500);

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("tab " + tab + ", screen saved to target/screen.png");
		System.out.println("texts: " + texts(decor));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
		}
	}

	private static boolean filled(FrameActivity2 activity, int id) {
		AdapterView<?> view = (AdapterView<?>) activity.findViewById(id);
		return view.getAdapter() != null && view.getAdapter().getCount() > 0;
	}

	/**
	 * Runs the main looper (where Volley delivers) for the given time, moving its clock along so
	 * that delayed posts (ImageLoader batches its images by 100 ms) run too.
	 */
	private static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** The texts of the TextViews under the view that are on the screen, in layout order. */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
