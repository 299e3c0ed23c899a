package test.grouped;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test harness that runs a SQL query over one JDBC connection and groups the rows into nested maps
 * keyed by the values that MVEL expressions compute from each row.
 */
public class DbserviceTest {

	Connection conn;

	public DbserviceTest(String db_file_name_prefix ) throws Exception 
	{
		// Loads the MySQL driver class by name so DriverManager can resolve the jdbc:mysql URL
		// built below.
		Class.forName("com.mysql.jdbc.Driver").newInstance();

		conn = DriverManager.getConnection("jdbc:mysql://" + db_file_name_prefix,"root","PASSWORD_PLACEHOLDER");
	}


	/**
	 * Closing the connection also releases the statement created just before it.
	 */
	public void shutdown() throws SQLException
	{

		Statement st = conn.createStatement();

		conn.close();
	}

	/**
	 * Synchronized because every call shares the single connection held in conn. The whole result
	 * set is copied into maps before the statement is closed.
	 */
	public synchronized Map query(String expression, List expressions) throws SQLException, IOException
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
			// Must run before st.close(), because closing the statement also closes rs.
			data = populateData(rs, expressions);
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



	public synchronized Map query(String expression, String expression1, String expression2, String expression3) throws Exception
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
			data = populateData(rs, expression1,expression2,expression3);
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
	 * Dig data elements from the ResultSet and group them by the given expressions
	 */
	public static Map populateData(ResultSet rs, List expressions) throws SQLException , IOException{

		ResultSetMetaData meta = rs.getMetaData();
		// Columns are 1-based, so the row loops run from 1 to colmax.
		int colmax = meta.getColumnCount();
		Object o = null;

		String expressionsArray[] = new String[expressions.size()];

		Map<String, Object> attributes = null;
		String columnName = null;


		Map<String, Object> maindata = new HashMap<String, Object>();

		while(rs.next()) {
			attributes = new HashMap<String, Object>();


			// Null column values are left out.
			for (int i = 1; i < colmax + 1; ++i) {
				o = rs.getObject(i);

				columnName = meta.getColumnLabel(i);
				if (o!=null) {
					attributes.put(columnName,  o.toString());
				}
			}

			// The list is copied into the presized array on every row. The array order sets the
			// nesting depth, outermost first.
			expressions.toArray(expressionsArray);
			System.out.println("expressionsArray("+expressionsArray+")");
			System.out.println("expressions("+expressions+")");

			// Each row is inserted into the same maindata tree and the tree is passed on to the
			// next row. A later row with the same keys overwrites the earlier leaf.
			maindata = DalraTixTest.handledatamveltest(maindata, attributes, expressionsArray);
			System.out.println("then new : "+maindata);

		}
		return maindata;

	}




	/**
	 * Dig data elements from the ResultSet and group them by the three given expressions
	 */
	public static Map populateData(ResultSet rs, String expression1, String expression2, String expression3) throws Exception{

		ResultSetMetaData meta = rs.getMetaData();
		int colmax = meta.getColumnCount();
		Object o = null;

		Map<String, String> attributes = null;
		Map<String, Object> data = new HashMap<String, Object>();


		String columnName = null;

		while(rs.next()) {
			attributes = new HashMap<String, String>();


			// Null column values are skipped here, so a missing column never reaches the
			// expressions as a key.
			for (int i = 1; i < colmax + 1; ++i) {
				o = rs.getObject(i);

				columnName = meta.getColumnLabel(i);
				if (o!=null) {
					attributes.put(columnName,  o.toString());
				}
			}

			// The three-expression variant returns data with this row added.
			data = DalraTixTest.handledatamveltest2(attributes, data, expression1, expression2, expression3);


		}

		return data;

	}


	/**
	 * Runs a sample grouped query against a local test database and prints the result.
	 */
	public static void main(String[] args) {


		final List<String>  inputlist = new ArrayList<String>();
		DbserviceTest db=null;
		Map output=null;
		try {

			db = new DbserviceTest("localhost:3306/test");
		} catch(Exception ex1)
		{
			ex1.printStackTrace();
			return;
		}

		String sql="";
		// Each expression returns one column value, which becomes the key for one nesting level.
		String expression1 = "return NAME;";
		String expression2 = "return STATE;";
		String expression3 = "return CITY;";
		sql = "select * from customer";
		
		// The order added here is the grouping order: state, then city, then name. For example, a
		// row with STATE=CA, CITY=LA and NAME=Bob ends up at output[CA][LA][Bob].
		inputlist.add(expression2);
		inputlist.add(expression3);
		inputlist.add(expression1);
		
		try{
			output = db.query(sql,inputlist);
		}  catch(SQLException e){

			e.printStackTrace();
		}  catch(IOException e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("output "+output);
	}

}
