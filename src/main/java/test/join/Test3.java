/*
 * Connects through Dbservice and hands one product query to processDDS with a single key
 * expression, a root name, an append key and a thread count. It prints nothing itself. Failures
 * show up only as printed stack traces.
 */
package test.join;

import dbservice.Dbservice;

import java.io.IOException;
import java.sql.SQLException;

import javabean.TableExpressions;

public class Test3 {

	public static void main(String[] args) {

		Dbservice db=null;

		TableExpressions config1 = new TableExpressions();
		TableExpressions config2 = new TableExpressions();
		TableExpressions config3 = new TableExpressions();

		config1.setKey("return ProductID;");
		config1.setTable("mkt_product");

		config2.setKey("return NAME + TIMESTAMP;");
		config2.setTable("STOCKSHISTORY");

		config3.setKey("return id;");
		config3.setTable("table_name");

		// Only the mkt_product configuration is used, since query1 selects from that one table.
		TableExpressions joinexpressions[][] = {{config1}};


		try {
			String dburl=null;
			String username=null;
			String driver=null;
			String userpassword=null;
			
			dburl = "jdbc:mysql://db4free.net:3306/demodb";
			username ="demouser";
			driver = "com.mysql.jdbc.Driver";
			userpassword ="PASSWORD_PLACEHOLDER";

			db = new Dbservice(dburl, driver, username, userpassword);
		} catch(Exception ex1)
		{
			
			ex1.printStackTrace();
			return;
		}

		try{


			// product_id is aliased to ProductID because both config1's key expression and
			// appendkey refer to that column label, so all three must be renamed together.
			String query1 = "SELECT product_id as ProductID, product_type as ProductType, product_desc as ProductDescription, product_det1, product_det2, product_det3, product_det4 FROM demodb.mkt_product";

			String rootxml = "data.Hashreltest_PegaCRM_Artifacts_2277be519a87d90c8d";
			String appendkey = "ProductID";
			// datagridname and tablename stay null and are passed to processDDS as such.
			String datagridname=null;
			// The same value is passed in two argument positions of processDDS below.
			int NO_THREADS = 5;
			String tablename=null;
			
			
			// rootxml names the target table, appendkey its key column and datagridname the
			// Cassandra contact point.
			db.processDDS(query1, joinexpressions, datagridname, null, null, rootxml, null, new String[] {appendkey}, NO_THREADS, NO_THREADS, null, null, null, tablename);



		} catch(SQLException ex2){

			ex2.printStackTrace();
		}  catch(IOException e){
			e.printStackTrace();
		} catch (InterruptedException e) {
			// InterruptedException is caught before the general Exception, because Java rejects a
			// catch for a subtype that follows its supertype.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
