/*
 * Robolectric tests that pin down three behaviours of CommonUtilities: which XML config is chosen
 * for a screen width and how it falls back when configs are missing, how a background bitmap is
 * scaled to the screen, and that stream decoding retries after an OutOfMemoryError.
 */
package vtm.co.jp.lwp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.dravotro.lwp.app217.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonUtilitiesTest {
	private final Resources res = RuntimeEnvironment.getApplication().getResources();

	/**
	 * Only the width is set, so the choice depends on the width and on which configs res reports
	 * as present.
	 */
	private static int confFor(int width, Resources res) {
		final CommonUtilities.DisplayInfo screen = new CommonUtilities.DisplayInfo();
		screen.width = width;
		return CommonUtilities.getConfFileResId(screen, res, "com.dravotro.lwp.app217");
	}

	/** The app's resources without the named configs. */
	private Resources without(String... names) {
		final List<String> missing = Arrays.asList(names);
		return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String defType, String defPackage) {
				// getIdentifier returns 0 for a name it cannot find, so each listed config looks
				// absent while every other lookup goes to the real resources.
				return missing.contains(name) ? 0 : res.getIdentifier(name, defType, defPackage);
			}
		};
	}

	@Test
	public void configIsChosenByWidthWithFallbackToFirstPresent() {
		// Widths up to 340 give s3, 341 to 480 give s0, 481 to 719 give s1, and 720 and above give
		// s2.
		assertEquals(R.xml.s3_config, confFor(340, res));
		assertEquals(R.xml.s0_config, confFor(341, res));
		assertEquals(R.xml.s0_config, confFor(480, res));
		assertEquals(R.xml.s1_config, confFor(481, res));
		assertEquals(R.xml.s1_config, confFor(719, res));
		assertEquals(R.xml.s2_config, confFor(720, res));
		assertEquals(R.xml.s0_config, confFor(320, without("s3_config")));
		// A width of 500 would normally pick s1, but with s0 and s1 gone the next present config,
		// s2, is returned.
		assertEquals(R.xml.s2_config, confFor(500, without("s0_config", "s1_config")));
		assertEquals(0, confFor(320, without("s0_config", "s1_config", "s2_config", "s3_config")));
	}

	@Test
	public void backgroundIsScaledToHeightAndAtLeastScreenWidth() {
		// Scaling 1000x500 to a height of 800 is a factor of 1.6, which gives a width of 1600;
		// 200x800 stays 200 wide, which is below 480, so it is widened to 480.
		final Bitmap wide = CommonUtilities.scaleBgBitmap(Bitmap.createBitmap(1000, 500, Bitmap.Config.RGB_565), 480, 800);
		assertEquals(1600, wide.getWidth());
		assertEquals(800, wide.getHeight());
		final Bitmap narrow = CommonUtilities.scaleBgBitmap(Bitmap.createBitmap(200, 800, Bitmap.Config.RGB_565), 480, 800);
		assertEquals(480, narrow.getWidth());
		assertEquals(800, narrow.getHeight());
		final Bitmap unscaled = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
		assertSame(unscaled, CommonUtilities.scaleBgBitmap(unscaled, 0, 800));
		assertNull(CommonUtilities.scaleBgBitmap(null, 480, 800));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void decodeTriesAgainWhenMemoryRunsOut() throws Exception {
		// A captured local must be effectively final, so a one-element array lets the anonymous
		// stream count its reads.
		final int[] reads = { 0 };
		final InputStream lowMemory = new ByteArrayInputStream(res.openRawResource(R.raw.m_5090).readAllBytes()) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				// Only the first read fails, so a non-null result shows that decodeStream read the
				// stream again after the error.
				if (reads[0]++ == 0) {
					throw new OutOfMemoryError();
				}
				return super.read(b, off, len);
			}
		};
		assertNotNull(CommonUtilities.decodeStream(lowMemory, false));
	}
}
