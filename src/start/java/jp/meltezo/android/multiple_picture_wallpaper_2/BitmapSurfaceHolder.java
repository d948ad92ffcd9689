package jp.meltezo.android.multiple_picture_wallpaper_2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The system's part of a live wallpaper under Robolectric: a surface whose canvas draws into a
 * Bitmap, so the engine's frames can be read back.
 */
public class BitmapSurfaceHolder implements SurfaceHolder {
	public Bitmap bitmap;

	public BitmapSurfaceHolder(int width, int height) {
		resize(width, height);
	}

	/** The service's engine on this surface, driven through the calls the system makes to show it. */
	public MultiplePictureWallpaper.CubeEngine show(MultiplePictureWallpaper service) {
		MultiplePictureWallpaper.CubeEngine engine = service.new CubeEngine() {
			@Override
			public SurfaceHolder getSurfaceHolder() {
				return BitmapSurfaceHolder.this;
			}
		};
		engine.onCreate(this);
		engine.onSurfaceCreated(this);
		engine.onSurfaceChanged(this, 0, bitmap.getWidth(), bitmap.getHeight());
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** A new surface size, as the system gives before onSurfaceChanged. */
	public void resize(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	@Override
	public Canvas lockCanvas() {
		return new Canvas(bitmap);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	public Surface getSurface() {
		return null;
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}
}
