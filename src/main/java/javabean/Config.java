/*
 * Holds database connection settings, an SQL string and a join configuration as plain bean
 * properties; each setter stores the value as given.
 */
package javabean;

public class Config {
	String dbuser_name;
	String dbuser_pass;
	String dbdriver;
	String dburl;
	String sql;
	/**
	 * The outer index selects a join chain and the inner index a table step, the same layout
	 * OrganiseJoinData's methods walk.
	 */
	TableExpressions[][] joinexpressions;
	
	
	
	public String getDbuser_name() {
		return dbuser_name;
	}
	public void setDbuser_name(String dbuser_name) {
		this.dbuser_name = dbuser_name;
	}
	public String getDbuser_pass() {
		return dbuser_pass;
	}
	public void setDbuser_pass(String dbuser_pass) {
		this.dbuser_pass = dbuser_pass;
	}
	public String getDbdriver() {
		return dbdriver;
	}
	public void setDbdriver(String dbdriver) {
		this.dbdriver = dbdriver;
	}
	public String getDburl() {
		return dburl;
	}
	public void setDburl(String dburl) {
		this.dburl = dburl;
	}
	
	
	public String getSql() {
		return sql;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}
	public TableExpressions[][] getJoinexpressions() {
		return joinexpressions;
	}
	public void setJoinexpressions(TableExpressions[][] joinexpressions) {
		this.joinexpressions = joinexpressions;
	}
	
	
	
}
