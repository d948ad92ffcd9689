package jp.meltezo.android.multiple_picture_wallpaper_2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PREF_MAIN_MULTIPLE_PICTURE_WALLPAPER", Context.MODE_PRIVATE);
	}

	/** Main as the launcher starts it. */
	static Main launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Main main = (Main) Robolectric.buildActivity(Main.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void startShowsThreeRowsWithDefaultPicturesNumbersAndSavedColour() {
		prefs().edit().putInt("PREF_DETAIL_BG_R", 10).putInt("PREF_DETAIL_BG_G", 20).putInt("PREF_DETAIL_BG_B", 30).commit();
		Main main = launch();
		assertEquals(3, main.subLayout.getChildCount());
		for (int row = 1; row <= 3; row++) {
			assertEquals(R.drawable.default_picture, resId(main.image[row - 1].getDrawable()));
			assertEquals(main.getResources().getIdentifier("screen_no_" + row, "drawable", main.getPackageName()),
					resId(main.screen_no_image[row - 1].getDrawable()));
		}
		assertEquals(0xFF0A141E, ((ColorDrawable) main.frame_fit_off_color_pic.getBackground()).getColor());
		assertEquals(R.drawable.icon_slide_on, resId(main.icon_slide.getDrawable()));
		assertEquals(R.drawable.icon_shuffle_off, resId(main.icon_shuffle.getDrawable()));
	}
}
