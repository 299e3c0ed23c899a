/*
 * Gathers source and target connection settings plus a grid of key expressions paired with table
 * names, then passes them all to Dbservice.processDDS. With arguments, each name=value pair fills
 * one local variable by prefix match, and tablekey pairs are collected into nested lists that are
 * then copied into a jagged TableExpressions array. With no arguments, fixed defaults and a
 * one-by-one grid are used instead. A Dbservice is built on the source connection first, and
 * processing runs only if that construction succeeds; exceptions from either step are printed, not
 * rethrown.
 */
package test.join;

import dbservice.Dbservice;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javabean.TableExpressions;

public class Test4 {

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
		
		// Stays null unless a targetkeys pair is given, so the default branch hands processDDS a
		// null key list.
		String[] targetkeys = null;

		// arguments are joined and parsed as name=value pairs separated by '&'
		if (args.length > 0) {
			String envVars = "";
			for (int ai = 0; args.length > ai; ai++) {

				// Every argument is prefixed with a space, so a query split by the shell into
				// several arguments is glued back with single spaces, and the first pair's name
				// gains a leading space that the later trim removes.
				envVars = envVars + " " + args[ai];
				System.out.println("ai :" + ai);
			}

			String[] pairs = envVars.split("&");

			for (String pair : pairs) {
				// The limit of 2 splits on the first '=' only, so a value such as a URL containing
				// '=' stays whole; a pair with no '=' has no keyvalue[1] and throws
				// ArrayIndexOutOfBoundsException.
				String[] keyvalue = pair.split("=",2);
				// The name is echoed, and so is the value unless the name contains password, in
				// which case **** is printed instead.
				System.out.println(keyvalue[0] + " " + (keyvalue[0].trim().contains("password") ? "****" : keyvalue[1]));
				String name=keyvalue[0].trim();
				String value= keyvalue[1].trim();
				// Names match by prefix, so text after the expected name, as in sourcequery2,
				// still sets sourcequery; a repeated name overwrites the earlier value.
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
					// Keys are separated by semicolons, so "id;code" gives the array {"id",
					// "code"}.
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

					// key comes from the first bracket pair and key2 from the last, so
					// tablekey[1][0] gives row "1" and column "0"; with a single pair both hold
					// the same text.
					String key=name.substring(name.indexOf('[')+1, name.indexOf(']'));
					String key2=name.substring(name.lastIndexOf('[')+1, name.lastIndexOf(']'));

					System.out.println("key :"+key);
					System.out.println("key2 :"+key2);
					System.out.println("Data :"+value);

					int index = Integer.parseInt(key);

					List<TableExpressions> TempArray= null;

					// add(index) accepts an index only up to the list size, so rows must first
					// appear in order 0, 1, 2; skipping a row throws IndexOutOfBoundsException.
					if(index < NestedArray.size()) {
						TempArray= NestedArray.get(index);
					}
					if(TempArray == null) {
						TempArray = new ArrayList<TableExpressions>();
						NestedArray.add(index,TempArray);
					}

					TableExpressions config1 = new TableExpressions();

					// The key is the text before the first ';' and the table the text up to the
					// next, so "id;orders" gives key id and table orders; a value without ';' has
					// no parts[1] and throws.
					String[] parts= value.split(";");
					String tkey= parts[0];
					String tname=parts[1];
					config1.setKey(tkey);
					config1.setTable(tname);

					// A row's first expression is appended whatever its column number; later ones
					// are inserted at key2, shifting any entry already there to the right, and
					// key2 may not exceed the row's current size.
					if(TempArray.size() > 0)
						TempArray.add(Integer.parseInt(key2),config1);
					else 
						TempArray.add(config1);

				}
			}

			// Each list becomes one array row, so rows may differ in length.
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
			// Only config1 enters the grid, giving one row with one expression.
			joinexpressions=new TableExpressions[][] {{config1}};
		}


		try {
			// If building the source service throws, the trace is printed and main returns without
			// processing.
			db = new Dbservice(sourcedburl, sourcedriver, sourceusername, sourceuserpassword);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}



		try {
			// The two numeric settings are parsed inside this try, so a missing or non-numeric
			// value raises NumberFormatException, which the last catch prints.
			db.processDDS(sourcequery, joinexpressions, targeturl, targetusername, targetpassword,targetdbtable,null,targetkeys,Integer.parseInt(dbfetchsize),Integer.parseInt(bulkloaderthreads),null,null,null,null);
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
