/*
 * Tests Main, the list of wallpaper page rows, under Robolectric with native graphics so bitmaps
 * hold real pixels to compare. Its static helpers are shared with the other test classes: prefs
 * opens the settings file, launch starts Main as the launcher would, halves, png and store make
 * and save test pictures, and resId and pixel read back what a view shows. Tests seed preferences
 * and private files before launching, click views, then check keys and drawables. Keys carry
 * 1-based row numbers while view arrays start at 0, so image[1] is row 2 and its keys end in "_2".
 */
package jp.meltezo.android.multiple_picture_wallpaper_2;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
	/**
	 * Must name the same file and mode the app uses for seeded values to be seen; Robolectric
	 * gives each test a fresh application, so every test starts with an empty file.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PREF_MAIN_MULTIPLE_PICTURE_WALLPAPER", Context.MODE_PRIVATE);
	}

	/** Main as the launcher starts it. */
	static Main launch() {
		// The launch intent comes from the manifest, so the cast fails if the launcher activity is
		// not Main; idling the main looper runs work posted during setup before any assertion.
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Main main = (Main) Robolectric.buildActivity(Main.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** A picture whose left half is one colour and right half another. */
	static Bitmap halves(int width, int height, int left, int right) {
		// Fills everything with the right colour, then clips to columns 0 to width/2 and paints
		// the left one: at width 900, columns 0-449 are left and 450-899 right, and an odd width
		// such as 5 gives the extra column to the right.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(right);
		Canvas canvas = new Canvas(bitmap);
		canvas.clipRect(0, 0, width / 2, height);
		canvas.drawColor(left);
		return bitmap;
	}

	/**
	 * PNG is lossless and ignores the quality argument, so a decoded copy has exactly the same
	 * pixels.
	 */
	static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Stores a picture as a private file, as Main's save does. */
	static void store(String name, Bitmap bitmap) throws Exception {
		// openFileOutput writes into the app's private files directory, where openFileInput(name)
		// finds it, so the name must be a bare file name.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE)) {
			out.write(png(bitmap));
		}
	}

	/**
	 * x and y are fractions from 0 to 1, scaled by size minus one so that 1 picks the last pixel:
	 * on a 900-wide bitmap 0.1 gives column 89. Reads the drawable's own bitmap, not the view's
	 * scaled drawing, and needs a BitmapDrawable.
	 */
	static int pixel(ImageView view, float x, float y) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel((int) (x * (bitmap.getWidth() - 1)), (int) (y * (bitmap.getHeight() - 1)));
	}

	@Test
	public void startShowsThreeRowsWithDefaultPicturesNumbersAndSavedColour() {
		// 10, 20 and 30 are 0x0A, 0x14 and 0x1E, which with full alpha give the 0xFF0A141E
		// expected below.
		prefs().edit().putInt("PREF_DETAIL_BG_R", 10).putInt("PREF_DETAIL_BG_G", 20).putInt("PREF_DETAIL_BG_B", 30).commit();
		Main main = launch();
		assertEquals(3, main.subLayout.getChildCount());
		for (int row = 1; row <= 3; row++) {
			// Rows with no picture show the default, and each row's number image is looked up by
			// name, screen_no_1 to screen_no_3.
			assertEquals(R.drawable.default_picture, resId(main.image[row - 1].getDrawable()));
			assertEquals(main.getResources().getIdentifier("screen_no_" + row, "drawable", main.getPackageName()),
					resId(main.screen_no_image[row - 1].getDrawable()));
		}
		assertEquals(0xFF0A141E, ((ColorDrawable) main.frame_fit_off_color_pic.getBackground()).getColor());
		assertEquals(R.drawable.icon_slide_on, resId(main.icon_slide.getDrawable()));
		assertEquals(R.drawable.icon_shuffle_off, resId(main.icon_shuffle.getDrawable()));
	}

	@Test
	public void adRowHoldsTheBannerInsteadOfThePlaceholders() {
		Main main = launch();
		android.widget.LinearLayout ads = main.findViewById(R.id.linearLayoutAd);
		// The ad row must hold exactly one child, the banner, and the placeholder cells myCell1
		// and myCell4 must not exist anywhere in the window.
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof AdView);
		assertNull(main.findViewById(R.id.myCell1));
		assertNull(main.findViewById(R.id.myCell4));
	}

	@Test
	public void minusStopsAtOneRowAndArrowsHideAtTheEnds() {
		Main main = launch();
		// The first row hides its up arrow and the last row hides its down arrow.
		assertEquals(View.INVISIBLE, main.icon_arrow_ue[0].getVisibility());
		assertEquals(View.VISIBLE, main.icon_arrow_shita[0].getVisibility());
		assertEquals(View.VISIBLE, main.icon_arrow_ue[2].getVisibility());
		assertEquals(View.INVISIBLE, main.icon_arrow_shita[2].getVisibility());
		// Three rows drop to two, and the new last row hides its down arrow; minus hides itself
		// once one row is left, so the third click must change nothing. The count is stored on
		// each change.
		main.icon_minus.performClick();
		assertEquals(2, main.subLayout.getChildCount());
		assertEquals(View.INVISIBLE, main.icon_arrow_shita[1].getVisibility());
		main.icon_minus.performClick();
		assertEquals(View.INVISIBLE, main.icon_minus.getVisibility());
		main.icon_minus.performClick();
		assertEquals(1, main.subLayout.getChildCount());
		assertEquals(1, prefs().getInt("PREF_DETAIL_PAGE_COUNT", 0));
		main.icon_plus.performClick();
		assertEquals(2, main.subLayout.getChildCount());
		assertEquals(2, prefs().getInt("PREF_DETAIL_PAGE_COUNT", 0));
		assertEquals(View.VISIBLE, main.icon_minus.getVisibility());
	}

	@Test
	public void plusStopsAtTwoHundredRowsAndRowsFromTenShowTheirNumberAsText() {
		// Seeded at 199 rows, so one plus reaches the 200 limit; row 10, at index 9, shows its
		// number as the text "10".
		prefs().edit().putInt("PREF_DETAIL_PAGE_COUNT", 199).commit();
		Main main = launch();
		assertEquals("10", main.screen_no_text[9].getText().toString());
		main.icon_plus.performClick();
		assertEquals(200, main.subLayout.getChildCount());
		assertEquals(View.INVISIBLE, main.icon_plus.getVisibility());
		// At the limit plus is hidden, and a further click leaves both the rows and the stored
		// count at 200.
		main.icon_plus.performClick();
		assertEquals(200, main.subLayout.getChildCount());
		assertEquals(200, prefs().getInt("PREF_DETAIL_PAGE_COUNT", 0));
	}

	@Test
	public void pickedPictureIsSavedAsTwoFilesAndShownInItsRow() throws Exception {
		Main main = launch();
		// Row 2's picture starts a pick for any image; a cancelled result must not begin a save,
		// so no save flag key is written.
		main.image[1].performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertFalse(prefs().contains("PREF_DETAIL_SAVE_NOW_FLAG_2"));

		// A 900x600 red-and-blue picture served for the picked URI; the supplier builds a new
		// stream for each open, so the URI can be read more than once.
		byte[] picture = png(halves(900, 600, Color.RED, Color.BLUE));
		Uri uri = Uri.parse("content://media/picked/1");
		shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picture));
		main.image[1].performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
		// Waits at most 100 rounds of 100 ms for row 2's save flag to read false and the row to
		// show red. The default true means a missing flag also keeps it waiting, and each round
		// idles the main looper so posted work runs.
		for (int i = 0; i < 100 && (prefs().getBoolean("PREF_DETAIL_SAVE_NOW_FLAG_2", true) || pixel(main.image[1], 0.1f, 0.5f) != Color.RED); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(prefs().getBoolean("PREF_DETAIL_SAVE_NOW_FLAG_2", true));
		assertTrue(prefs().getBoolean("PREF_DETAIL_CHANGE_FLAG_2", false));
		// Both stored files keep the full 900-pixel width: column 10 lies in the red half and
		// column 890 in the blue.
		for (String key : new String[] {"PREF_DETAIL_IMG_2", "PREF_DETAIL_IMG_SAMPLE_2"}) {
			Bitmap saved = BitmapFactory.decodeStream(main.openFileInput(prefs().getString(key, "")));
			assertEquals(900, saved.getWidth());
			assertEquals(Color.RED, saved.getPixel(10, 300));
			assertEquals(Color.BLUE, saved.getPixel(890, 300));
		}
		assertEquals(Color.RED, pixel(main.image[1], 0.1f, 0.5f));
		assertEquals(Color.BLUE, pixel(main.image[1], 0.9f, 0.5f));
		assertEquals(R.drawable.default_picture, resId(main.image[0].getDrawable()));
	}

	@Test
	public void arrowsSwapTwoRowsSettingsAndRefreshBoth() throws Exception {
		// Row 1 gets an all-red sample with rotation 2, fit off and a left crop of 0.25, while row
		// 2 has no keys at all.
		store("red", halves(300, 300, Color.RED, Color.RED));
		prefs().edit().putString("PREF_DETAIL_IMG_SAMPLE_1", "red").putInt("PREF_DETAIL_KAITEN_1", 2)
				.putBoolean("PREF_DETAIL_FIT_1", false).putFloat("PREF_DETAIL_IMG_RATE_LEFT_1", 0.25f).commit();
		Main main = launch();
		assertEquals(Color.RED, pixel(main.image[0], 0.5f, 0.5f));
		// Row 2's up arrow swaps rows 1 and 2. Every setting moves, row 2's unset values arrive in
		// row 1 as rotation 0 and fit on, and both rows are marked changed.
		main.icon_arrow_ue[1].performClick();
		SharedPreferences p = prefs();
		assertEquals("red", p.getString("PREF_DETAIL_IMG_SAMPLE_2", ""));
		assertEquals("PREF_DETAIL_IMG_SAMPLE_2", p.getString("PREF_DETAIL_IMG_SAMPLE_1", ""));
		assertEquals(2, p.getInt("PREF_DETAIL_KAITEN_2", 0));
		assertEquals(0, p.getInt("PREF_DETAIL_KAITEN_1", -1));
		assertFalse(p.getBoolean("PREF_DETAIL_FIT_2", true));
		assertEquals(0.25f, p.getFloat("PREF_DETAIL_IMG_RATE_LEFT_2", 0), 0);
		assertTrue(p.getBoolean("PREF_DETAIL_CHANGE_FLAG_1", false) && p.getBoolean("PREF_DETAIL_CHANGE_FLAG_2", false));
		assertEquals(R.drawable.default_picture, resId(main.image[0].getDrawable()));
		assertEquals(Color.RED, pixel(main.image[1], 0.5f, 0.5f));
		assertEquals(R.drawable.icon_fit_on, resId(main.icon_fit[0].getDrawable()));
		assertEquals(R.drawable.icon_fit_off, resId(main.icon_fit[1].getDrawable()));
		// Row 1's down arrow swaps the same pair back, which returns the red sample to row 1.
		main.icon_arrow_shita[0].performClick();
		assertEquals("red", prefs().getString("PREF_DETAIL_IMG_SAMPLE_1", ""));
		assertEquals(Color.RED, pixel(main.image[0], 0.5f, 0.5f));
	}

	@Test
	public void rotateTurnsPictureAndCropAQuarterAtATime() throws Exception {
		store("halves", halves(900, 600, Color.RED, Color.BLUE));
		prefs().edit().putString("PREF_DETAIL_IMG_SAMPLE_1", "halves")
				.putFloat("PREF_DETAIL_IMG_RATE_LEFT_1", 0.1f).putFloat("PREF_DETAIL_IMG_RATE_RIGHT_1", 0.6f)
				.putFloat("PREF_DETAIL_IMG_RATE_TOP_1", 0.2f).putFloat("PREF_DETAIL_IMG_RATE_BOTTOM_1", 0.9f).commit();
		Main main = launch();
		// One clockwise quarter turn maps the crop as new left = 1 - old bottom = 0.1, right = 1 -
		// old top = 0.8, top = old left = 0.1 and bottom = old right = 0.6.
		main.icon_kaiten[0].performClick();
		SharedPreferences p = prefs();
		assertEquals(1, p.getInt("PREF_DETAIL_KAITEN_1", 0));
		assertEquals(0.1f, p.getFloat("PREF_DETAIL_IMG_RATE_LEFT_1", 0), 1e-6);
		assertEquals(0.8f, p.getFloat("PREF_DETAIL_IMG_RATE_RIGHT_1", 0), 1e-6);
		assertEquals(0.1f, p.getFloat("PREF_DETAIL_IMG_RATE_TOP_1", 0), 1e-6);
		assertEquals(0.6f, p.getFloat("PREF_DETAIL_IMG_RATE_BOTTOM_1", 0), 1e-6);
		assertTrue(p.getBoolean("PREF_DETAIL_CHANGE_FLAG_1", false));
		// Turned a quarter clockwise, the red left half is on top.
		assertEquals(Color.RED, pixel(main.image[0], 0.5f, 0.05f));
		assertEquals(Color.BLUE, pixel(main.image[0], 0.5f, 0.95f));
		// Three more turns make four, which brings the rotation back to 0 and the crop back to its
		// seeded values.
		for (int i = 0; i < 3; i++) {
			main.icon_kaiten[0].performClick();
		}
		assertEquals(0, prefs().getInt("PREF_DETAIL_KAITEN_1", -1));
		assertEquals(0.1f, prefs().getFloat("PREF_DETAIL_IMG_RATE_LEFT_1", 0), 1e-6);
		assertEquals(0.9f, prefs().getFloat("PREF_DETAIL_IMG_RATE_BOTTOM_1", 0), 1e-6);
	}

	@Test
	public void fitSlideAndShuffleIconsToggleTheirSettings() {
		Main main = launch();
		// icon_fit[2] is row 3, so its keys end in "_3"; a second click turns fit back on.
		main.icon_fit[2].performClick();
		assertFalse(prefs().getBoolean("PREF_DETAIL_FIT_3", true));
		assertTrue(prefs().getBoolean("PREF_DETAIL_CHANGE_FLAG_3", false));
		assertEquals(R.drawable.icon_fit_off, resId(main.icon_fit[2].getDrawable()));
		main.icon_fit[2].performClick();
		assertTrue(prefs().getBoolean("PREF_DETAIL_FIT_3", false));
		assertEquals(R.drawable.icon_fit_on, resId(main.icon_fit[2].getDrawable()));

		// Slide and shuffle apply to the whole wallpaper, so their keys have no row number; slide
		// starts on and shuffle starts off.
		main.icon_slide.performClick();
		main.icon_shuffle.performClick();
		assertFalse(prefs().getBoolean("PREF_DETAIL_SLIDE", true));
		assertTrue(prefs().getBoolean("PREF_DETAIL_SHUFFLE", false));
		assertEquals(R.drawable.icon_slide_off, resId(main.icon_slide.getDrawable()));
		assertEquals(R.drawable.icon_shuffle_on, resId(main.icon_shuffle.getDrawable()));
		main.icon_slide.performClick();
		main.icon_shuffle.performClick();
		assertEquals(R.drawable.icon_slide_on, resId(main.icon_slide.getDrawable()));
		assertEquals(R.drawable.icon_shuffle_off, resId(main.icon_shuffle.getDrawable()));
	}

	@Test
	public void iconsStartTheirScreensAndBackCloses() {
		Main main = launch();
		// The swatch and its caption both open BgColor; a row's trimming icon stores the row
		// number as the string "2" before it starts Trimming.
		main.frame_fit_off_color_pic.performClick();
		assertEquals(BgColor.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.icon_fit_off_color_txt.performClick();
		assertEquals(BgColor.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.icon_trimming[1].performClick();
		assertEquals(Trimming.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2", prefs().getString("PREF_DETAIL_TRIMMING_TARGET", ""));

		// The setting icon opens the system's live wallpaper chooser pointed at this app's
		// wallpaper service, and the review icon opens the app's store page.
		main.icon_setting.performClick();
		Intent preview = shadowOf(main).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
		assertEquals(new ComponentName(main, MultiplePictureWallpaper.class),
				preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		main.icon_review.performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=jp.meltezo.android.multiple_picture_wallpaper_2",
				store.getDataString());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
