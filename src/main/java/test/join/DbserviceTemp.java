package test.join;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javabean.TableExpressions;

import dalraTix.join.OrganiseJoinData;

/**
 * Join harness that groups a multi-table result set into per-table attribute maps and passes each
 * row to OrganiseJoinData.
 */
public class DbserviceTemp {

	Connection conn;

	public DbserviceTemp(String db_file_name_prefix ) throws Exception 
	{
		Class.forName("com.mysql.jdbc.Driver").newInstance();

		conn = DriverManager.getConnection("jdbc:mysql://" + db_file_name_prefix,"root","PASSWORD_PLACEHOLDER");
	}

	/**
	 * This overload takes the full JDBC URL, unlike the one above, which prepends the mysql
	 * scheme.
	 */
	public DbserviceTemp(String db_file_name_prefix, String dbdriver, String dbuser, String dbpassword ) throws Exception 
	{
		Class.forName(dbdriver).newInstance();

		conn = DriverManager.getConnection(db_file_name_prefix,dbuser,dbpassword);
	}


	public void shutdown() throws SQLException
	{

		Statement st = conn.createStatement();

		conn.close();
	}


	/**
	 * Synchronized because all calls share the one connection. The rows are organised before the
	 * statement is closed, because closing it also closes the result set.
	 */
	public synchronized Map query(String expression, TableExpressions[][] joinexpressions) throws SQLException, IOException
	{

		Statement st = null;
		ResultSet rs = null;

		st = conn.createStatement();    // statement objects can be reused with

		// repeated calls to execute but we
		// choose to make a new one each time
		rs = st.executeQuery(expression);    // run the query

		// do something with the result set.

		Map data = null;

		try {
			data = populateData(rs, joinexpressions);
		} finally {
			st.close();    // NOTE!! if you close a statement the associated ResultSet is

			// closed too
			// so you should copy the contents to some other object.
			// the result set is invalidated also  if you recycle an Statement
			// and try to execute some other query before the result set has been
			// completely examined.
		}

		return data;

	}


	/**
	 * Dig data elements from the ResultSet, per table, and organise them by the table expressions
	 */
	public static Map populateData(ResultSet rs, TableExpressions[][] joinexpressions) throws SQLException , IOException{

		ResultSetMetaData meta = rs.getMetaData();
		int colmax = meta.getColumnCount();
		Object o = null;

		Map<String, Object> attributes = null;
		String columnName = null;
		String tableName=null;


		// Emptied for each row, so a column that is null in a later row keeps no value from an
		// earlier row, and each row gets its own attribute maps.
		Map<String, Map<String, Object>> tables = new HashMap<String, Map<String, Object>>();
		Map data = new HashMap<String, Object>();

		while(rs.next()) {
			tables.clear();

			for (int i = 1; i < colmax + 1; ++i) {

				o = rs.getObject(i);

				if (o!=null) {
					columnName = meta.getColumnLabel(i);
					// The source table name is what splits the joined columns. Two columns with
					// the same label in one table overwrite each other.
					tableName = meta.getTableName(i);
					System.out.println("columnName("+columnName+")"+" ");
					System.out.println("tableName("+tableName+")"+" ");

					attributes = tables.get(tableName);

					if (attributes == null) { //new table entries
						attributes = new HashMap<String, Object>();
					}

					attributes.put(columnName,  o.toString());
					tables.put(tableName, attributes);

				}

			}

			// This row's table maps are passed on.
			data = OrganiseJoinData.INSTANCE.OrganisesFind(tables, data, joinexpressions);

		}
		return data;

	}

	/**
	 * Runs a sample join query against a local test database and prints the result.
	 */
	public static void main(String[] args) {

		DbserviceTemp db=null;



		TableExpressions config1 = new TableExpressions();
		TableExpressions config2 = new TableExpressions();
		TableExpressions config3 = new TableExpressions();

		config1.setKey("return CUSTOMER_ID;");
		config1.setTable("customer");

		config2.setKey("return a1;");
		config2.setTable("test1");

		config3.setKey("return id;");
		config3.setTable("table_name");

		// One group of two tables; config3 is not placed in the array.
		TableExpressions joinexpressions[][] = {{config1,config2}};

		try {

			db = new DbserviceTemp("localhost:3306/test");
		} catch(Exception ex1)
		{
			ex1.printStackTrace();
			return;
		}

		try{


			// The join must select columns from both tables named in joinexpressions, because the
			// columns are split by their table name.
			String query1 = "select cs.*, tt.* from customer cs, test1 tt where cs.CUSTOMER_ID = tt.a2";

			Map data = db.query(query1, joinexpressions);

			System.out.println("final data "+data);



		} catch(SQLException ex2){

			ex2.printStackTrace();
		}  catch(IOException e){
			e.printStackTrace();
		}
	}

}
