package jp.meltezo.android.multiple_picture_wallpaper_2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here, as the system would: the launcher activity
 * named by the manifest, then the wallpaper service found by its action with its engine driven
 * through the system's calls. Writes a picture of each under target/ and prints the paths.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> mainClass =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(mainClass, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View screen = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		System.out.println("Main screen: " + write(shot, "main-screen.png"));

		Intent action = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName());
		ResolveInfo found = context.getPackageManager().queryIntentServices(action, 0).get(0);
		MultiplePictureWallpaper service = (MultiplePictureWallpaper)
				Robolectric.setupService(Class.forName(found.serviceInfo.name).asSubclass(WallpaperService.class));
		BitmapSurfaceHolder surface = new BitmapSurfaceHolder(screen.getWidth(), screen.getHeight());
		surface.show(service);
		System.out.println("Wallpaper frame: " + write(surface.bitmap, "wallpaper-frame.png"));
	}

	private static String write(Bitmap bitmap, String name) throws Exception {
		File file = new File("target", name).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}
}
