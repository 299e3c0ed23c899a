/*
 * Reads source and target connection settings and a grid of key-expression and table pairs, then
 * hands them to Dbservice.populateDDS. Command-line arguments are rejoined, split on '&' into
 * name=value pairs, matched by name prefix, and tablekey pairs are gathered into nested lists
 * before becoming a jagged TableExpressions array. Without arguments, built-in defaults with a
 * single expression are used. The Dbservice must be built on the source connection before
 * populateDDS is called; a failure there ends the run, and any later exception is printed.
 */
package test.join;

import dbservice.Dbservice;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javabean.TableExpressions;

public class Test5 {

	public static void main(String[] args) {

		Dbservice db = null;

		String sourcedburl = null;
		String sourcedriver = null;
		String sourceusername = null;
		String sourceuserpassword = null;

		String targeturl = null;
		String targetusername = null;
		String targetpassword = null;
		String targetdbtable = null;
		String dbfetchsize = null;
		String bulkloaderthreads = null;
		String sourcequery = null; //SQL select statement

		TableExpressions[][] joinexpressions = null;
		List<List<TableExpressions>> NestedArray =  new ArrayList<List<TableExpressions>>();
		
		// Left null when no targetkeys pair is supplied, which is always the case on the default
		// branch.
		String[] targetkeys = null;
		
		
		// arguments are joined and parsed as name=value pairs separated by '&'
		if (args.length > 0) {
			String envVars = "";
			for (int ai = 0; args.length > ai; ai++) {

				// The leading space added before each argument restores spacing inside values
				// spread over several arguments; trim later strips it from names and values.
				envVars = envVars + " " + args[ai];
				System.out.println("ai :" + ai);
			}

			String[] pairs = envVars.split("&");

			for (String pair : pairs) {
				// Splitting with limit 2 keeps any further '=' inside the value, while a pair
				// lacking '=' throws when keyvalue[1] is read.
				String[] keyvalue = pair.split("=",2);
				// Values of names containing password are printed as ****; all other values are
				// echoed as given.
				System.out.println(keyvalue[0] + " " + (keyvalue[0].trim().contains("password") ? "****" : keyvalue[1]));
				String name=keyvalue[0].trim();
				String value= keyvalue[1].trim();
				// Each check uses startsWith and none are exclusive, so a longer name such as
				// sourcequery_x also sets sourcequery, and the last matching pair wins.
				if(name.startsWith("sourcequery")) {
					System.out.println("Calling sourcequery");
					sourcequery = value;
				}
				if(name.startsWith("sourcedburl")) {
					System.out.println("Calling dburl");
					sourcedburl = value;
				}
				if(name.startsWith("sourcedriver")) {
					System.out.println("Calling driver");
					sourcedriver = value;
				}
				if(name.startsWith("sourceusername")) {
					System.out.println("Calling username");
					sourceusername = value;
				}
				if(name.startsWith("sourceuserpassword")) {
					System.out.println("Calling sourceuserpassword");
					sourceuserpassword = value;
				}
				
				
				if(name.startsWith("targetkeys")) {
					System.out.println("Calling targetkeys");
					// A value like "id;code" becomes two target keys, id and code.
					targetkeys = value.split(";");
				}

				if(name.startsWith("targeturl")) {
					System.out.println("Calling targeturl");
					targeturl = value;
					System.out.println("keyvalue targeturl:"+targeturl+":");
				}
				if(name.startsWith("targetdbtable")) {
					System.out.println("Calling targetdbtable");
					targetdbtable = value;
				}

				if(name.startsWith("targetusername")) {
					System.out.println("Calling targetusername");
					targetusername = keyvalue[1].trim();
				}
				if(name.startsWith("targetpassword")) {
					System.out.println("Calling targetpassword");
					targetpassword = keyvalue[1].trim();
				}
				if(name.startsWith("bulkloaderthreads")) {
					System.out.println("Calling bulkloaderthreads");
					bulkloaderthreads = keyvalue[1].trim();
				}

				if(name.startsWith("dbfetchsize")) {
					System.out.println("Calling dbfetchsize");
					dbfetchsize= keyvalue[1].trim();
				}

				// tablekey[row][column]=key;table
				if(name.startsWith("tablekey[")) {

					// The row number is read from the first bracket pair and the column from the
					// last, so tablekey[2][1] yields "2" and "1".
					String key=name.substring(name.indexOf('[')+1, name.indexOf(']'));
					String key2=name.substring(name.lastIndexOf('[')+1, name.lastIndexOf(']'));

					System.out.println("key :"+key);
					System.out.println("key2 :"+key2);
					System.out.println("Data :"+value);

					int index = Integer.parseInt(key);

					List<TableExpressions> TempArray= null;

					// A new row is added at index only when index equals the current size;
					// tablekey[1][0] before any row 0 throws IndexOutOfBoundsException.
					if(index < NestedArray.size()) {
						TempArray= NestedArray.get(index);
					}
					if(TempArray == null) {
						TempArray = new ArrayList<TableExpressions>();
						NestedArray.add(index,TempArray);
					}

					TableExpressions config1 = new TableExpressions();

					// parts[0] becomes the key and parts[1] the table, so a key given here cannot
					// itself contain ';', and a value with no ';' throws.
					String[] parts= value.split(";");
					String tkey= parts[0];
					String tname=parts[1];
					config1.setKey(tkey);
					config1.setTable(tname);

					// The first entry of a row is appended regardless of key2; later entries are
					// inserted at key2, pushing existing ones right, so tablekey[0][0] then
					// tablekey[0][0] again leaves the newer one first.
					if(TempArray.size() > 0)
						TempArray.add(Integer.parseInt(key2),config1);
					else 
						TempArray.add(config1);

				}
			}

			// Rows keep their own lengths when copied into the jagged array.
			joinexpressions= new TableExpressions[NestedArray.size()][];
			for(int i = 0; i < NestedArray.size(); i++) {
				List<TableExpressions> row = NestedArray.get(i);
				joinexpressions[i] = row.toArray(new TableExpressions[row.size()]);
			}

		}
		
		else
		{
			sourcequery = "SELECT product_id as ProductID, product_type as ProductType, product_desc as ProductDescription, product_det1, product_det2, product_det3, product_det4 FROM sampledb.mkt_product";
			sourcedburl = "jdbc:mysql://db4free.net:3306/sampledb";
			sourceusername = "sample_user";
			sourcedriver = "com.mysql.jdbc.Driver";
			sourceuserpassword = "<source-password>";
			targeturl = "192.168.56.111";
			targetusername = "sample_target_user";
			targetpassword = "<target-password>";
			targetdbtable = "data.Hashreltest_PegaCRM_Artifacts_2277be519a87d90c8d";
			dbfetchsize = "5";
			bulkloaderthreads = "3";
			TableExpressions config1 = new TableExpressions();
			TableExpressions config2 = new TableExpressions();
			TableExpressions config3 = new TableExpressions();
			config1.setKey("return ProductID;");
			config1.setTable("mkt_product");
			config2.setKey("return NAME + TIMESTAMP;");
			config2.setTable("STOCKSHISTORY");
			config3.setKey("return id;");
			config3.setTable("table_name");
			// The grid holds just config1, in one row of one column.
			joinexpressions=new TableExpressions[][] {{config1}};
		}


		try {
			// Construction failure prints its trace and returns, so populateDDS is never reached.
			db = new Dbservice(sourcedburl, sourcedriver, sourceusername, sourceuserpassword);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}

		try {

			// Integer.parseInt runs inside this try, so an absent or non-numeric dbfetchsize or
			// bulkloaderthreads ends in the final catch.
			db.populateDDS(sourcequery, joinexpressions, targeturl, targetusername, targetpassword,targetdbtable,null,targetkeys,Integer.parseInt(dbfetchsize),Integer.parseInt(bulkloaderthreads),null,null,null,null,null);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
