/*
 * Wraps a row-id-to-Row map, stored by reference through setRow.
 */
package javabean;

import java.util.Map;

public class Record{
	Map<String,Row> row;

	public Map<String, Row> getRow() {
		return row;
	}

	public void setRow(Map<String, Row> row) {
		this.row = row;
	}
	
	
	
}
