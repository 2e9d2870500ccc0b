package vtm.co.jp.lwp.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One frame of a character: an img id, expanded by the engine into its child images with the
 * img's delay and loop.
 */
public class Frame {
	private int orderNum;
	private String imgId;
	private List<String> childFrames = new ArrayList<String>();
	private float delay;
	private int loop;

	public int getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
	public String getImgId() {
		return imgId;
	}
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
	public void addChildFrame(String name) {
		this.childFrames.add(name);
	}
	public String getChildFrame(int i) {
		return childFrames.get(i);
	}
	public List<String> getChildFrames() {
		return childFrames;
	}
	public float getDelay() {
		return delay;
	}
	public void setDelay(float delay) {
		this.delay = delay;
	}
	public int getLoop() {
		return loop;
	}
	public void setLoop(int loop) {
		this.loop = loop;
	}
}
