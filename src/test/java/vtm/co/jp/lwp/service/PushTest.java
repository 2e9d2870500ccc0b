/*
 * Runs the push path end to end in Robolectric. It covers a broadcast sent as the push service
 * sends it, the band of a running and of a restarted wallpaper, registration with the push
 * service, and the post to an app server played by a local Python stub. stopServer clears the
 * serverUrl property and kills the stub after each test, even a failing one, so neither carries
 * into the next test.
 */
package vtm.co.jp.lwp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import vtm.co.jp.gcm.GCMRegistrar;
import vtm.co.jp.lwp.util.CommonUtilities;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Process server;

	@After
	public void stopServer() {
		System.clearProperty("serverUrl");
		if (server != null) {
			server.destroy();
		}
	}

	private WallpaperHost show() throws Exception {
		return WallpaperHost.show(LwpService1.class, 480, 854);
	}

	private static void awaitRegistration(WallpaperHost host) throws Exception {
		// The registration task must exist before the wait and must be cleared once it has posted
		// back.
		assertTrue(host.pushData().getmRegisterTask() != null);
		host.awaitRegistration();
		assertNull(host.pushData().getmRegisterTask());
	}

	private static int freePort() throws Exception {
		// The socket closes on return and frees the port, so nothing listens there until a stub
		// binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void pushedMessageShowsInRunningBandAndAfterRestart() throws Exception {
		final WallpaperHost running = show();
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		// Sent as the push service would send it: the sender holds SEND, the category is the
		// package name, and the text goes in the txt extra.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("txt", "Sale today"));
		running.run(40);
		assertEquals("Sale today", running.pushData().getTxt());
		running.hide();
		// The second wallpaper gets the text from what the receiver stored, not from the
		// broadcast.
		assertEquals("Sale today", show().pushData().getTxt());
	}

	@Test
	public void firstStartRegistersWithPushServiceAndDestroyUnregistersReceiver() throws Exception {
		final WallpaperHost host = show();
		final String regId = GCMRegistrar.getRegistrationId(app);
		// With no earlier register call, the first show still obtains an id prefixed by the
		// package. It is not marked on the app server, and no task is left running.
		assertTrue(regId.startsWith(app.getPackageName()));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		assertNull(host.pushData().getmRegisterTask());
		host.hide();
		// After hide, a message no longer reaches the band, which shows the engine's receiver is
		// gone.
		CommonUtilities.displayMessage(app, "after destroy");
		host.run(40);
		assertFalse("after destroy".equals(host.pushData().getTxt()));
	}

	@Test
	public void idNotOnServerIsPostedToAppServerAndMarked() throws Exception {
		final int port = freePort();
		server = new ProcessBuilder("python3", "stubs/app_server.py", String.valueOf(port)).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		// The stub's first line names its port, which shows it is listening before the test goes
		// on.
		assertTrue(out.readLine().contains(String.valueOf(port)));
		System.setProperty("serverUrl", "http://127.0.0.1:" + port + "/push");
		// An id that exists before the show makes the engine post it to the app server from its
		// registration task.
		GCMRegistrar.register(app, "sender");
		final String regId = GCMRegistrar.getRegistrationId(app);
		awaitRegistration(show());
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		// The stub echoes back the package and the id it received in the post.
		assertEquals("registered appId=" + app.getPackageName() + " regId=" + regId, out.readLine());
	}

	@Test
	public void serverRefusingUnregistersFromPushService() throws Exception {
		// Nothing listens on this port, so the post fails, and the id is dropped from the push
		// service as well.
		System.setProperty("serverUrl", "http://127.0.0.1:" + freePort() + "/push");
		GCMRegistrar.register(app, "sender");
		awaitRegistration(show());
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}
}
