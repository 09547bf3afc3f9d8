/*
 * Test helper that walks a dialog's view tree depth first and collects every shown Button whose
 * text equals the given string. It asserts there is exactly one, clicks it and advances the
 * Robolectric main looper so work posted by the click runs.
 */
package com.renvevel.aiproforremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Taps the one shown button of a dialog by its text, then runs the main looper 50 ms. */
public final class DialogButton {

	public static void clickButton(Dialog dialog, String text) {
		assertNotNull(dialog);
		List<View> found = new ArrayList<View>();
		find(dialog.getWindow().getDecorView(), text, found);
		assertEquals("button " + text, 1, found.size());
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static void find(View v, String text, List<View> found) {
		// isShown also needs every ancestor to be visible, so buttons inside hidden containers are
		// not counted.
		if (v instanceof Button && text.equals(((Button) v).getText().toString()) && v.isShown()) {
			found.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), text, found);
			}
		}
	}
}
