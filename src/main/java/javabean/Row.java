package javabean;

import java.util.Map;

/**
 * One source row: column name to value.
 */
public class Row{
	/**
	 * Null until setAttribute is called; no copy is made.
	 */
	Map<String,String> attribute;

	public Map<String, String> getAttribute() {
		return attribute;
	}

	public void setAttribute(Map<String, String> attribute) {
		this.attribute = attribute;
	}
	
}
