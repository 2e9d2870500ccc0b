package vtm.co.jp.lwp.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields shared by both template configs: the header, the logo, the images by id and the push
 * band.
 */
public class Config {
	private int templateId;
	private String name;
	private String icon;
	private int width;
	private int height;
	private boolean released = false;  //リリース版かどうか（falseはサンプル表示）
	private Logo logo;
	private Map<String, Img> imgs = new HashMap<String, Img>();
	private PushData push;

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public boolean isReleased() {
		return released;
	}
	public Logo getLogo() {
		return logo;
	}
	public void setLogo(Logo logo) {
		this.logo = logo;
	}
	public Map<String, Img> getImgs() {
		return imgs;
	}
	/**
	 * Adds one image under its id; a later image with the same id replaces it.
	 */
	public void setImgs(Img img) {
		this.imgs.put(img.getId(), img);
	}
	public PushData getPushData() {
		return push;
	}
	public void setPush(PushData push) {
		this.push = push;
	}
}
