/*
 * Tests the crop screen for row 2 under Robolectric on a 360x800 dp screen, with native graphics
 * so pixels are real. openRowTwo seeds a turned, cropped picture and starts Trimming from the
 * intent that Main's row-2 icon sends. It keeps Main's controller so a test can resume Main
 * afterwards. Tests then drag the corner dots and check view positions in pixels, which equal dp
 * at Robolectric's default mdpi density.
 */
package jp.meltezo.android.multiple_picture_wallpaper_2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static jp.meltezo.android.multiple_picture_wallpaper_2.MainTest.halves;
import static jp.meltezo.android.multiple_picture_wallpaper_2.MainTest.pixel;
import static jp.meltezo.android.multiple_picture_wallpaper_2.MainTest.prefs;
import static jp.meltezo.android.multiple_picture_wallpaper_2.MainTest.resId;
import static jp.meltezo.android.multiple_picture_wallpaper_2.MainTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class TrimmingTest {
	/**
	 * Stays paused while Trimming runs, so a test can resume Main after OK and check what it
	 * shows.
	 */
	ActivityController<Main> main;
	Trimming trimming;
	ImageView picture;

	/** Row 2 holds a 900x600 picture, red left and blue right, turned a quarter, cropped to 0.1-0.9 by 0.2-0.8. */
	void openRowTwo() throws Exception {
		store("two", halves(900, 600, Color.RED, Color.BLUE));
		// The full and sample keys name the same file, and rotation 1 turns the 900x600 picture
		// into 600x900.
		prefs().edit().putString("PREF_DETAIL_IMG_2", "two").putString("PREF_DETAIL_IMG_SAMPLE_2", "two")
				.putInt("PREF_DETAIL_KAITEN_2", 1)
				.putFloat("PREF_DETAIL_IMG_RATE_LEFT_2", 0.1f).putFloat("PREF_DETAIL_IMG_RATE_RIGHT_2", 0.9f)
				.putFloat("PREF_DETAIL_IMG_RATE_TOP_2", 0.2f).putFloat("PREF_DETAIL_IMG_RATE_BOTTOM_2", 0.8f).commit();
		main = Robolectric.buildActivity(Main.class).setup();
		main.get().icon_trimming[1].performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		main.pause();
		trimming = Robolectric.buildActivity(Trimming.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		picture = trimming.findViewById(R.id.ImageViewMain);
	}

	View view(int id) {
		return trimming.findViewById(id);
	}

	/**
	 * Sends a down and then a move offset by dx, dy straight to the dot, with no up, so each call
	 * is a fresh gesture. Only the offset matters, not the start at 100,100.
	 */
	void drag(int id, int dx, int dy) {
		long now = SystemClock.uptimeMillis();
		View dot = view(id);
		dot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		dot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
	}

	@Test
	public void showsTheRowsPictureTurnedWithDotsAtItsCrop() throws Exception {
		openRowTwo();
		// 600x900 after the turn, fitted to 290dp by 450dp.
		assertEquals(290, picture.getWidth());
		assertEquals(435, picture.getHeight());
		assertEquals(Color.RED, pixel(picture, 0.5f, 0.1f));
		assertEquals(Color.BLUE, pixel(picture, 0.5f, 0.9f));
		int half = view(R.id.dotTopLeft).getWidth() / 2;
		// Dot centres sit on the crop edges: left 0.1 × 290 = 29, right 0.9 × 290 = 261, top 0.2 ×
		// 435 = 87 and bottom 0.8 × 435 = 348. The dark bands end at those centres.
		assertEquals(picture.getLeft() + 29, view(R.id.dotTopLeft).getLeft() + half);
		assertEquals(picture.getLeft() + 261, view(R.id.dotBottomRight).getLeft() + half);
		assertEquals(picture.getTop() + 87, view(R.id.dotTopLeft).getTop() + half);
		assertEquals(picture.getTop() + 348, view(R.id.dotBottomRight).getTop() + half);
		assertEquals(view(R.id.dotTopLeft).getLeft() + half, view(R.id.darkLeft).getRight());
		assertEquals(view(R.id.dotBottomRight).getTop() + half, view(R.id.darkBottom).getTop());
		assertEquals(25, view(R.id.darkTop).getTop());
	}

	@Test
	public void dotsMoveWithTheFingerWithinThePictureAndNeverCross() throws Exception {
		openRowTwo();
		int left = view(R.id.dotTopLeft).getLeft();
		int top = view(R.id.dotTopLeft).getTop();
		drag(R.id.dotTopLeft, 20, 30);
		// Moving one corner drags its neighbours along, so the crop stays a rectangle.
		assertEquals(left + 20, view(R.id.dotTopLeft).getLeft());
		assertEquals(top + 30, view(R.id.dotTopRight).getTop());
		assertEquals(left + 20, view(R.id.dotBottomLeft).getLeft());
		// A far drag is held at the picture's edge, with the dot's centre on that edge.
		drag(R.id.dotTopLeft, -500, -500);
		int half = view(R.id.dotTopLeft).getWidth() / 2;
		assertEquals(picture.getLeft() - half, view(R.id.dotTopLeft).getLeft());
		assertEquals(picture.getTop() - half, view(R.id.dotTopLeft).getTop());
		// Dragging bottom-right past top-left stops with its left and top edges on top-left's
		// centre, so the corners never cross.
		drag(R.id.dotBottomRight, -1000, -1000);
		assertEquals(view(R.id.dotTopLeft).getLeft() + half, view(R.id.dotBottomRight).getLeft());
		assertEquals(view(R.id.dotTopLeft).getTop() + half, view(R.id.dotBottomRight).getTop());
	}

	@Test
	public void ratioLockKeepsTheScreensProportions() throws Exception {
		openRowTwo();
		ImageView ratio = (ImageView) view(R.id.icon_hiritsu);
		ratio.performClick();
		assertEquals(R.drawable.icon_hiritsu_on, resId(ratio.getDrawable()));
		// The screen's width over height is 0.45, and the dot span must keep it within 0.01, both
		// when the lock is turned on and after a horizontal drag.
		float screen = 360f / 800f;
		View topLeft = view(R.id.dotTopLeft), bottomRight = view(R.id.dotBottomRight);
		assertEquals(screen, (bottomRight.getLeft() - topLeft.getLeft()) / (float) (bottomRight.getTop() - topLeft.getTop()), 0.01);
		drag(R.id.dotBottomRight, -60, 0);
		assertEquals(screen, (bottomRight.getLeft() - topLeft.getLeft()) / (float) (bottomRight.getTop() - topLeft.getTop()), 0.01);
		ratio.performClick();
		assertEquals(R.drawable.icon_hiritsu_off, resId(ratio.getDrawable()));
	}

	@Test
	public void okStoresTheCropForTheRowAndMainShowsIt() throws Exception {
		openRowTwo();
		// Moving the bottom dot up 174 pixels puts it at 348 - 174 = 174 of 435, so bottom becomes
		// 0.4 while the other edges keep their values.
		drag(R.id.dotBottomRight, 0, -174);
		view(R.id.iconOk).performClick();
		assertTrue(trimming.isFinishing());
		assertEquals(0.1f, prefs().getFloat("PREF_DETAIL_IMG_RATE_LEFT_2", 0), 0.01);
		assertEquals(0.9f, prefs().getFloat("PREF_DETAIL_IMG_RATE_RIGHT_2", 0), 0.01);
		assertEquals(0.2f, prefs().getFloat("PREF_DETAIL_IMG_RATE_TOP_2", 0), 0.01);
		assertEquals(0.4f, prefs().getFloat("PREF_DETAIL_IMG_RATE_BOTTOM_2", 0), 0.01);
		assertTrue(prefs().getBoolean("PREF_DETAIL_CHANGE_FLAG_2", false));
		main.resume();
		// Once Main has resumed, the trimming change key must be gone.
		assertFalse(prefs().contains("PREF_DETAIL_TRIMMING_CHANGE"));
		// Rows 0.2 to 0.4 of the turned picture lie in its red top half.
		assertEquals(Color.RED, pixel(main.get().image[1], 0.5f, 0.95f));
	}

	@Test
	public void cancelAndBackStoreNothing() throws Exception {
		openRowTwo();
		drag(R.id.dotTopLeft, 40, 40);
		view(R.id.iconCancel).performClick();
		assertTrue(trimming.isFinishing());
		// A second Trimming built with no intent, to show that Back also discards a drag.
		trimming = Robolectric.buildActivity(Trimming.class).setup().get();
		drag(R.id.dotTopLeft, 40, 40);
		trimming.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(trimming.isFinishing());
		assertEquals(0.1f, prefs().getFloat("PREF_DETAIL_IMG_RATE_LEFT_2", 0), 0);
		assertFalse(prefs().contains("PREF_DETAIL_TRIMMING_CHANGE"));
	}
}
