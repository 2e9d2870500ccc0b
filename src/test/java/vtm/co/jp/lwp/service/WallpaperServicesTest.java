/*
 * Shows both template services through WallpaperHost at several screen sizes and checks pixels,
 * positions and timers. For template 1 it covers the scaled, shifted and scrolled background and
 * its timed and double-tap swaps. For template 2 it covers the background, the layered characters,
 * bouncing, re-entry and the sound a tap starts. It also checks the logo and the push band. Every
 * time in the asserts is main-looper time since the show, advanced only by host.run.
 */
package vtm.co.jp.lwp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vtm.co.jp.lwp.service.WallpaperHost.show;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import vtm.co.jp.lwp.data.Character;
import vtm.co.jp.lwp.data.Template2Config;
import vtm.co.jp.lwp.util.XmlSaxParser;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperServicesTest {

	/**
	 * True when any pixel with x 0 to 149 and y 50 to 95 is opaque pure red, which is the mark
	 * these tests expect while Config.released is false.
	 */
	private static boolean sampleMarkShows(Bitmap screen) {
		for (int x = 0; x < 150; x++) {
			for (int y = 50; y < 96; y++) {
				if (screen.getPixel(x, y) == Color.RED) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void template1DrawsShiftedScaledBackgroundScrollsItAndSwapsItOnTimer() throws Exception {
		final WallpaperHost host = show(LwpService1.class, 480, 854);
		final LwpService1.Template1Engine engine = (LwpService1.Template1Engine) host.engine;
		// On a 480 x 854 screen the background is scaled to 960 x 800, twice the screen width.
		assertEquals(960, engine.currentBmp.getWidth());
		assertEquals(800, engine.currentBmp.getHeight());
		// 854 - 800 leaves 54 rows: the background sits at the bottom, so the top stays black and
		// bitmap row 700 lands on screen row 754.
		assertEquals(Color.BLACK, host.screen.getPixel(240, 20));
		assertEquals(engine.currentBmp.getPixel(240, 700), host.screen.getPixel(240, 754));
		// Offset 1 scrolls the full 960 - 480 = 480 extra pixels.
		host.offset(1f);
		assertEquals(engine.currentBmp.getPixel(480 + 240, 700), host.screen.getPixel(240, 754));
		assertTrue(sampleMarkShows(host.screen));

		// The timer swaps between 2900 and 3100 ms. A double tap changes nothing while the timer
		// runs, and after 6000 more ms the position is 0 again.
		host.run(2900);
		assertEquals(0, engine.imgPos);
		host.run(200);
		assertEquals(1, engine.imgPos);
		host.doubleTap(240, 600);
		assertEquals(1, engine.imgPos);
		host.run(6000);
		assertEquals(0, engine.imgPos);
	}

	@Test
	public void template1DoubleTapSwapsBackgroundWithoutAuto() throws Exception {
		final WallpaperHost host = show(LwpService1.class, 720, 1280);
		final LwpService1.Template1Engine engine = (LwpService1.Template1Engine) host.engine;
		// Here no timer swaps: 10 s pass at position 1. The test then expects position 0 after two
		// more double taps 500 ms apart, with the current bitmap drawn unscrolled at (300, 600).
		host.doubleTap(300, 600);
		assertEquals(1, engine.imgPos);
		host.run(10000);
		assertEquals(1, engine.imgPos);
		host.doubleTap(300, 600);
		host.run(500);
		host.doubleTap(300, 600);
		assertEquals(0, engine.imgPos);
		assertEquals(engine.currentBmp.getPixel(300, 600), host.screen.getPixel(300, 600));
	}

	@Test
	public void template2DrawsLastBackgroundAndCharactersThatAnimateBounceAndReenter() throws Exception {
		final WallpaperHost host = show(LwpService2.class, 320, 480);
		final LwpService2.Template2Engine engine = (LwpService2.Template2Engine) host.engine;
		final BitmapFactory.Options rgb565 = new BitmapFactory.Options();
		rgb565.inPreferredConfig = Bitmap.Config.RGB_565;
		// Decoded as RGB_565 so its pixels compare equal to the engine's background, which the
		// test expects to be the last one.
		final Bitmap last = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
				com.dravotro.lwp.app217.R.raw.s3_m_5087_30, rgb565);
		assertEquals(last.getPixel(0, 0), engine.bg.getPixel(0, 0));
		assertEquals(engine.bg.getPixel(10, 300), host.screen.getPixel(10, 300));
		assertTrue(sampleMarkShows(host.screen));
		for (int i = 0; i < 3; i++) {
			final Character ch = engine.chars.get(i);
			assertEquals(i + 1, ch.getZindex());
			// Characters come in rising z-index 1 to 3, and each bitmap's pixel at (5, 5) appears
			// at that offset from the character's position.
			assertEquals(engine.currCharsBmps.get(i).getPixel(5, 5), host.screen.getPixel((int) ch.getX() + 5, (int) ch.getY() + 5));
		}
		final Character bounce = engine.chars.get(0), walk = engine.chars.get(2);
		final String firstImage = bounce.getCurrentChildFrame();
		host.run(150);
		assertFalse(firstImage.equals(bounce.getCurrentChildFrame()));
		boolean bounced = false, reentered = false;
		// Runs 200 steps of 40 ms. Bounce must stay between 0 and totalWidth minus its width and
		// move at most 8 px per step; some step must turn its vx negative, and some step must
		// raise walk's x, which counts as re-entry.
		for (int frame = 0; frame < 200; frame++) {
			final float bounceX = bounce.getX(), walkX = walk.getX();
			host.run(40);
			bounced |= bounce.getVx() < 0;
			reentered |= walk.getX() > walkX;
			assertTrue(bounce.getX() >= 0 && bounce.getX() <= engine.totalWidth - bounce.getWidth());
			assertEquals(Math.abs(bounce.getX() - bounceX), 4f, 4f);
		}
		assertTrue(bounced);
		assertTrue(reentered);
	}

	@Test
	public void template2WithoutBackgroundStillLoadsItsCharacters() throws Exception {
		WallpaperHost.screen(480, 800);
		final LwpService2 service = Robolectric.setupService(LwpService2.class);
		final LwpService2.Template2Engine shown = (LwpService2.Template2Engine) service.onCreateEngine();
		final XmlResourceParser xpp = service.getResources().getXml(com.dravotro.lwp.app217.R.xml.s0_config);
		// Moves the parser past the document start so parsing begins at the root element.
		xpp.next();
		final Template2Config noBackground = new XmlSaxParser().getTemplate2Config(xpp, 0);
		noBackground.setBg(null);
		// A second engine built from the edited config, reusing the first engine's display info.
		final LwpService2.Template2Engine engine = service.new Template2Engine(noBackground, shown.displayInfo);
		assertNull(engine.bg);
		assertEquals(3, engine.currCharsBmps.size());
	}

	@Test
	public void doubleTapOnCharacterPlaysItsSecondFrameWithSoundThenComesBack() throws Exception {
		final WallpaperHost host = show(LwpService2.class, 720, 1280);
		final LwpService2.Template2Engine engine = (LwpService2.Template2Engine) host.engine;
		final Character tapChar = engine.chars.get(1);
		// A double tap at (50, 1250) misses the character, and one at (370, 970) starts its frame
		// 1. The sound starts only once that frame's images show, between 150 and 350 ms, and
		// stops when the character returns to frame 0.
		host.doubleTap(50, 1250);
		assertEquals(0, tapChar.getFramePos());
		host.doubleTap(370, 970);
		assertEquals(1, tapChar.getFramePos());
		host.run(150);
		assertFalse(engine.mp.isPlaying());
		host.run(200);
		assertTrue(tapChar.getCurrentChildFrame().startsWith("s2_m_5103_139_"));
		assertTrue(engine.mp.isPlaying());
		host.run(3000);
		assertEquals(0, tapChar.getFramePos());
		assertFalse(engine.mp.isPlaying());
	}

	@Test
	public void logoAnimatesAndTapInsideOpensItsUrl() throws Exception {
		final WallpaperHost host = show(LwpService1.class, 480, 854);
		final LwpService1.Template1Engine engine = (LwpService1.Template1Engine) host.engine;
		// The logo is drawn with its top left at (372, 84) and shows its second image after 350
		// ms.
		assertEquals(engine.logo.getCurrentBmp().getPixel(0, 0), host.screen.getPixel(372 + 5, 84 + 5));
		host.run(350);
		assertEquals(1, engine.logo.getCurrentPos());
		assertEquals(engine.logo.getCurrentBmp().getPixel(0, 0), host.screen.getPixel(372 + 5, 84 + 5));
		// A tap at (300, 100) lies left of the logo and starts nothing; one at (400, 100) lies
		// inside it and opens the config's URL.
		host.tap(300, 100);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		host.tap(400, 100);
		final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://www.example.com/", started.getDataString());
	}

	@Test
	public void pushBandShowsConfigTextScrollingLeft() throws Exception {
		final WallpaperHost host = show(LwpService2.class, 480, 854);
		final LwpService2.Template2Engine engine = (LwpService2.Template2Engine) host.engine;
		assertEquals("Welcome to ACME Live Wallpaper - new designs every week", engine.pushData.getTxt());
		final int txtX = engine.pushData.getTxtX();
		host.run(400);
		// The test counts ten 3 px steps in 400 ms.
		assertEquals(txtX - 10 * 3, engine.pushData.getTxtX());
		// Row 170 is opaque and differs from row 220, which shows the band is drawn at row 170.
		assertEquals(0xFF000000, host.screen.getPixel(10, 170) & 0xFF000000);
		assertFalse(host.screen.getPixel(10, 170) == host.screen.getPixel(10, 220));
	}
}
