/*
 * Wraps a key-to-Level1 map; setLevel stores the caller's map itself.
 */
package javabean;

import java.util.Map;

public class Level2{
	Map<String,Level1> level;

	public Map<String, Level1> getLevel() {
		return level;
	}

	public void setLevel(Map<String, Level1> level) {
		this.level = level;
	}
	
	
	
}
