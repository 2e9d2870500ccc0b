/*
 * Parses a screen-size-specific XML config, then runs a wallpaper engine that draws a scrollable
 * background, an optional logo, push-data content and a list of animated characters. The
 * constructor fills each character's frames with child frames from the image map and preloads one
 * bitmap per character. currCharsBmps and currCharsBmpsName are parallel lists indexed like chars.
 * drawFrame(true) is the 40 ms animation loop posted on the shared Handler, while drawFrame(false)
 * redraws once without rescheduling, for scroll and double-tap changes. Before each draw,
 * prepareBitmap replaces a character's bitmap when its current child frame name changes and starts
 * or pauses a MediaPlayer clip.
 */
package vtm.co.jp.lwp.service;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vtm.co.jp.lwp.data.Frame;
import vtm.co.jp.lwp.data.Img;
import vtm.co.jp.lwp.data.Logo;
import vtm.co.jp.lwp.data.PushData;
import vtm.co.jp.lwp.data.Template2Config;
import vtm.co.jp.lwp.util.CommonUtilities;
import vtm.co.jp.lwp.util.CommonUtilities.DisplayInfo;
import vtm.co.jp.lwp.util.XmlSaxParser;

public class LwpService2 extends WallpaperService {
	private static Resources resources = null;
	
