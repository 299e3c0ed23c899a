/*
 * Sets up key expressions for the STOCKS and STOCKSHISTORY tables, opens a Dbservice connection,
 * runs a two-table join, and prints the returned map three ways: as is, as JSON from GenXmlJoin,
 * and as JSON from Gson.
 */
package test.join;

import com.google.gson.Gson;

import dbservice.Dbservice;

import elriFen.join.GenXmlJoin;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import javabean.TableExpressions;

public class Test {

	public static void main(String[] args) {

		Dbservice db=null;



		TableExpressions config1 = new TableExpressions();
		TableExpressions config2 = new TableExpressions();
		TableExpressions config3 = new TableExpressions();

		config1.setKey("return NAME;");
		config1.setTable("STOCKS");

		config2.setKey("return NAME + TIMESTAMP;");
		config2.setTable("STOCKSHISTORY");

		config3.setKey("return id;");
		config3.setTable("table_name");

		
		
		// A single inner array holds both table configurations, matching the two tables joined in
		// query1.
		TableExpressions joinexpressions[][] = {{config1,config2}};


		try {
			String db_file_name_prefix=null;
			
			db_file_name_prefix = "jdbc:mysql://db4free.net:3306/demodb";
			String username ="demouser";
			String userpassword ="PASSWORD_PLACEHOLDER";

			db = new Dbservice(db_file_name_prefix, "com.mysql.jdbc.Driver", username, userpassword);
		} catch(Exception ex1)
		{
			
			// If the connection can't be made, the trace is printed and main returns, so no query
			// runs on a null db.
			ex1.printStackTrace();
			return;
		}

		try{


			

			// The key expressions read NAME and TIMESTAMP, so the query has to select those
			// columns, which sk.* and sh.* supply.
			String query1 = "select Replace(sk.STOCKTYPE, 'E', '') as _abc_dot_STOCKS, sk.*,sh.* "
					+ "from STOCKS sk, STOCKSHISTORY sh "
					+ "where sk.NAME = \"IWRD.LO\" "
					+ "and sh.NAME = sk.NAME "
					+ "and TIMESTAMP like \"2018-09-19%\";";

			Map data = db.query(query1, joinexpressions);

			System.out.println("final data :"+data);
			System.out.println("final data JSON :"+GenXmlJoin.INSTANCE.executeJSON(data));

			// Gson serializes the same map on its own, so its output can be compared with the
			// GenXmlJoin JSON above.
			Gson gson = new Gson();  
		    String json = gson.toJson(data);  
		    
		    System.out.println("final data JSON2 :"+json);



		} catch(SQLException ex2){

			ex2.printStackTrace();
		}  catch(IOException e){
			e.printStackTrace();
		}
	}


}
