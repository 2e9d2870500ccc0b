/*
 * Holds one animated, moving sprite: an ordered list of frames, each a run of child images, plus
 * the current frame and image indices, their start times, and a position and per-update velocity.
 * update() first advances the animation, through checkTimer or through checkFirstBack when wtap is
 * set, and then, if asked, moves the sprite. Movement either bounces off the screen edges
 * (collide) or re-enters from the opposite edge along the line of motion (repeat). The caller
 * draws the bitmap that matches getCurrentChildFrame(), and draw() centres it in the sprite's box
 * and skips it when it is fully off screen.
 */
package vtm.co.jp.lwp.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Character {
	
	private long startFrameTime;   //コンテンツ単位の再生開始時間
	private long startItemTime;    //個別画像の再生開始時間
	
	private int width;             //描画領域横幅
	private int height;            //描画領域高さ

	
	private boolean wrapAround = false;  //キャラ個別折り返し設定
	
	private boolean repeat     = false;  //true:斜め移動
	
	private boolean wtap       = false;  //true:W設定
	
	private int framePos       =  0;     //現在フレーム表示位置
	private int itemPos        =  0;     //現在フレームの画像表示位置

	private int zindex;     //z-index
	private float  x;       //x座標
	private float  y;       //y座標
	/**
	 * Pixels added to x on each moving update; the sign gives the direction and is flipped on a
	 * bounce.
	 */
	private int vx;         //x方向ふり幅
	private int vy;         //y方向ふり幅
	
	private boolean firstBack = false;  //１巡目再生後元の位置に戻る
	
	/**
	 * Kept in milliseconds, because setDelay multiplies its argument by 1000.
	 */
	private int delay; //上から順次画像を再生し、delay時間(1秒=1000)分、一番上の画像を表示しておく
	
	private List<Frame> frames   = new ArrayList<Frame>();
	
	public long getStartFrameTime() {
		return startFrameTime;
	}

	public void setStartFrameTime(long startFrameTime) {
		this.startFrameTime = startFrameTime;
	}


	public long getStartItemTime() {
		return startItemTime;
	}

	public void setStartItemTime(long startItemTime) {
		this.startItemTime = startItemTime;
	}

	
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	
	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isWrapAround() {
		return wrapAround;
	}

	public void setWrapAround(boolean wrapAround) {
		this.wrapAround = wrapAround;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public int getZindex() {
		return zindex;
	}

	public void setZindex(int zindex) {
		this.zindex = zindex;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float  getY() {
		return y;
	}

	public void setY(float  y) {
		this.y = y;
	}


	public int getVx() {
		return vx;
	}

	public void setVx(int vx) {
		this.vx = vx;
	}

	public int getVy() {
		return vy;
	}

	public void setVy(int vy) {
		this.vy = vy;
	}

	public boolean isWtap() {
		return wtap;
	}

	public void setWtap(boolean wtap) {
		this.wtap = wtap;
	}
	
	public boolean isFirstBack() {
		return firstBack;
	}

	public void setFirstBack(boolean firstBack) {
		this.firstBack = firstBack;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		// Seconds are converted to milliseconds, so 3 is stored as 3000 and compared against
		// elapsed clock time in checkTimer and checkFirstBack.
		this.delay = delay*1000;
	}

	public List<Frame> getFrames() {
		return frames;
	}

	public void setFrames(List<Frame> frames) {
		this.frames = frames;
	}

	public void setFrames(Frame v) {
		// Appends a single frame rather than replacing the list.
		this.frames.add(v);
	}

	public int getFramePos() {
		return framePos;
	}

	public void setFramePos(int framePos) {
		this.framePos = framePos;
	}

	public int getItemPos() {
		return itemPos;
	}

	public void setItemPos(int itemPos) {
		this.itemPos = itemPos;
	}

	
	/**
	* 現在再生しているリソースの画像表示時間取得
	*/
	private float getItemDelay()
	{
		return frames.get(framePos).getDelay();
	}

	/**
	* 現在再生しているリソースのループ数取得
	*/
	private float getItemLoop()
	{
		return frames.get(framePos).getLoop();
	}
	
	/**
	* 現在再生しているべきフレームの画像IDの取得
	* 現在再生しているリソースの画像IDの取得
	*/
	public String getCurrentChildFrame()
	{
		return frames.get(framePos).getChildFrame(itemPos);
	}



	/**
	* フレーム設定値をorderNum順に並び替える
	*/
	public void sortFrames()
	{
		Collections.sort(frames,new Comparator<Frame>(){
			@Override
			public int compare(Frame t1, Frame t2){
				// Sorts ascending by orderNum; for example, orders 2, 0, 1 become 0, 1, 2.
				return t1.getOrderNum() - t2.getOrderNum();
			}
		});
	}
	
	/**
	* 現在フレームが最後の画像を表示しているか
	*/
	public boolean isFrameFinished(){
		// True once the index reaches the last child image; with 4 images that happens at itemPos
		// 3.
		if(itemPos >= frames.get(framePos).getChildFrames().size() - 1)
			return true;
		else
			return false;
	}


	

	/**
	 * 現在フレームを再生完了、次のフレームを再生しないといけない
	 * 
	 */
	public void countUpFrame(long currentTime)
	{
		// itemPos is reset before framePos advances so the next frame starts at its first image,
		// timed from now; after the last frame playback wraps to frame 0.
		itemPos = 0;
		framePos++;
		this.setStartFrameTime(currentTime);
		this.startItemTime = currentTime;
		if(framePos >= frames.size())
			framePos = 0;
	}

	/**
	 * 現在フレームの画像再生位置を進める
	 * delayを過ぎたら画像位置移動をさせる必要がる
	 */
	private void countUpItem(long currentTime)
	{
		// On passing the last image, a loop value of 0 restarts at image 0, and any other value
		// steps back so the last image stays shown. For example, with 3 images, itemPos 2 becomes
		// 3, then either 0 or 2.
		itemPos++;
		this.startItemTime = currentTime;
		Frame f = frames.get(framePos);
		if(itemPos >= f.getChildFrames().size()){
			if(getItemLoop() == 0){
				itemPos = 0;
			}else{
				itemPos--;
			}
		}

	}

	public void collide(int w,int h){
		//壁との衝突
		if(  x < 0 || x > (w - width) ){
			// The position is clamped to the wall it crossed. For example, with w 480 and width
			// 64, x 430 becomes 416, and vx flips sign.
			vx = -vx;
			
			if(x > 0)	x = (w - width);   //x座標が右壁を超えた場合は右に配置
			else 	   	x = 0;           //x座標が左壁を超えた場合は左壁に配置
			
			// With repeat set, hitting a side wall also reverses vertical motion, sending the
			// sprite back along its diagonal.
			if(repeat){
				vy = -vy;			
			}
		}
		
		if(  y < 0  ||  y > (h - height) ){
			vy = -vy;
			
			if(y > 0)	y = (h - height); //y座標が下壁を超えた場合は下端に配置
			else	   	y = 0;        //y座標が上壁を超えた場合は上端に配置
			

			if(repeat){
				vx = -vx;			
			}
		}
	}

	
	
	//--------------------------------------------------------------------
	// 画面外に出たキャラクターを移動方向に沿って反対側へ回り込ませる処理
	//--------------------------------------------------------------------
	private void repeat(int w,int h){
		
		float temp_x, temp_y; 
		
		// Once the sprite is fully past the left edge, it re-enters at x = w, with y projected
		// along slope vy/vx. If that y lies beyond the top or bottom, y is clamped there and x is
		// recomputed on the same line. For example, with x -70, y 100, vx -5, vy -2 and h 300, the
		// projected y is 0.4·550+100 = 320, which exceeds h, so y becomes 300 and x becomes
		// 2.5·200−70 = 430.
		if(x < -width )
		{
			temp_x = w; 
			temp_y = (float)vy/vx*(temp_x-x)+y;
				
			if (temp_y < -height)
			{
				temp_y = -height;
				temp_x = (float)vx/vy*(temp_y-y)+x;
			}
			else if(temp_y > h)//y座標が壁を超えた場合の判定（下側）
			{
				temp_y = h;
				temp_x = (float)vx/vy*(temp_y-y)+x;
			}
					
			x = temp_x; y = temp_y;
		}
		else if(x > w)
		{
			temp_x = -width; 
			temp_y = (float)vy/vx*(temp_x - x) + y;
				
			if (temp_y < -height)
			{
				temp_y = -height;
				temp_x = (float)vx/vy*(temp_y - y)+x;
			}
			else if(temp_y > h)//y座標が壁を超えた場合の判定（下側）
			{
				temp_y = h;
				temp_x = (float)vx/vy*(temp_y - y)+x;
			}
					
			x = temp_x;	y = temp_y;
		}	
				
		// The vertical exits run after the horizontal ones, so a sprite already moved by a
		// horizontal wrap can be moved again in the same call.
		if(y < -height)//y座標が壁を超えた場合の判定（上側）
		{
			temp_y = h; 
			temp_x = (float)vx/vy*(temp_y - y)+x; 
				
			if (temp_x < -width)
			{
				temp_x = -width;
				temp_y = (float)vy/vx*(temp_x - x) + y;
			}
			else if(temp_x > w)//ｘ軸が壁を超えた場合の判定（右側）
			{
				temp_x = w;
				temp_y = (float)vy/vx*(temp_x - x) + y;
			}
						
			x = temp_x;	y = temp_y;
		}
		else if(y > h)//y座標が壁を超えた場合の判定（下側）
		{
			temp_y = -height; 
			temp_x = (float)vx/vy*(temp_y - y) + x; 
				
			if (temp_x < -width)
			{
				temp_x = -width;
				temp_y = (float)vy/vx*(temp_x - x) + y;
			}
			else if(temp_x > w)//ｘ軸が壁を超えた場合の判定（右側）
			{
				temp_x = w;
				temp_y = (float)vy/vx*(temp_x - x) + y;
			}
						
			x = temp_x;	y = temp_y;
		}
	}


	/**
	* 描画位置の更新
	*/
	private void updatePos(int w,int h){
		 x += vx;
		 y += vy;

		 // wrapAround selects bouncing. Otherwise a moving sprite wraps to the opposite edge, and
		 // a stationary one is left untouched.
		 if(wrapAround){
			 collide(w,h);
		 }
		
		else if((vx != 0) || (vy != 0))
		{
			this.repeat(w,h);
		}
	}

	private void checkTimer(long currentTime)
	{
		// The frame only advances when its last image is showing and the whole frame has run
		// longer than delay. Otherwise only the image within the frame can advance.
		if(isFrameFinished() && (currentTime - startFrameTime > delay) ) //現在のフレーム再生が終わっていたら、delay時間分表示
			countUpFrame(currentTime); //次のフレームに移行
		else{

			float t = getItemDelay();
			// A non-positive image delay holds the current image indefinitely.
			if(t > 0 && ( currentTime - startItemTime ) > t ){  //0以上でなければ、停止させておく
				countUpItem(currentTime);
			}
		}
	}

	
	//--------------------------------------------------------------
	// W拍子の時のアニメーションをさせる
	//--------------------------------------------------------------
	public void checkFirstBack(long currentTime)
	{

		// Unlike checkTimer, finishing a frame here jumps back to frame 0 instead of moving on.
		// This path never calls countUpFrame, so framePos only ever changes by being reset to 0.
		if(firstBack && (isFrameFinished() && (currentTime - startFrameTime > delay)) ){ //現在のフレーム再生が終わっていたら、delay時間分表示
			if(framePos != 0){
				framePos = 0;
				itemPos = 0;

				startFrameTime = currentTime;
				startItemTime = currentTime;
				
			}
			else
			{
				float t = getItemDelay();
				if(t > 0 && ( currentTime - startItemTime ) > t ){  //0以上でなければ、停止させておく
					countUpItem(currentTime);
				}
			}
		}
		else
		{
			float t = getItemDelay();
			if(t > 0 && ( currentTime - startItemTime ) > t ){  //0以上でなければ、停止させておく
				countUpItem(currentTime);
			}
		}

		
	}
	

	/**
	* @param currentTime 現在時刻
	* @param w 画面の横幅
	* @param h 画面の高さ
	* @param move 動かすかどうか
	*/
	public void update(long currentTime,int w,int h,boolean move){

		// Animation is advanced before movement, so the drawn image and position both reflect the
		// same currentTime.
		if(wtap)
			this.checkFirstBack(currentTime);
		else
			this.checkTimer(currentTime);

		if(move)
			this.updatePos(w,h);

	}

	
	//描画
	public void draw(Canvas c,Paint p,Bitmap currentBm,int width ,int height,int offset_x,int offset_y){

		if(currentBm == null) return;
		
		// Centres the bitmap in the sprite's box using integer division. For example, a box 64
		// wide with a 48-wide bitmap gives an offset of 8.
		float w_half = (this.width  - currentBm.getWidth()) / 2;
		float h_half = (this.height - currentBm.getHeight()) / 2;
		
		float posx = x + w_half;
		float posy = y + h_half;

		posx   += offset_x;
		posy   += offset_y;

		// The width and height parameters here are the screen size and shadow the fields; the
		// bitmap is drawn only if some part of the sprite's box overlaps the screen.
		if(posx > -this.width && posx < width && posy > -this.height &&  posy < height)
			c.drawBitmap(currentBm, posx, posy,p);
	}

}
