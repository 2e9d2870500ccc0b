/*
 * Renders one wallpaper as set by system properties. Each show creates the service, prints which
 * config resource fits the screen and waits for push registration. On the first show only, it
 * applies the requested offset, taps and push. It then advances the main looper and prints any
 * started activities, the band text and either template 1's background or template 2's characters
 * and sound. Finally it saves the screen as a PNG and hides the wallpaper, so later shows reveal
 * only what persists across a restart, such as pushed text or registration.
 */
package vtm.co.jp.lwp.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import vtm.co.jp.gcm.GCMRegistrar;
import vtm.co.jp.lwp.data.PushData;
import vtm.co.jp.lwp.util.CommonUtilities;

/**
 * The start: shows one wallpaper as the system would and writes its last frame to a PNG.
 * mvn -q test -Dtest=WallpaperRun -Dservice=2 -Dwidth=480 -Dheight=854 -Dseconds=5
 * with optional -Doffset=0.5 -Dtap=x,y -DdoubleTap=x,y -Dpush=text -Dshows=2
 * -DserverUrl=http://127.0.0.1:8090/push. Each show after the first is the wallpaper shown anew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperRun {
	@Test
	public void run() throws Exception {
		// Any service value other than 1 selects LwpService2.
		final int service = Integer.getInteger("service", 1);
		final int width = Integer.getInteger("width", 480);
		final int height = Integer.getInteger("height", 854);
		final Application app = RuntimeEnvironment.getApplication();
		// The qualifiers must be set before any service is created, so this happens once, before
		// the loop.
		WallpaperHost.screen(width, height);
		for (int show = 1; show <= Integer.getInteger("shows", 1); show++) {
			final WallpaperService wallpaper = service == 1 ? Robolectric.setupService(LwpService1.class) : Robolectric.setupService(LwpService2.class);
			// Measures the display as the qualifiers set it and asks CommonUtilities which config
			// resource suits it; the result is used only to print the resource name.
			final CommonUtilities.DisplayInfo screen = CommonUtilities.getScreenSize(
					app.getSystemService(WindowManager.class).getDefaultDisplay(), app.getResources());
			System.out.println("show " + show + ": LwpService" + service + " on " + screen.width + "x" + screen.height + ", config "
					+ app.getResources().getResourceEntryName(CommonUtilities.getConfFileResId(screen, app.getResources(), app.getPackageName())));
			final WallpaperHost host = new WallpaperHost(wallpaper, width, height);
			// Taken before the run; it may be null, which is checked below.
			final PushData push = host.pushData();
			// Returns at once when no registration task is running.
			host.awaitRegistration();
			System.out.println("  push registration id '" + GCMRegistrar.getRegistrationId(app) + "', on app server: " + GCMRegistrar.isRegisteredOnServer(app));
			// Later shows get no input, so anything that differs comes from stored state.
			if (show == 1) {
				if (System.getProperty("offset") != null) {
					host.offset(Float.parseFloat(System.getProperty("offset")));
				}
				final float[] tap = point("tap");
				if (tap != null) {
					host.tap(tap[0], tap[1]);
				}
				final float[] doubleTap = point("doubleTap");
				if (doubleTap != null) {
					host.doubleTap(doubleTap[0], doubleTap[1]);
				}
				if (System.getProperty("push") != null) {
					// As the device's push service delivers a message; it holds the SEND permission.
					shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
					app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
							.putExtra("txt", System.getProperty("push")));
				}
			}
			// Fractions are allowed: -Dseconds=2.5 runs 2500 ms of looper time, during which
			// posted draws and timers fire.
			host.run((long) (Double.parseDouble(System.getProperty("seconds", "5")) * 1000));
			// Drains every activity started so far, such as a logo tap opening its URL.
			for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
				System.out.println("  started activity " + started.getAction() + " " + started.getData());
			}
			if (push != null) {
				System.out.println("  push band text: " + push.getTxt());
			}
			if (host.engine instanceof LwpService1.Template1Engine) {
				final LwpService1.Template1Engine engine = (LwpService1.Template1Engine) host.engine;
				// The background index reached by the end of the run.
				System.out.println("  background " + engine.bgs.get(engine.imgPos));
			} else {
				final LwpService2.Template2Engine engine = (LwpService2.Template2Engine) host.engine;
				for (vtm.co.jp.lwp.data.Character ch : engine.chars) {
					System.out.println("  character z" + ch.getZindex() + " at " + (int) ch.getX() + "," + (int) ch.getY() + " showing " + ch.getCurrentChildFrame());
				}
				// A null player is reported as not playing.
				System.out.println("  sound playing: " + (engine.mp != null && engine.mp.isPlaying()));
			}
			// For example, service 2 on 480x854, first show, writes
			// target/wallpaper2-480x854-1.png; the target directory must already exist.
			final String file = "target/wallpaper" + service + "-" + width + "x" + height + "-" + show + ".png";
			try (FileOutputStream out = new FileOutputStream(file)) {
				// PNG is lossless, so the quality argument has no effect.
				host.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("  last frame: " + file);
			// Hiding destroys the engine before the next show creates a new service.
			host.hide();
		}
	}

	/**
	 * Parses "x,y" into two floats, so -Dtap=240,600 gives 240 and 600; returns null when the
	 * property is absent.
	 */
	private static float[] point(String name) {
		final String value = System.getProperty(name);
		if (value == null) {
			return null;
		}
		final String[] xy = value.split(",");
		return new float[] { Float.parseFloat(xy[0]), Float.parseFloat(xy[1]) };
	}
}
