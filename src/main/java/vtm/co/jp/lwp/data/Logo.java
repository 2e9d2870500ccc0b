/*
 * Shows an animated logo by cycling through the Img's item names as raw resources. Each switch
 * decodes the next bitmap and recycles the previous one. draw() runs the switch check on every
 * call before drawing at the fixed x, y. A touch inside the current bitmap's bounds opens the
 * logo's URL in a browser activity; text that is not a valid URL is turned into a search query,
 * and any failure falls back to the default logo URL.
 */
package vtm.co.jp.lwp.data;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.webkit.URLUtil;

import java.net.URLEncoder;

import vtm.co.jp.lwp.util.CommonUtilities;
import vtm.co.jp.lwp.util.Constants;

public class Logo {
	private Img img;          //ロゴ画像リソース
	private float x;         //描画ｘ座標
	private float y;          //描画y座標
	private String imgId;     //描画リソースID
	private String url;       //ブラウザ起動URL
	/**
	 * Index into the Img's item list of the image currently decoded into currentBmp.
	 */
	private int currentPos;
	private Bitmap currentBmp;        //現在の画像
	
	private long startItemTime;    //個別画像の再生開始時間

	public Logo() {
		super();
		currentPos = 0;
		startItemTime = 0;
	}
	
	public Img getImg() {
		return img;
	}
	public void setImg(Img img) {
		this.img = img;
	}
	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
	}
	public float getY() {
		return y;
	}
	public void setY(float y) {
		this.y = y;
	}
	public String getImgId() {
		return imgId;
	}
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	
	public int getCurrentPos() {
		return currentPos;
	}
	
	public void setCurrentPos(int currentPos) {
		this.currentPos = currentPos;
	}
	
	public synchronized Bitmap getCurrentBmp() {
		return currentBmp;
	}
	public synchronized void setCurrentBmp(Bitmap currentBmp) {
		this.currentBmp = currentBmp;
	}
	

	
	public long getStartItemTime() {
		return startItemTime;
	}
	public void setStartItemTime(long startItemTime) {
		this.startItemTime = startItemTime;
	}
	
	//画像表示・切替
	protected void updateItem(long now,Resources resources,String pkgName){
		// The index is incremented before decoding, and startItemTime begins at 0. So if the first
		// call's now already exceeds the delay, the first image loaded is index 1, or index 0 when
		// there is a single item.
		if((now - startItemTime) > this.getImg().getDelay()){
			startItemTime = now;
			currentPos++;
			
			if(currentPos >= this.getImg().getItems().size())
				currentPos = 0;
			
			// The previous bitmap is recycled before the replacement is decoded, so its pixel
			// memory is released as images cycle.
			if(currentBmp != null) currentBmp.recycle();
			
			// Item strings are resolved by name as raw resources in the given package.
			int rID = resources.getIdentifier(this.getImg().getItems().get(currentPos), "raw", pkgName);
			currentBmp = CommonUtilities.decodeStream(resources.openRawResource(rID),false);
		}
	}
	
	public void draw(long now,Context context,Canvas c){
		updateItem(now,context.getResources(),context.getPackageName());
		
		if(currentBmp != null){
			c.drawBitmap(currentBmp, x, y, null);
		}
	}
	
	//ブラウザ起動
	public void touchProcess(float touch_x,float touch_y,Context context){
		// Hit-testing uses the current bitmap's own size, so the touch area follows whichever
		// image is showing.
		if(x < touch_x && touch_x < (x + currentBmp.getWidth()) && y < touch_y && touch_y < (y + currentBmp.getHeight())){
		    try{
		    	//URLでないもの（ドメインがないもの）はGoogle検索させる
		    	if (!URLUtil.isValidUrl(this.getUrl())) {
		    		// The rewritten search URL is stored back into url, so later touches use it
		    		// directly without encoding again.
		    		this.setUrl("http://google.co.jp/search?q="+ URLEncoder.encode(this.getUrl(),"UTF-8"));
		    	}
		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getUrl()));
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(intent);
		     }catch(Exception e){
		    	 // Any exception replaces url with the default permanently, and the default is
		    	 // then opened.
		    	 this.setUrl(Constants.DEFAULT_LOGO_URL);
		         Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getUrl()));
		         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		         context.startActivity(intent);
		     }
		}
	}
	
}
