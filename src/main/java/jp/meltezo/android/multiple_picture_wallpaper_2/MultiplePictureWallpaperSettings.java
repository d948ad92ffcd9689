/*
 * Acts only as a launcher: when this preference screen opens, it starts the Main activity of the
 * same package in a new task and closes itself, so it never shows preferences.
 */
package jp.meltezo.android.multiple_picture_wallpaper_2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class MultiplePictureWallpaperSettings extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// メインアプリを呼び出し、ここで終了
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setClassName("jp.meltezo.android.multiple_picture_wallpaper_2",
		   "jp.meltezo.android.multiple_picture_wallpaper_2.Main");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		// Finishing right after the start keeps this empty screen off the back stack.
		finish();
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
	                                      final String key) {
	}
}
