package javabean;

/**
 * One table of a join chain: the table name and the MVEL key expression that gives a row's id.
 */
public class TableExpressions{
	/**
	 * Both fields stay null until set; the setters accept any value, null included.
	 */
	String key;
	String table;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}
	
}
