/*
 * Settings for another template type: one background name plus a list of characters. setCharacters
 * appends a single character, and sortCharacters orders the list by z-index, lowest first.
 */
package vtm.co.jp.lwp.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Template2Config extends Config {
	private String bg;
    private List<Character> characters = new ArrayList<Character>();
    
	public String getBg() {
		return bg;
	}
	public void setBg(String bg) {
		this.bg = bg;
	}
	public List<Character> getCharacters() {
		return characters;
	}
	public void setCharacters(Character v) {
		this.characters.add(v);
	}
	
	
	
	/**
	* キャラのフレーム設定をz-index順に並び替える
	*/
	public void sortCharacters()
	{
		Collections.sort(characters,new Comparator<Character>(){
			@Override
			public int compare(Character t1, Character t2){
				// Ascending order; for example, z-indexes 3, 1, 2 sort to 1, 2, 3.
				return t1.getZindex() - t2.getZindex();
			}
		});
	}


	
	
}
