/*
 * Reads STOCKS rows for two stock names and prints the map returned by Dbservice, then its XML and
 * JSON forms from GenXmlJoin. It then hands the JSON string to JsonParseTest2.parse.
 */
package test.join;

import dbservice.Dbservice;

import elriFen.join.GenXmlJoin;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import javabean.TableExpressions;

import jsonparse.JsonParseTest2;

public class Test2 {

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

		// Only the STOCKS configuration is passed, because query1 reads that one table.
		TableExpressions joinexpressions[][] = {{config1}};


		try {
			String db_file_name_prefix=null;
			
			db_file_name_prefix = "jdbc:mysql://db4free.net:3306/demodb";
			String username ="demouser";
			String userpassword ="PASSWORD_PLACEHOLDER";

			db = new Dbservice(db_file_name_prefix, "com.mysql.jdbc.Driver", username, userpassword);
		} catch(Exception ex1)
		{
			
			ex1.printStackTrace();
			return;
		}

		try{


			String query1 = "select sk.* from STOCKS sk where NAME = \"IWRD.LO\" or sk.NAME = \"DRX.LO\";";

			Map data = db.query(query1, joinexpressions);
			
			System.out.println("final data :"+data);
			System.out.println("final data xml :"+GenXmlJoin.INSTANCE.execute(data));
			// The JSON is kept in a variable because it is both printed and parsed below.
			String jsonString = GenXmlJoin.INSTANCE.executeJSON(data);
			System.out.println("final data JSON :"+jsonString);
			
			JsonParseTest2.parse(jsonString);



		} catch(SQLException ex2){

			// Only SQLException and IOException are caught, so unchecked exceptions from the
			// printing or parsing steps still end main.
			ex2.printStackTrace();
		}  catch(IOException e){
			e.printStackTrace();
		}
	}


}
