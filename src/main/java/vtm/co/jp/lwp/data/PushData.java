/*
 * Draws a horizontally scrolling text ticker inside a clipped rectangle, with an optional
 * background fill. The text comes from a message stored at startup or from push broadcasts
 * received while running. Call setTop/setLeft and setTxtSize before initRec, and setTxtSize before
 * setTxt, because both compute from those values. initRegister registers the broadcast receiver
 * and the GCM registration, and destroyRegister undoes both. Each draw() call moves the text left
 * by speed and wraps it back to the right edge.
 */
package vtm.co.jp.lwp.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.dravotro.lwp.app217.Manifest;

import vtm.co.jp.gcm.GCMRegistrar;
import vtm.co.jp.lwp.util.CommonUtilities;
import vtm.co.jp.lwp.util.Constants;
import vtm.co.jp.lwp.util.ServerUtilities;

public class PushData {
	private int top,left,right,bottom;//描画領域
	private int txtSize,bgColor,txtColor;  //テキストのサイズ、背景色、テキストの色
	private int txtX,txtY; //テキストの初期描画位置    
	private int speed;
	
	private float txtWidth;
	/**
	 * A static lock shared by every instance; the receiver takes it when replacing the text.
	 */
	private static final Integer sync = 1;
	private String txt;     //実際に見せるテキスト（xx:xxの時間からテキストに差し替え）
	private AsyncTask<Void, Void, Void> mRegisterTask;
	
	public PushData() {
		super();
		top = left = right = bottom = 0;
		bgColor = 0;
		txtX = txtY = 0 ;
		speed = 0;
		txtSize = 0;
		txtColor = 0;
		txtWidth = 0;
		txt = "";
	}
	
