/*
 * Builds a ch_separator_item_view under Robolectric and checks its starting text colour against
 * android.R.color.secondary_text_dark.
 */
package com.belbevan.views;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

/**
 * A separator's title is drawn in the platform's secondary text colour for dark backgrounds.
 */
@RunWith(RobolectricTestRunner.class)
public class ch_separator_item_view_test {
	@Test public void the_title_takes_the_secondary_dark_text_colour() {
		Context context = RuntimeEnvironment.getApplication();
		// The expected colour is resolved through the same context, so the test holds for whatever
		// value the emulated platform gives that colour.
		assertEquals(context.getColor(android.R.color.secondary_text_dark), new ch_separator_item_view(context).getCurrentTextColor());
	}
}
