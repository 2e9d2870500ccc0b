/*
 * Reads a layout config from an XML resource chosen by screen size, then runs a wallpaper engine
 * that draws a background image, an optional logo, optional push-data content and a sample marker.
 * onCreateEngine parses the config and passes it, with the display info, to Template1Engine, whose
 * constructor decodes the first background and logo bitmaps. Drawing runs through drawFrame, which
 * reposts itself on the shared Handler every 40 ms while visible. Backgrounds advance either on a
 * timer in auto mode or on a double tap. deltaHeight is set before parsing, so the parser and the
 * background draw position both see it.
 */
package vtm.co.jp.lwp.service;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;

import vtm.co.jp.lwp.data.Img;
import vtm.co.jp.lwp.data.Logo;
import vtm.co.jp.lwp.data.PushData;
import vtm.co.jp.lwp.data.Template1Config;
import vtm.co.jp.lwp.util.CommonUtilities;
import vtm.co.jp.lwp.util.CommonUtilities.DisplayInfo;
import vtm.co.jp.lwp.util.XmlSaxParser;

public class LwpService1 extends WallpaperService {
	private  static Resources resources = null;
	
    @Override
    public Engine onCreateEngine() {
    	int rID;
    	Template1Config template = null;
    	
    	XmlResourceParser xpp;
		XmlSaxParser myXMLHandler = new XmlSaxParser();
		
    	resources = getResources();
    	
    	// get screen size
    	DisplayInfo displayInfo = CommonUtilities.getScreenSize(((WindowManager) 
                getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(), resources);
		// 854px tall screens use the 800px layout, shifted down by 54px
		if (displayInfo.height == 854) {
			this.deltaHeight = 54;
			displayInfo.height = 800;
		}
        try {
    		// The config resource is picked from the adjusted display info; any failure while
    		// resolving or parsing it aborts engine creation as an unchecked exception.
    		rID = CommonUtilities.getConfFileResId(displayInfo, resources, this.getPackageName());
    		xpp = resources.getXml(rID); 
			// Moves the parser to its first event before getTemplate1Config reads it.
			xpp.next();
			template = myXMLHandler.getTemplate1Config(xpp, deltaHeight);
			xpp.close();
    	} catch (Exception e) {
			throw new RuntimeException(e);
		}
		       
		return new Template1Engine(template, displayInfo);
    }
    
	/**
	 * Shared by every engine of this service; redraws are posted here and cancelled by runnable
	 * identity.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Zero unless the reported height was 854, then 54; drawFrame adds it to the background's y
	 * position.
	 */
	private int deltaHeight = 0;

	/**
	 * Holds the decoded bitmaps and the scroll offsets for one wallpaper instance and animates
	 * them through drawFrame.
	 */
	public class Template1Engine extends Engine {

		boolean auto = false;
		boolean isSample = true;
		boolean visible;
		/**
		 * delay is the config speed in seconds converted to milliseconds (speed 5 gives 5000);
		 * imgPos indexes bgs.
		 */
		int delay, imgPos = 0;
		/**
		 * Launcher scroll fractions from onOffsetsChanged, used to pan a background larger than
		 * the screen.
		 */
		float xOffset = 0;
		float yOffset = 0;
		String pkgName = "";
		long startTime;
		DisplayInfo displayInfo;

		final Context context = getApplicationContext();
		GestureDetector mGestureDetector = new GestureDetector(new GestureListener());

		Logo logo;
		ArrayList<String> bgs;
		Bitmap currentBmp;
		PushData pushData;

		public Template1Engine(Template1Config template, DisplayInfo displayInfo) {
			pkgName = context.getPackageName();
			this.displayInfo = displayInfo;

			isSample = !template.isReleased();
			delay = template.getSpeed() * 1000;
			if (template.getAuto() == 1) {
				auto = true;
			}
			String imgId = template.getLogo().getImgId();
			// logo stays null unless its image has at least one item, and drawFrame and
			// onTouchEvent skip a null logo.
			if (imgId != "") {
				Img img = template.getImgs().get(imgId);
				if (img != null && img.getItems().size() > 0) {
					logo = template.getLogo();
					int rID = resources.getIdentifier(img.getItems().get(logo.getCurrentPos()), "raw", pkgName);
					 
					Bitmap imgBmp = CommonUtilities.decodeStream(resources.openRawResource(rID), true);
					logo.setCurrentBmp(imgBmp);
					logo.setImg(img);
					logo.setStartItemTime(SystemClock.elapsedRealtime());
				}
			}
			bgs = template.getBackgrounds();
			// With no backgrounds, currentBmp stays null and frames show only the black fill.
			if (bgs.size() > 0) {
				int rID = resources.getIdentifier(bgs.get(imgPos), "raw", pkgName);
				Bitmap imgBmp = CommonUtilities.decodeStream(resources.openRawResource(rID), false);
				currentBmp = CommonUtilities.scaleBgBitmap(imgBmp, displayInfo.width, displayInfo.height);
			}
			pushData = template.getPushData();
			if (pushData != null) {
				// Registration is undone by destroyRegister in onDestroy.
				pushData.initRegister(context);
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			imgPos = 0;
			// Resetting startTime makes the first automatic switch happen delay ms after the
			// engine is created.
			startTime = SystemClock.elapsedRealtime();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Cancels the pending redraw so the loop stops once the engine is gone.
			mHandler.removeCallbacks(drawRunnable);
			if (pushData != null) {
				pushData.destroyRegister(context);
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				System.gc();
				// Since visible is already true, this draw also restarts the 40 ms loop.
				drawFrame();
			} else {
				mHandler.removeCallbacks(drawRunnable);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Applies the same 854-to-800 mapping as onCreateEngine; deltaHeight keeps its value.
			if (height == 854) { 
				displayInfo.height = 800;
			} else {
				displayInfo.height = height;
			}
			displayInfo.width = width;
			drawFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			visible = false;
			mHandler.removeCallbacks(drawRunnable);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			this.xOffset = xOffset;
			this.yOffset = yOffset;
			drawFrame();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			mGestureDetector.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_DOWN && logo != null) {
				logo.touchProcess(event.getX(), event.getY(), context);
			}
			super.onTouchEvent(event);
		}
		
		public class GestureListener extends GestureDetector.SimpleOnGestureListener {

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				doDoubleTap(e);
				return true;
			}
		}

		private void doDoubleTap(MotionEvent event) {
			// In auto mode a double tap does nothing, because the timer in drawFrame switches
			// images.
			if (!auto) {
				updateCurrentImg();
				drawFrame();
			} 
		}

		private final Runnable drawRunnable = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		private synchronized void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					long currentTime = SystemClock.elapsedRealtime();
					// Example: delay 3000, startTime 10000, frame at 13020 gives 3020 >= 3000, so
					// the image switches and the timer restarts at 13020.
					if (auto && (currentTime - startTime) >= delay) {
						startTime = currentTime;
						updateCurrentImg();
					}
					c.drawColor(Color.BLACK);
					if (currentBmp != null) {
						// Example: width 480, bitmap 960, xOffset 0.5 gives x = 0.5 * (480 - 960)
						// = -240, which centres the image.
						float x = xOffset * (displayInfo.width - currentBmp.getWidth());
						float y = yOffset * (displayInfo.height - currentBmp.getHeight());
						c.drawBitmap(currentBmp, x, (y + deltaHeight), null);
					}
					if (logo != null) {
						logo.draw(currentTime, context, c);
					}
					if (pushData != null) {
						pushData.draw(c);
					}
					CommonUtilities.drawSampleText(isSample, c);
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
			// Removing before posting keeps at most one redraw pending, even when drawFrame is
			// also called from callbacks.
			mHandler.removeCallbacks(drawRunnable);
			if (visible) {
				mHandler.postDelayed(drawRunnable, 40);
			}
		}

		private void updateCurrentImg() {
			imgPos++;
			// Wraps the index: with 3 backgrounds, 2 goes to 3 and then back to 0.
			if (imgPos >= bgs.size()) {
				imgPos = 0;
			}
			// Only an empty list fails this test, leaving currentBmp null.
			if (imgPos < bgs.size()) {
				if (currentBmp != null) {
					// The previous bitmap is freed before the next one is decoded.
					currentBmp.recycle();
				}
				int rID = resources.getIdentifier(bgs.get(imgPos), "raw", pkgName);
				Bitmap imgBmp = CommonUtilities.decodeStream(resources.openRawResource(rID), false);
				currentBmp = CommonUtilities.scaleBgBitmap(imgBmp, displayInfo.width, displayInfo.height);
			} else {
				currentBmp = null;
			}
		}
	}
	
}