	public synchronized String getTxt() {
		return txt;
	}
	public synchronized void setTxt(String txt) {
		this.txt = txt;
		Paint p = new Paint();
		p.setTextSize(txtSize);
		// The width is measured with the text size in effect at this moment, so a later setTxtSize
		// does not update it.
		this.setTxtWidth(p.measureText(txt, 0, txt.length()));
	}
	public int getTop() {
		return top;
	}
	public void setTop(int top) {
		this.top = top;
	}
	public int getLeft() {
		return left;
	}
	public void setLeft(int left) {
		this.left = left;
	}
	public int getRight() {
		return right;
	}
	public void setRight(int right) {
		this.right = right;
	}
	public int getBottom() {
		return bottom;
	}
	public void setBottom(int bottom) {
		this.bottom = bottom;
	}
	public int getBgColor() {
		return bgColor;
	}
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}
	public int getTxtX() {
		return txtX;
	}
	public void setTxtX(int txtX) {
		this.txtX = txtX;
	}
	public int getTxtY() {
		return txtY;
	}
	public void setTxtY(int txtY) {
		this.txtY = txtY;
	}
	public int getSpeed() {
		return speed;
	}
	public void setSpeed(int speed) {
		// Scales the configured value down. For example, 30 gives 30/12+1 = 3, and 0 gives 1, so
		// non-negative input always yields a speed of at least 1.
		this.speed = (speed/12)+1;
	}
	public int getTxtColor() {
		return txtColor;
	}
	public void setTxtColor(int txtColor) {
		this.txtColor = txtColor;
	}

	public synchronized float getTxtWidth() {
		return txtWidth;
	}
	public synchronized void setTxtWidth(float txtWidth) {
		this.txtWidth = txtWidth;
	}
	public int getTxtSize() {
		return txtSize;
	}
	public void setTxtSize(int txtSize) {
		this.txtSize = txtSize;
	}
	
	public AsyncTask<Void, Void, Void> getmRegisterTask() {
		return mRegisterTask;
	}

	public void setmRegisterTask(AsyncTask<Void, Void, Void> mRegisterTask) {
		this.mRegisterTask = mRegisterTask;
	}
	
	public BroadcastReceiver getmHandleMessageReceiver() {
		return mHandleMessageReceiver;
	}

	public void setmHandleMessageReceiver(
			BroadcastReceiver mHandleMessageReceiver) {
		this.mHandleMessageReceiver = mHandleMessageReceiver;
	}

	protected synchronized void updatePos(){
		txtX -= speed;
		
		// Wraps once the text's right end is 100 pixels past the left edge. For example, with left
		// 0, width 200 and txtX −300, the sum is exactly −100, so txtX resets to right.
		if((txtX+txtWidth-left) <= -100){
			txtX = right;
		}
		
	}
	
	//初期化
	public void initRec(int width,int height)
	{	
		// top and left act as the origin, and the width and height extend from them.
		this.bottom = height+top;
		this.right  = width+left;

		this.txtX = right;
		// Places the baseline. For example, with top 0, height 60 and size 40, this gives 60 − 8 −
		// 10 = 42.
		this.txtY = bottom - (int)(txtSize*0.2F) - (bottom - top - txtSize )/2 ;
		
	}
	private BroadcastReceiver mHandleMessageReceiver =
		    new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	synchronized(sync){
		    		// The pushed text arrives in the intent extras under EXTRA_PUSH_TXT and
		    		// replaces the ticker text, re-measuring its width.
		    		PushData.this.setTxt(intent.getExtras().getString(Constants.EXTRA_PUSH_TXT));
		    	}
		    }
		};
	
	//GCM初期化
	public void initRegister(final Context context)
	{
		String pushTxt = CommonUtilities.getTxtMessage(context);
		if(pushTxt != ""  ) this.setTxt(pushTxt);
		
		//GCM登録
		//Check that the device supports GCM
		//Check to make sure the AndroidManifest.xml is properly setup
    	GCMRegistrar.checkDevice(context);
    	GCMRegistrar.checkManifest(context);
		
		// Passing the permission name means only broadcasters holding that permission reach this
		// receiver.
		context.registerReceiver(mHandleMessageReceiver,
                new IntentFilter(Constants.DISPLAY_MESSAGE_ACTION),
                Manifest.permission.C2D_MESSAGE, null);
		
		final String regId = GCMRegistrar.getRegistrationId(context);
		
		// An empty ID means the device has no GCM registration yet, so one is requested. Otherwise
		// the ID is sent to the app server in the background unless that has already succeeded.
		if (regId.equals("")) {
			GCMRegistrar.register(context, Constants.SENDER_ID);
		} else {
			// Check if the device has already been registered on the server
			if (!GCMRegistrar.isRegisteredOnServer(context)) {
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						boolean registered =
								ServerUtilities.register(context, regId);
						// Registration with the app server failed,
						// so unregister the device from GCM.
						
						if (!registered) {
							GCMRegistrar.unregister(context);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Clearing the reference on completion keeps destroyRegister from
						// cancelling a finished task.
						mRegisterTask = null;
					}

				};
				mRegisterTask.execute(null, null, null);
			}
		}
		
	}
	
	public void destroyRegister(final Context context)
	{
		//GCM cancel
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
	    }
		  
		//BroadcastReceiverを解除
		context.unregisterReceiver(mHandleMessageReceiver);
		GCMRegistrar.onDestroy(context);
		
	}
	
	//描画
	public void draw(Canvas c){
		
		if(txt == "" ) return;
		
		//領域設定
		c.save();
		// The clip keeps both the fill and the scrolling text inside the ticker rectangle;
		// restore() removes it afterwards.
		c.clipRect(left,top,right,bottom);
		
		Paint p = new Paint();
		
		// A background colour of 0 means no fill is drawn.
		if(bgColor != 0){
			Rect rect = new Rect(left,top,right,bottom);
			p.setColor(bgColor);
			p.setStyle(Paint.Style.FILL);
			c.drawRect( rect , p);
		}
		
		p.setTextSize(txtSize);
		p.setColor(txtColor);
		
		// The position advances once per draw, so the scroll rate depends on how often draw is
		// called.
		updatePos();
		
		c.drawText(txt, txtX, txtY, p);
		
		c.restore();
	}
}
