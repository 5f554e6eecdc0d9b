package com.zenvinor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenvinor.utils.DataUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** Runs the app under Robolectric against one stub server per JVM, started on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

	protected static final String SERVER = startServer(new File("src/test/resources/server/test-data.json"));

	/** Starts the stub server once per JVM and points the app's server setting at it. */
	static String startServer(File data) {
		String url = System.getProperty("zenvinor.server");
		if (url == null) {
			try {
				url = StubServer.start(0, data).baseUrl();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			System.setProperty("zenvinor.server", url);
			System.setProperty("zenvinor.wechat", url);
		}
		return url;
	}

	/** A test's requests still in flight must not be answered into the next test's app. */
	@After
	public void cancelRequests() {
		RequestQueue queue = AppController.getInstance().getRequestQueue();
		queue.cancelAll(new RequestQueue.RequestFilter() {
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		queue.stop();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper (where Volley delivers) until the condition holds, or fails after 10 s. */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not met in 10 s");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Idles until every request the app has sent, and those its answers sent, is answered. */
	protected static void waitForRequests() {
		final Set<?> current = ReflectionHelpers.getField(AppController.getInstance().getRequestQueue(), "mCurrentRequests");
		waitUntil(() -> current.isEmpty());
	}

	/** Logs the user in on the server and stores the token as the app's login does. */
	protected static String login(String username) throws Exception {
		JSONObject answer = get("/api/1/user/login?username=" + username + "&password=" + username + "123");
		String token = answer.getJSONObject("data").getString("user_token");
		DataUtil.saveToken(context(), token);
		DataUtil.saveUserName(context(), username);
		return token;
	}

	/** A plain GET of the stub server, for checking what the app did there. */
	protected static JSONObject get(String path) throws Exception {
		try (InputStream in = new URL(SERVER + path).openStream()) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	protected static String encode(String text) throws Exception {
		return URLEncoder.encode(text, "UTF-8");
	}

	/** The texts of the shown TextViews under the view, in layout order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	protected static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** A camera preview frame (NV21: luminance, then grey chroma) showing the text as a QR code. */
	protected static byte[] nv21(String text, int width, int height) {
		try {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
			byte[] frame = new byte[width * height * 3 / 2];
			Arrays.fill(frame, (byte) 128);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					frame[y * width + x] = (byte) (qr.get(x, y) ? 0 : 255);
				}
			}
			return frame;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
