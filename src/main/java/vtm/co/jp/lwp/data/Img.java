package vtm.co.jp.lwp.data;

import java.util.ArrayList;
import java.util.List;

/**
 * An animation from the config's imgs block: raw resource names shown in order.
 */
public class Img {
	private String id;
	private List<String> items = new ArrayList<String>();
	private float delay;  //画像表示時間（ミリ秒）
	private int loop;     //0:最初から繰り返す それ以外:最後の画像で止める

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public List<String> getItems() {
		return items;
	}
	/**
	 * Appends one raw resource name.
	 */
	public void setItems(String item) {
		this.items.add(item);
	}
	public float getDelay() {
		return delay;
	}
	public void setDelay(float delay) {
		// Takes seconds and stores milliseconds, the unit Logo and Character compare against.
		this.delay = delay * 1000;
	}
	public int getLoop() {
		return loop;
	}
	public void setLoop(int loop) {
		this.loop = loop;
	}
}
