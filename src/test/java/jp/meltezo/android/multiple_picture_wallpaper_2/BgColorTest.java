/*
 * Tests the background-colour screen that Main's swatch opens, with the shared preference file as
 * the only link between the two activities. Each test seeds colour keys, opens BgColor from the
 * intent Main really starts, edits a bar and leaves by OK, Cancel or Back. It then resumes Main
 * and reads its swatch.
 */
package jp.meltezo.android.multiple_picture_wallpaper_2;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static jp.meltezo.android.multiple_picture_wallpaper_2.MainTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BgColorTest {
	/**
	 * Assumes a ColorDrawable background; any other drawable throws ClassCastException here.
	 */
	static int colour(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/** Main, then BgColor as Main's swatch starts it. */
	static BgColor open(ActivityController<Main> main) {
		// The click records the start in Main's shadow, and getNextStartedActivity consumes it, so
		// each open needs its own click; pausing Main first makes the later resume a real return
		// to it.
		main.get().frame_fit_off_color_pic.performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		main.pause();
		return Robolectric.buildActivity(BgColor.class, intent).setup().get();
	}

	@Test
	public void barsShowTheColourAndOkSavesItForMain() {
		// Red is left unset, so its bar should read 0; values show as three digits, so 7 appears
		// as "007".
		prefs().edit().putInt("PREF_DETAIL_BG_G", 7).putInt("PREF_DETAIL_BG_B", 255).commit();
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		BgColor bg = open(main);
		assertEquals("000", bg.text_red.getText().toString());
		assertEquals("007", bg.text_green.getText().toString());
		assertEquals("255", bg.text_blue.getText().toString());
		assertEquals(Color.rgb(0, 7, 255), colour(bg.frame_fit_off_color_pic));
		assertNull(bg.findViewById(R.id.myCell1));

		// The bar updates its text and the preview at once: red 128 with the seeded 7 and 255
		// gives rgb(128, 7, 255).
		bg.seek_red.setProgress(128);
		assertEquals("128", bg.text_red.getText().toString());
		assertEquals(Color.rgb(128, 7, 255), colour(bg.frame_fit_off_color_pic));
		bg.findViewById(R.id.iconOk).performClick();
		assertTrue(bg.isFinishing());
		assertEquals(128, prefs().getInt("PREF_DETAIL_BG_R", 0));
		main.resume();
		assertEquals(Color.rgb(128, 7, 255), colour(main.get().frame_fit_off_color_pic));
	}

	@Test
	public void cancelAndBackKeepTheOldColour() {
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		BgColor bg = open(main);
		bg.seek_green.setProgress(200);
		bg.findViewById(R.id.iconCancel).performClick();
		assertTrue(bg.isFinishing());
		// resume() returns the controller, so Main is back in front before the next open.
		bg = open(main.resume());
		bg.seek_blue.setProgress(90);
		bg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(bg.isFinishing());
		main.resume();
		// Neither discarded edit may reach the preferences, and with no colour keys Main's swatch
		// is expected to be black.
		assertFalse(prefs().contains("PREF_DETAIL_BG_G") || prefs().contains("PREF_DETAIL_BG_B"));
		assertEquals(Color.BLACK, colour(main.get().frame_fit_off_color_pic));
	}
}
