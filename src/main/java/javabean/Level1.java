/*
 * Wraps a key-to-Record map; setLevel1 stores the caller's map, not a copy.
 */
package javabean;

import java.util.Map;

public class Level1{
	Map<String,Record> level;

	public Map<String, Record> getLevel() {
		return level;
	}

	public void setLevel1(Map<String, Record> level) {
		this.level = level;
	}
	
	
	
}
