/*
 * Tests the live wallpaper's engine by driving it on a BitmapSurfaceHolder of 100x200 pixels and
 * reading the frame it draws. Pictures are stored as Main stores them and named in the
 * preferences. scroll feeds launcher offsets and swipe feeds a touch down and up. Each test then
 * checks which page's colour lies at a given pixel.
 */
package jp.meltezo.android.multiple_picture_wallpaper_2;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

import static jp.meltezo.android.multiple_picture_wallpaper_2.MainTest.halves;
import static jp.meltezo.android.multiple_picture_wallpaper_2.MainTest.prefs;
import static jp.meltezo.android.multiple_picture_wallpaper_2.MainTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	/**
	 * Solid colours of pages 1 to 3, indexed by page minus one.
	 */
	static final int[] PAGES = {Color.RED, Color.GREEN, Color.BLUE};
	/**
	 * JUnit makes a new instance for each test, so each test has its own surface; its 100x200 size
	 * matches the stored pictures, so a fitted page fills the frame.
	 */
	BitmapSurfaceHolder surface = new BitmapSurfaceHolder(100, 200);
	MultiplePictureWallpaper.CubeEngine engine;

	/** Pages 1-3 stored as Main stores them: solid red, green and blue. */
	static void storeThreePages() throws Exception {
		for (int page = 1; page <= 3; page++) {
			// The file name equals the preference key and is stored as that key's value.
			store("PREF_DETAIL_IMG_" + page, halves(100, 200, PAGES[page - 1], PAGES[page - 1]));
			prefs().edit().putString("PREF_DETAIL_IMG_" + page, "PREF_DETAIL_IMG_" + page).commit();
		}
	}

	/** The engine the service makes, driven as the system drives it, on a surface of our own. */
	void start() {
		MultiplePictureWallpaper service = Robolectric.setupService(MultiplePictureWallpaper.class);
		// The service must still create a CubeEngine on its own, but the engine used is the one
		// show builds on this holder.
		assertTrue(service.onCreateEngine() instanceof MultiplePictureWallpaper.CubeEngine);
		engine = surface.show(service);
	}

	/** The launcher's first two offsets switch offset mode on; then it scrolls to the given one. */
	void scroll(float... offsets) {
		// An xOffsetStep of 0.5 puts three screens at offsets 0, 0.5 and 1.
		engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, 0, 0);
		engine.onOffsetsChanged(0f, 0, 0.5f, 0, 0, 0);
		for (float offset : offsets) {
			engine.onOffsetsChanged(offset, 0, 0.5f, 0, 0, 0);
		}
	}

	void swipe(int from, int to) {
		long now = SystemClock.uptimeMillis();
		// Both events share one time and y = 100. Only the horizontal distance and direction
		// matter, and x may lie beyond the 100-pixel surface.
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 100, 0));
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 100, 0));
	}

	int pixel(int x, int y) {
		return surface.bitmap.getPixel(x, y);
	}

	@Test
	public void simpleModeShowsThePageForTheLaunchersOffset() throws Exception {
		storeThreePages();
		prefs().edit().putBoolean("PREF_DETAIL_SLIDE", false).commit();
		start();
		// With slide off, each offset shows one whole page: 0 shows page 1, 0.5 page 2 and 1 page
		// 3.
		scroll(0f);
		assertEquals(Color.RED, pixel(50, 100));
		scroll(0.5f);
		assertEquals(Color.GREEN, pixel(50, 100));
		scroll(1.0f);
		assertEquals(Color.BLUE, pixel(50, 100));
	}

	@Test
	public void slideModeShowsNeighbouringPagesMovedByTheOffset() throws Exception {
		store("one", halves(100, 200, Color.RED, Color.BLUE));
		store("two", halves(100, 200, Color.GREEN, Color.YELLOW));
		prefs().edit().putString("PREF_DETAIL_IMG_1", "one").putString("PREF_DETAIL_IMG_2", "two").commit();
		start();
		// 0.25 lies halfway between page 1 at 0 and page 2 at 0.5. Page 1 has moved half a width
		// left, so its blue right half fills x below 50, and page 2's green left half fills the
		// rest.
		scroll(0.25f);
		assertEquals(Color.BLUE, pixel(10, 100));
		assertEquals(Color.BLUE, pixel(40, 100));
		assertEquals(Color.GREEN, pixel(60, 100));
		assertEquals(Color.GREEN, pixel(90, 100));
	}

	@Test
	public void swipesChangePagesWhereTheLauncherDoesNotScroll() throws Exception {
		storeThreePages();
		start();
		// The window must not be flagged untouchable, or touches would never reach the engine.
		int flags = ReflectionHelpers.getField(engine, "mWindowFlags");
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		assertEquals(Color.RED, pixel(50, 100));
		// A 100-pixel swipe left moves to the next page, while a 40-pixel one changes nothing; two
		// swipes right from page 2 pass page 1 and wrap round to page 3.
		swipe(300, 200);
		assertEquals(Color.GREEN, pixel(50, 100));
		swipe(300, 260);
		assertEquals(Color.GREEN, pixel(50, 100));
		swipe(200, 300);
		swipe(200, 300);
		assertEquals(Color.BLUE, pixel(50, 100));

		// With shuffle on, every swipe must still change the page, and 12 swipes must reach all
		// three.
		prefs().edit().putBoolean("PREF_DETAIL_SHUFFLE", true).commit();
		Set<Integer> seen = new HashSet<>();
		for (int i = 0; i < 12; i++) {
			int before = pixel(50, 100);
			swipe(300, 200);
			assertNotEquals(before, pixel(50, 100));
			seen.add(pixel(50, 100));
		}
		assertEquals(3, seen.size());
	}

	@Test
	public void pagesApplyRotationCropFitAndTheDefaultPicture() throws Exception {
		store("turned", halves(200, 100, Color.RED, Color.BLUE));
		store("cropped", halves(200, 200, Color.RED, Color.BLUE));
		store("small", halves(100, 100, Color.GREEN, Color.GREEN));
		// Four pages put the screens 1/3 apart. Page 1 is turned a quarter, red top over blue
		// bottom, and page 2 keeps only the blue right half of its crop. Page 3 is not fitted, so
		// it sits between bands of the background colour, and page 4 has no picture and shows the
		// default.
		prefs().edit().putBoolean("PREF_DETAIL_SLIDE", false).putInt("PREF_DETAIL_PAGE_COUNT", 4)
				.putString("PREF_DETAIL_IMG_1", "turned").putInt("PREF_DETAIL_KAITEN_1", 1)
				.putString("PREF_DETAIL_IMG_2", "cropped").putFloat("PREF_DETAIL_IMG_RATE_LEFT_2", 0.5f)
				.putString("PREF_DETAIL_IMG_3", "small").putBoolean("PREF_DETAIL_FIT_3", false)
				.putInt("PREF_DETAIL_BG_R", 10).putInt("PREF_DETAIL_BG_G", 20).putInt("PREF_DETAIL_BG_B", 30).commit();
		start();
		float step = 1f / 3;
		scroll(0f);
		assertEquals(Color.RED, pixel(50, 20));
		assertEquals(Color.BLUE, pixel(50, 180));
		scroll(step);
		assertEquals(Color.BLUE, pixel(5, 100));
		assertEquals(Color.BLUE, pixel(95, 100));
		scroll(2 * step);
		assertEquals(Color.rgb(10, 20, 30), pixel(50, 20));
		assertEquals(Color.GREEN, pixel(50, 100));
		assertEquals(Color.rgb(10, 20, 30), pixel(50, 180));
		scroll(1f);
		assertEquals(0xFF455A64, pixel(50, 20));
	}

	@Test
	public void withNoPicturesStoredEveryPageShowsTheDefaultPicture() {
		// Only a missing file is named, so no page has a picture; each load of the default still
		// counts as done, so its change flag reads false.
		prefs().edit().putString("PREF_DETAIL_IMG_2", "deleted").commit();
		start();
		assertEquals(0xFF455A64, pixel(50, 20));
		swipe(300, 200);
		assertEquals(0xFF455A64, pixel(50, 20));
		// The default picture is a finished load, so it is not reloaded on every frame.
		assertFalse(prefs().getBoolean("PREF_DETAIL_CHANGE_FLAG_1", true));
		assertFalse(prefs().getBoolean("PREF_DETAIL_CHANGE_FLAG_2", true));
	}

	@Test
	public void settingChangesAndANewSurfaceSizeRedraw() throws Exception {
		storeThreePages();
		start();
		assertEquals(Color.RED, pixel(50, 100));
		// Page 1's file is replaced and flagged changed, with fit off and a white background;
		// idling lets the engine act on the change before the frame is read.
		store("PREF_DETAIL_IMG_1", halves(100, 200, Color.YELLOW, Color.YELLOW));
		prefs().edit().putBoolean("PREF_DETAIL_FIT_1", false).putBoolean("PREF_DETAIL_CHANGE_FLAG_1", true)
				.putInt("PREF_DETAIL_BG_R", 255).putInt("PREF_DETAIL_BG_G", 255).putInt("PREF_DETAIL_BG_B", 255).commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.YELLOW, pixel(50, 100));
		// On a 400x200 surface the unfitted 100x200 picture covers only the middle, with white on
		// both sides.
		surface.resize(400, 200);
		engine.onSurfaceChanged(surface, 0, 400, 200);
		assertEquals(Color.WHITE, pixel(20, 100));
		assertEquals(Color.YELLOW, pixel(200, 100));
		assertEquals(Color.WHITE, pixel(380, 100));
	}

	@Test
	public void settingsEntryNamedByTheWallpaperOpensMainAndCloses() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// GET_META_DATA is needed so that WallpaperInfo can read the wallpaper's description from
		// the service's meta-data.
		ResolveInfo service = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName()), PackageManager.GET_META_DATA).get(0);
		String settings = new WallpaperInfo(context, service).getSettingsActivity();
		assertEquals(MultiplePictureWallpaperSettings.class.getName(), settings);

		// The settings entry starts Main in a new task and finishes at once.
		MultiplePictureWallpaperSettings entry = Robolectric.buildActivity(MultiplePictureWallpaperSettings.class).setup().get();
		Intent started = shadowOf(entry).getNextStartedActivity();
		assertEquals(Main.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		assertTrue(entry.isFinishing());
	}
}
