/*
 * Static, stateless helpers: bitmap decoding and scaling that each retry up to five times with
 * System.gc() between failures, choosing an XML config resource by screen width, reading display
 * size as in portrait, loading the saved text message, broadcasting a message, and drawing a red
 * sample label. getScreenSize builds the kind of DisplayInfo that getConfFileResId takes.
 */
package vtm.co.jp.lwp.util;

import static vtm.co.jp.lwp.util.Constants.DISPLAY_MESSAGE_ACTION;
import static vtm.co.jp.lwp.util.Constants.EXTRA_PUSH_TXT;
import static vtm.co.jp.lwp.util.Constants.PROPERTY_TXT_MESSAGE;
import static vtm.co.jp.lwp.util.Constants.SAMPLE_TEXT;
import static vtm.co.jp.lwp.util.Constants.SAMPLE_TEXT_SIZE;
import static vtm.co.jp.lwp.util.Constants.SAMPLE_TEXT_X;
import static vtm.co.jp.lwp.util.Constants.SAMPLE_TEXT_Y;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.InputStream;

public final class CommonUtilities {
	public static final String TAG = CommonUtilities.class.getSimpleName();
	public static class DisplayInfo {
		public int width, height;
	}

	/**
	 * Keeps the aspect ratio at the target height but never goes narrower than width: 800x600 into
	 * 720x1200 gives delta 2.0 and 1600x1200, while 300x600 gives 600, which is raised to 720. A
	 * null bitmap or a zero target returns the input unchanged, and five OutOfMemoryErrors return
	 * it unscaled.
	 */
	public static Bitmap scaleBgBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || height == 0 || width == 0) {
			return bitmap;
		}
		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();
		double delta = (double) height / bHeight;
		bWidth = (int) (bWidth * delta);
		if (bWidth < width) {
			bWidth = width;
		}
		int count = 5;
		while (count > 0) {
			try {
				bitmap = Bitmap.createScaledBitmap(bitmap, bWidth, height, false);
				return bitmap;
			} catch (OutOfMemoryError e) {
				Log.i(TAG, "Scale unsuccessfully.");
			}
			System.gc();
			count--;
		}

		return bitmap;
	}

	/**
	 * Retries on an exception, an OutOfMemoryError or a null result, and returns null after five
	 * failures. Opaque images use RGB_565, two bytes per pixel instead of four.
	 */
	public static Bitmap decodeStream(InputStream is, boolean isTransparent) {
		Bitmap result = null;
		int count = 5;
		// Lets each retry rewind with reset; the first pass (count 5) skips the reset.
		is.mark(Integer.MAX_VALUE);
		while (count > 0) {
			try {
				if (count < 5) {
					is.reset();
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				if (isTransparent) {
					result = BitmapFactory.decodeStream(is, null, options);
				} else {
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					result = BitmapFactory.decodeStream(is, null, options);
				}
				if (result != null) {
					break;
				}
			} catch (Exception | OutOfMemoryError e) {
				Log.i(TAG, "DecodeStream unsuccessfully.");
			}
			System.gc();
			count--;
		}
		return result;
	}

	/**
	 * Widths up to 340 give s3_config, 341 to 480 give s0, 481 to 719 give s1, and 720 and up give
	 * s2, so 600 gives s1_config. If that resource is missing, s0, s1 and s2 are tried in order; 0
	 * means none was found.
	 */
	public static int getConfFileResId(DisplayInfo screenSize, Resources res, String packageName) {
		final String[] sizes = { "s0_config", "s1_config", "s2_config", "s3_config" };
		String confFileName;
		if (screenSize.width <= 340) {
			confFileName = sizes[3];
		} else if (screenSize.width <= 480) {
			confFileName = sizes[0];
		} else if (screenSize.width >= 720) {
			confFileName = sizes[2];
		} else {
			confFileName = sizes[1];
		}
		int rID = res.getIdentifier(confFileName, "xml", packageName);
		if (rID == 0) {
			for (int i = 0; i < 3; i++) {
				rID = res.getIdentifier(sizes[i], "xml", packageName);
				if (rID != 0) {
					break;
				}
			}
		}
		return rID;
	}

	public static DisplayInfo getScreenSize(Display display, Resources res) {
		final DisplayInfo sSize = new DisplayInfo();
		final DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Swapping the values in landscape reports width and height as they are in portrait.
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			sSize.width = metrics.heightPixels;
			sSize.height = metrics.widthPixels;
		} else {
			sSize.width = metrics.widthPixels;
			sSize.height = metrics.heightPixels;
		}
		return sSize;
	}

	public static String getTxtMessage(Context context) {
		// The preferences file is named after the package; an empty string comes back when nothing
		// is stored.
		final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getString(PROPERTY_TXT_MESSAGE, "");
	}

	public static void displayMessage(Context context, String message) {
		// Only receivers filtering on this action get the text, which travels under
		// EXTRA_PUSH_TXT.
		final Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_PUSH_TXT, message);
		context.sendBroadcast(intent);
	}
	
	public static void drawSampleText(boolean isDraw, Canvas c) {
		if (isDraw) {
			final Paint paint = new Paint();
			paint.setColor(Color.RED);
			paint.setTextSize(SAMPLE_TEXT_SIZE);
			// The y value is the text baseline.
			c.drawText(SAMPLE_TEXT, SAMPLE_TEXT_X, SAMPLE_TEXT_Y, paint);
		}
	}

}
