/*
 * Assembles rows from several tables into nested maps according to a join configuration. Each
 * inner TableExpressions array is one chain of tables, and each entry gives a table name and an
 * MVEL key expression. The row for that table is looked up and the key is evaluated against it to
 * get the id that files the row.
 */
package dalraTix.join;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javabean.TableExpressions;

import mvel.MVELservice;

import org.apache.log4j.Logger;

public enum OrganiseJoinData{
	INSTANCE();

    private static Logger theLogger = Logger.getLogger(OrganiseJoinData.class.getName());

	
	public Map OrganisesFind(Map<String,? extends Map> tables, Map<String,Object> rowset1,TableExpressions[][] config)throws IOException{
		Map<String, Object> row=new HashMap<String, Object>();
		// Only the top level is copied; nested maps from rowset1 are shared and are still changed
		// by the inserts.
		Map<String, Object> rowset = new HashMap<String, Object>(rowset1);
		String table=null;
		String currentid=null;
		String expression=null;
		int ccount=0;
		int tcount=0;
		for(ccount=0; config.length>ccount; ccount++){
			// ids fills one entry per table in the chain, so each insert follows the path of the
			// tables before it plus the current one.
			String[] ids = new String[config[ccount].length];
			for(tcount=0; config[ccount].length>tcount; tcount++){
				table=config[ccount][tcount].getTable();
				expression=config[ccount][tcount].getKey();
				row= tables.get(table);
				currentid = MVELservice.execute(row, expression);
				ids[tcount]=currentid;
				rowset=FindandInsert.INSTANCE.execute(rowset,row,currentid,table, config[ccount],ids);
			}
		}
		return rowset;
	}

	
	public Map Organises(Map<String,Map<String, Object>> tables,TableExpressions[][] config)throws IOException{
		Map<String, Object> row=new HashMap<String, Object>();
		Map<String, Object> rowset = new HashMap<String, Object>();
		String table=null;
		String lasttable=null;
		String currentid=null;
		String expression=null;
		int ccount=0;
		int tcount=0;
		int acount=0;
		for(ccount=0; config.length>ccount; ccount++){
			// Walks the chain backwards, so each earlier table's row receives a copy of the rowset
			// built so far, under the name of the table handled just before it. For chain {A,B},
			// rowset ends as {idB:rowB, idA:rowA} with rowA[B]={idB:rowB}. Row maps in tables are
			// changed in place.
			for(tcount=config[ccount].length-1; tcount>=0 ; tcount--){
				table=config[ccount][tcount].getTable();
				expression=config[ccount][tcount].getKey();
				row= tables.get(table);
				currentid = MVELservice.execute(row, expression);
				if(acount>0){
					row.put(lasttable, new HashMap<String, Object>(rowset));
				}
				lasttable=table;	
				rowset.put(currentid, row);
				acount++;
				
				
			}
			acount=0;
		}
		return rowset;
	}
	
	
	public Map OrganiseRec(Map<String,Map<String, Object>> tables,TableExpressions[][] config)throws IOException{
		Map<String, Object> row=new HashMap<String, Object>();
		Map<String, Object> rowset = new HashMap<String, Object>();
		String table=null;
		String currentid=null;
		String expression=null;
		int ccount=0;
		int tcount=0;
		for(ccount=0; config.length>ccount; ccount++){
			for(tcount=0; config[ccount].length>tcount ; tcount++){

				if(tcount>0){
					OrganiseRec(tables,config);
				}
				table=config[ccount][tcount].getTable();
				expression=config[ccount][tcount].getKey();
				row= tables.get(table);
				currentid = MVELservice.execute(row, expression);
				rowset.put(currentid, row);
			}
		}
		return rowset;

	}
}
