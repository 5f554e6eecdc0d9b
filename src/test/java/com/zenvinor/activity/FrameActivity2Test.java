package com.zenvinor.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FrameActivity2Test extends AppTestBase {

	@Test
	public void openShowsFindTabWithServerContent() {
		final FrameActivity2 activity = Robolectric.buildActivity(FrameActivity2.class).setup().get();
		waitUntil(() -> texts(activity).contains("广州"));
		System.out.println(texts(activity));
		assertTrue(AppController.getInstance().getMagazineCategoryList().size() > 0);
	}
}
