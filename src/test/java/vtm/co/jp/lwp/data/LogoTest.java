/*
 * Checks three things in Logo under Robolectric with native graphics: the tap hit box taken from
 * the current bitmap, the URL a tap opens, and the timing and wrap of its image cycle.
 */
package vtm.co.jp.lwp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private String tapOpens(String url) {
		final Logo logo = new Logo();
		logo.setX(100);
		logo.setY(50);
		logo.setUrl(url);
		// A 40 x 20 bitmap at (100, 50) gives a hit box of x 100 to 140 and y 50 to 70, so x 150
		// misses and x 120 hits.
		logo.setCurrentBmp(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
		logo.touchProcess(150, 60, app);
		assertNull(shadowOf(app).getNextStartedActivity());
		logo.touchProcess(120, 60, app);
		return shadowOf(app).getNextStartedActivity().getDataString();
	}

	@Test
	public void tapOpensUrlOrSearchesTextOrFallsBack() {
		assertEquals("http://www.example.com/lwp", tapOpens("http://www.example.com/lwp"));
		// Text that is not a URL becomes a search with its words URL-encoded, and null falls back
		// to the bare search site.
		assertEquals("http://google.co.jp/search?q=ACME+%E5%A3%81%E7%B4%99", tapOpens("ACME 壁紙"));
		assertEquals("http://google.co.jp/", tapOpens(null));
	}

	@Test
	public void imagesCycleOnTheirDelayAndWrap() {
		final Img img = new Img();
		img.setItems("s0_m_5110_49_0");
		img.setItems("s0_m_5110_49_1");
		// 0.3 s is stored as 300 ms, so counting from 1000 the image changes only after 1300, and
		// again only after 1601.
		img.setDelay(0.3f);
		final Logo logo = new Logo();
		logo.setImg(img);
		logo.setStartItemTime(1000);
		final Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		logo.draw(1300, app, canvas);
		assertEquals(0, logo.getCurrentPos());
		logo.draw(1301, app, canvas);
		assertEquals(1, logo.getCurrentPos());
		// After the switch, the current bitmap is the second resource, 98 px wide.
		assertEquals(98, logo.getCurrentBmp().getWidth());
		logo.draw(1602, app, canvas);
		assertEquals(0, logo.getCurrentPos());
	}
}