    @Override
    public Engine onCreateEngine() {
    	int rID;
    	Template2Config template = null;
    	
    	XmlResourceParser xpp;
		XmlSaxParser myXMLHandler = new XmlSaxParser();
		
    	resources =  getResources();
    	
    	// get screen size
    	DisplayInfo displayInfo = CommonUtilities.getScreenSize(((WindowManager) 
    			getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(), resources);
		// 854px tall screens use the 800px layout, shifted down by 54px
		if (displayInfo.height == 854) {
			this.deltaHeight = 54;
			displayInfo.height = 800;
		}
        try {
    		rID = CommonUtilities.getConfFileResId(displayInfo, resources, this.getPackageName());
			xpp = getResources().getXml(rID); 
			xpp.next();
			template = myXMLHandler.getTemplate2Config(xpp, deltaHeight);
			xpp.close();
    	} catch (Exception e) {
			throw new RuntimeException(e);
		}
		       
		return new Template2Engine(template, displayInfo);
    }
    
	/**
	 * Shared by the service's engines; only drawRunnable is posted or removed here.
	 */
	private final Handler mHandler = new Handler();
	
	/**
	 * Zero unless the reported height was 854, then 54; it is added to the background's y
	 * position.
	 */
	private int deltaHeight = 0;

	public class Template2Engine extends Engine {

		/**
		 * These start as the display size and, once a background loads, become display size minus
		 * bitmap size. That is the scroll range, for example 480 - 960 = -480.
		 */
		int bgWidth = 0;
		int bgHeight = 0;
		/**
		 * The background's width once loaded, otherwise the display width; it is passed to each
		 * character's update.
		 */
		int totalWidth = 0;
		boolean visible;
		String pkgName = "";
		boolean isSample = true;
		MediaPlayer mp;

		/**
		 * Pixel offsets, not fractions, written by onOffsetsChanged and read by drawFrame and
		 * doDoubleTap.
		 */
		volatile float xOffset = 0;
		volatile float yOffset = 0;

		List<vtm.co.jp.lwp.data.Character> chars;
		/**
		 * Element i belongs to chars.get(i), and the names record which child frame each bitmap
		 * shows.
		 */
		List<Bitmap> currCharsBmps = new ArrayList<Bitmap>();
		List<String> currCharsBmpsName = new ArrayList<String>();
		Bitmap bg;
		Logo logo; 
		PushData pushData;

		DisplayInfo displayInfo;

		final Context context = getApplicationContext();
		GestureDetector mGestureDetector = new GestureDetector(new GestureListener());

		public Template2Engine(Template2Config template, DisplayInfo displayInfo) {
			this.displayInfo = displayInfo;
			bgWidth = displayInfo.width;
			bgHeight = displayInfo.height;
			totalWidth = displayInfo.width;
			isSample = !template.isReleased();
			pkgName = context.getPackageName();
			chars = template.getCharacters();
			
			Map<String, Img> imgMap = template.getImgs();
			String imgId = template.getLogo().getImgId();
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
			if (!TextUtils.isEmpty(template.getBg())) {
				int rID = resources.getIdentifier(template.getBg(), "raw", pkgName);
				Bitmap tempBg = CommonUtilities.decodeStream(resources.openRawResource(rID), false);
				bg = CommonUtilities.scaleBgBitmap(tempBg, displayInfo.width, displayInfo.height);
				if (bg != null) {
					bgWidth = bgWidth - bg.getWidth();
					bgHeight = bgHeight - bg.getHeight();
					totalWidth = bg.getWidth();
				}
			}
			
			// Every frame must have an image id present in imgMap, and its image's items become
			// the frame's child frames, together with that image's delay and loop.
			for (int i = 0; i < chars.size(); i++) {
				vtm.co.jp.lwp.data.Character ch = chars.get(i);
				List<Frame> frames = ch.getFrames();
				for (int j = 0; j < frames.size(); j++) {
					Frame frame = frames.get(j);
					Img img = imgMap.get(frame.getImgId());
					List<String> items = img.getItems();
					for (int k = 0; k < items.size(); k++) {
						frame.addChildFrame(items.get(k));
					}
					frame.setDelay(img.getDelay());
					frame.setLoop(img.getLoop());
				}
				// Frame and item timers start from the same instant, so each character's animation
				// begins together.
				long nowTime = SystemClock.elapsedRealtime();
				ch.setStartFrameTime(nowTime);
				ch.setStartItemTime(nowTime);
			
				String name = ch.getCurrentChildFrame();
				int rID = resources.getIdentifier(name, "raw", pkgName);
				// Exactly one bitmap and one name are added per character, which keeps both lists
				// aligned with chars.
				currCharsBmps.add(CommonUtilities.decodeStream(resources.openRawResource(rID), true));
				currCharsBmpsName.add(name);
			}
			pushData = template.getPushData();
			if (pushData != null) {
				pushData.initRegister(context);
			}
			// One player is shared by all characters, loaded from a raw resource by name and
			// released in onDestroy.
			int rID = resources.getIdentifier("phao_11s", "raw", pkgName);
			mp = MediaPlayer.create(getBaseContext(),rID);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(drawRunnable);
			if (pushData != null) {
				pushData.destroyRegister(context);
			}
			mp.reset();
			mp.release();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				System.gc();
				drawFrame(true);
			} else {
				mHandler.removeCallbacks(drawRunnable);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			if (height == 854) {
				displayInfo.height = 800;
			} else {
				displayInfo.height = height;
			}
			displayInfo.width = width;
			drawFrame(true);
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
			// Example: an offset of 0.5 with bgWidth -480 gives -240 pixels.
			this.xOffset = xOffset * bgWidth;
			this.yOffset = yOffset * bgHeight;
			// Passing false avoids a second scheduling chain, since the visible loop already
			// reposts itself.
			drawFrame(false);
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
			float touchX = event.getX();
			float touchY = event.getY();

			vtm.co.jp.lwp.data.Character character;
			boolean isChangeBmp = false;
			// Characters are scanned from last to first, so the one drawn on top gets the tap, and
			// the loop stops at the first hit.
			for (int i = chars.size() - 1; i >= 0; i--) {
				character = chars.get(i);
				// Only characters that allow this tap and have more than one frame can advance.
				if (character.isWtap() && character.getFrames().size() > 1) {
					// Character bounds are exclusive and shifted by the current scroll offset to
					// match screen touch coordinates.
					if (character.getX() + xOffset < touchX && touchX < character.getX() + xOffset + character.getWidth()) {
						if (character.getY() + yOffset < touchY && touchY < character.getY() + yOffset + character.getHeight()) {
							character.countUpFrame(SystemClock.elapsedRealtime());
							isChangeBmp = true;
							break;
						}
					}
				}
			}
			if (isChangeBmp) {
				drawFrame(false);
			}
		}

		private final Runnable drawRunnable = new Runnable() {
			public void run() {
				drawFrame(true);
			}
		};

		private synchronized void drawFrame(boolean isRedrawBmp) {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					// This runs before this pass's update calls, so the bitmaps follow the child
					// frames chosen in the previous pass.
					prepareBitmap();
					c.drawColor(Color.BLACK);
					if (bg != null) {
						c.drawBitmap(bg, xOffset, yOffset + deltaHeight, null);
					}
					if (logo != null) {
						logo.draw(SystemClock.elapsedRealtime(), context, c);
					}
					if (pushData != null) {
						pushData.draw(c);
					}
					
					vtm.co.jp.lwp.data.Character ch = null;
					for (int i = 0; i < chars.size(); i++) {
						ch = chars.get(i);
						ch.update(SystemClock.elapsedRealtime(), totalWidth, displayInfo.height, isRedrawBmp);

						// Guards the index in case fewer bitmaps than characters were loaded.
						if (currCharsBmps.size() > i) {
							ch.draw(c, null, currCharsBmps.get(i), displayInfo.width, displayInfo.height, 
									(int) xOffset, (int) yOffset);
						}
					}
					CommonUtilities.drawSampleText(isSample, c);
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
			// Only loop-driven draws reschedule, so one-off redraws cannot start extra timers.
			if (isRedrawBmp) {
				mHandler.removeCallbacks(drawRunnable);
				if (visible) {
					mHandler.postDelayed(drawRunnable, 40);
				}
			}
		}

		private void prepareBitmap() {
			Resources r = getResources();
			for (int i = 0; i < chars.size(); i++) {
				vtm.co.jp.lwp.data.Character ch = chars.get(i);
				String name = ch.getCurrentChildFrame();
				String currName = currCharsBmpsName.get(i);
				
				// Sound control applies only to two-frame characters. A matching frame name
				// restarts the clip from zero when it contains "_2" and nothing is playing, and
				// any other name pauses it.
				if(ch.getFrames().size()==2){
					if(name.contains("m_5103") && !name.contains("26")){
						if(mp.isPlaying()==false && name.contains("_2")){
							mp.seekTo(0);
							mp.start();
						}
					}else{
						if(mp.isPlaying()){
							mp.pause();
						}
					}
				}
				
				// The bitmap at index i is removed, recycled, decoded again and reinserted at i,
				// and its name is replaced the same way, so the parallel lists stay aligned.
				if (!name.equals(currName)) {
					int rID = r.getIdentifier(name, "raw", pkgName);
					Bitmap charBmp = currCharsBmps.remove(i);
					if (charBmp != null) {
						charBmp.recycle();
					}
					charBmp = CommonUtilities.decodeStream(r.openRawResource(rID), false);
					currCharsBmps.add(i, charBmp);
					currCharsBmpsName.remove(i);
					currCharsBmpsName.add(i, name);
				}
			}
		}
		
	}
}
