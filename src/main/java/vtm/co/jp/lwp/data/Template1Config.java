/*
 * Settings for one template type: a speed value, an auto value, and a list of background names.
 * The String overload of setBackgrounds appends one name, while the list overload replaces the
 * whole list.
 */
package vtm.co.jp.lwp.data;

import java.util.ArrayList;

public class Template1Config extends Config {
    
	private int speed   = 0;
    private ArrayList<String> backgrounds = new ArrayList<String>();
	private int auto = 0;
	
	public int getSpeed() {
		return speed;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	public ArrayList<String> getBackgrounds() {
		return backgrounds;
	}
	
	public void setBackgrounds(String backgrounds) {
		this.backgrounds.add(backgrounds);
	}
	public int getAuto() {
		return auto;
	}
	public void setAuto(int auto) {
		this.auto = auto;
	}
	public void setBackgrounds(ArrayList<String> backgrounds) {
		this.backgrounds = backgrounds;
	}
	
	
	
}
