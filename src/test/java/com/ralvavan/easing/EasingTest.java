package com.ralvavan.easing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EasingTest {

	private static final float DELTA = 1e-3f;

	@Test
	public void curvesRunFromStartToEnd_inOutPassesHalfwayAtMidTime() {
		assertEquals(31, Easing.values().length);
		for (Easing easing : Easing.values()) {
			String name = easing.getName();
			assertEquals(name, 10f, easing.ease(0, 10, 50, 2), DELTA);
			assertEquals(name, 60f, easing.ease(2, 10, 50, 2), DELTA);
			if (name.endsWith("InOut")) {
				assertEquals(name, 35f, easing.ease(1, 10, 50, 2), DELTA);
			}
		}

		// at a quarter of the time: "in" is slow at start, "out" fast, linear in between
		assertEquals(0.25f, Easing.LINEAR.ease(1, 0, 1, 4), DELTA);
		assertEquals(0.015625f, Easing.CUBIC_IN.ease(1, 0, 1, 4), DELTA);
		assertEquals(0.578125f, Easing.CUBIC_OUT.ease(1, 0, 1, 4), DELTA);
		assertEquals(0.0625f, Easing.CUBIC_IN_OUT.ease(1, 0, 1, 4), DELTA);
		// back goes below the start first, bounce out hits the end before settling
		assertTrue(Easing.BACK_IN.ease(1, 0, 1, 4) < 0);
		assertEquals(1f, Easing.BOUNCE_OUT.ease(1, 0, 1, 2.75f), DELTA);
	}
}
