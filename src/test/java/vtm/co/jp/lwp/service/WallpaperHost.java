package vtm.co.jp.lwp.service;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import vtm.co.jp.lwp.data.PushData;

/**
 * Does the system's part for a wallpaper: a screen of the asked size, an engine attached to a
 * surface whose canvas draws on a Bitmap, then showing it, offsets and touches.
 */
public final class WallpaperHost {
	public final WallpaperService.Engine engine;
	public final Bitmap screen;
	private final SurfaceHolder holder;

	/**
	 * Sets the device's screen before a service is created, and lets the media player load sounds.
	 */
	public static void screen(int width, int height) {
		RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp-mdpi");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * A screen of the given size, then the service created and its wallpaper shown on it.
	 */
	public static WallpaperHost show(Class<? extends WallpaperService> service, int width, int height) throws Exception {
		screen(width, height);
		return new WallpaperHost(Robolectric.setupService(service), width, height);
	}

	public WallpaperHost(WallpaperService service, int width, int height) throws Exception {
		engine = service.onCreateEngine();
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		holder = engine.getSurfaceHolder();
		((BaseSurfaceHolder) holder).mSurface = new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(screen);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
			}
		};
		final Field drawing = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
		drawing.setAccessible(true);
		drawing.setBoolean(engine, true);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
		engine.onVisibilityChanged(true);
	}

	public void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public PushData pushData() {
		return engine instanceof LwpService1.Template1Engine
				? ((LwpService1.Template1Engine) engine).pushData : ((LwpService2.Template2Engine) engine).pushData;
	}

	/**
	 * Waits for a running registration's AsyncTask, then runs what it posted back.
	 */
	public void awaitRegistration() throws Exception {
		final AsyncTask<Void, Void, Void> task = pushData() == null ? null : pushData().getmRegisterTask();
		if (task != null) {
			task.get(30, TimeUnit.SECONDS);
			run(0);
		}
	}

	public void offset(float xOffset) {
		engine.onOffsetsChanged(xOffset, 0, 0.5f, 0, 0, 0);
	}

	public void tap(float x, float y) {
		final long t = SystemClock.uptimeMillis();
		touch(t, t, MotionEvent.ACTION_DOWN, x, y);
		touch(t, t + 50, MotionEvent.ACTION_UP, x, y);
	}

	public void doubleTap(float x, float y) {
		final long t = SystemClock.uptimeMillis();
		touch(t, t, MotionEvent.ACTION_DOWN, x, y);
		touch(t, t + 50, MotionEvent.ACTION_UP, x, y);
		touch(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y);
		touch(t + 100, t + 150, MotionEvent.ACTION_UP, x, y);
	}

	private void touch(long down, long time, int action, float x, float y) {
		final MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}

	public void hide() {
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
	}
}
