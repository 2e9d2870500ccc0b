/*
 * Checks the band geometry PushData sets in initRec and the one scroll step each draw call makes,
 * including the wrap and the case of no text.
 */
package vtm.co.jp.lwp.data;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushDataTest {

	@Test
	public void bandScrollsLeftWrapsToRightEdgeAndLeavesCanvasUnclipped() {
		final PushData band = new PushData();
		band.setLeft(10);
		band.setTop(100);
		band.setSpeed(24);
		band.setTxtSize(20);
		band.setTxt("news");
		band.initRec(200, 40);
		// The text starts at the band's right edge: left 10 plus width 200.
		assertEquals(210, band.getTxtX());
		assertEquals(126, band.getTxtY());

		final Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		band.draw(canvas);
		// One draw moves the text 3 px left and leaves the canvas clip as it found it.
		assertEquals(207, band.getTxtX());
		assertEquals(new Rect(0, 0, 300, 300), canvas.getClipBounds());

		// Starting 3 px right of this point, one draw reaches it and the text jumps back to 210.
		final int wrapAt = (int) Math.ceil(10 - 100 - band.getTxtWidth());
		band.setTxtX(wrapAt + 3);
		band.draw(canvas);
		assertEquals(210, band.getTxtX());
	}

	@Test
	public void emptyTextDrawsNothing() {
		final PushData band = new PushData();
		band.initRec(200, 40);
		band.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		// With no text, nothing moves; left defaults to 0, so x stays at the width.
		assertEquals(200, band.getTxtX());
	}
}
