/*
 * Robolectric tests for two screens reached from the Find tab: Shake and the topic list.
 * openFromFind returns an activity controller not yet set up, so a test can prepare system
 * services first. In the shake test, the accelerometer is registered before setup, and an injected
 * reading triggers a vibration and a request for hot issues. The returned rows with their covers
 * are checked against the server, and a tap must open the matching issue. A second shake is then
 * followed at once by tearing the screen down. The answer must still rebuild the rows while the
 * sensor listener stays unregistered.
 */
package com.zenvinor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The Find tab's device jobs (shake, scan) and its topic list. */
public class ShakeTest extends AppTestBase {

	/** Taps a Find tab icon and returns the screen it asks for, not yet created. */
	private static <T extends Activity> ActivityController<T> openFromFind(int icon, Class<T> screen) {
		FrameActivity2 frame = Robolectric.buildActivity(FrameActivity2.class).setup().get();
		frame.findViewById(icon).performClick();
		Intent intent = shadowOf(frame).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent);
	}

	@Test
	public void shakeVibratesListsHotIssuesAndARowOpensThatIssue() throws Exception {
		ActivityController<Shake> controller = openFromFind(R.id.yaoyao, Shake.class);
		SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before setup(), so it already exists when the screen runs its
		// lifecycle. The listener check later in the test relies on this.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Shake shake = controller.setup().get();

		// The event reports 30 on the x axis, 5 on y and 9.8 on z.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 30f, 5f, 9.8f }).build());
		Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// The vibrator must be running with the pattern 500, 200, 500, 200 ms.
		assertArrayEquals(new long[] { 500, 200, 500, 200 }, shadowOf(vibrator).getPattern());

		// The main looper clock moves on two seconds so that delayed work after the shake runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		final LinearLayout shown = (LinearLayout) shake.findViewById(R.id.show_message);
		waitUntil(() -> shown.getChildCount() == 3);
		assertEquals("你收到3条热门杂志", ((TextView) shake.findViewById(R.id.yao_message)).getText().toString());
		// The first child of each row is its cover ImageView. The looper advances 100 ms per check
		// until a bitmap is set.
		for (int i = 0; i < shown.getChildCount(); i++) {
			final ImageView cover = (ImageView) ((LinearLayout) shown.getChildAt(i)).getChildAt(0);
			waitUntil(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return cover.getDrawable() != null;
			});
			assertNotNull(((BitmapDrawable) cover.getDrawable()).getBitmap());
		}

		// Row 1 is tapped. The start may be posted rather than immediate, hence the wait for an
		// intent.
		final LinearLayout row = (LinearLayout) shown.getChildAt(1);
		row.performClick();
		waitUntil(() -> shadowOf(shake).peekNextStartedActivity() != null);
		Intent intent = shadowOf(shake).getNextStartedActivity();
		assertEquals(DetailWeeklyActivity.class.getName(), intent.getComponent().getClassName());
		// The issue info for the intent's issue_id must give the same mag_id, passed as a String,
		// and a mag_name equal to the row's second child text.
		JSONObject issue = get("/api/1/magazine/issue/info?issue_id=" + intent.getIntExtra("issue_id", -1))
				.getJSONObject("data");
		assertEquals(issue.getInt("mag_id") + "", intent.getStringExtra("mag_id"));
		assertEquals(issue.getString("mag_name"), ((TextView) row.getChildAt(1)).getText().toString());

		// Shaken again and left at once: the answer still comes, but the listener stays off.
		assertTrue(shadowOf(sensors).hasListener(shake.mShakeListener));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 30f, 5f, 9.8f }).build());
		shake.finish();
		// The screen is finished and taken through pause, stop and destroy. The second shake's
		// reply is still pending at this point.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The reply must replace row 1 even after destroy, while the listener must no longer be
		// registered.
		waitUntil(() -> shown.getChildAt(1) != row);
		assertFalse(shadowOf(sensors).hasListener(shake.mShakeListener));
	}

	@Test
	public void topicsListFromTheServerAndATapOpensTheArticle() throws Exception {
		SubjectActivity topics = openFromFind(R.id.subject, SubjectActivity.class).setup().get();
		final ListView list = (ListView) topics.findViewById(R.id.subject_list);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		// The list items must be the server's topic titles, in the same order.
		JSONArray served = get("/api/1/topics").getJSONObject("data").getJSONArray("list");
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < served.length(); i++) {
			titles.add(served.getJSONObject(i).getString("title"));
		}
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.add((String) list.getAdapter().getItem(i));
		}
		assertEquals(titles, shown);

		// Topic 1 opens NewsContentActivity with that topic's node_id from the server.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent intent = shadowOf(topics).getNextStartedActivity();
		assertEquals(NewsContentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(served.getJSONObject(1).getInt("node_id"), intent.getIntExtra("node_id", -1));
	}
}
