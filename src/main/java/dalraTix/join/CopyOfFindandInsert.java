/*
 * Inserts a row into a nested map of tables and ids by walking a path given by parallel arrays of
 * table configs and ids, in two walk orders. execute expects table keys above id keys and stops at
 * the first missing table or id. execute2 expects an id key first and looks for the next
 * configured table inside each found entry. Both mutate and return rowset, insert a shallow copy
 * of datatoInsert, and trace each step to standard output.
 */
package dalraTix.join;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javabean.TableExpressions;

public enum CopyOfFindandInsert{
	/**
	 * Enum with one constant, used as a stateless singleton.
	 */
	INSTANCE();

	private static Logger theLogger = Logger.getLogger(CopyOfFindandInsert.class.getName());

	public Map execute(Map<String,Object> rowset, Map<String,Object> datatoInsert, String insertid, String insertTable, TableExpressions[] config, String[] ids)throws IOException {
		TableExpressions tempconfig=null;
		TableExpressions tempconfig2=null;
		Map temprowset=rowset;
		boolean foundid=false;
		boolean inserttable=false;
		boolean isduplicate=false;
		String SearchTable=null;
		String searhid=null;
		String LastSearchTable="";
		
		int searchlevel=config.length;
		tempconfig=config[0];
		SearchTable=tempconfig.getTable();
		
		// Stops at the first missing table or the first missing id. It also stops when this step's
		// table and id equal the insert target, which marks a duplicate and suppresses the insert.
		for(int s=0;searchlevel>s;s++){
			
			tempconfig2=config[s];
			SearchTable=tempconfig2.getTable();
			if(temprowset.get(SearchTable)==null){
				inserttable=true;
				break;
			}
			temprowset=(Map) temprowset.get(SearchTable);
			System.out.println("found SearchTable :"+SearchTable);
			searhid=ids[s];
			System.out.println("starting search ids["+s+"]searhid :"+searhid);
			if(temprowset.get(searhid)==null){
				foundid=false;
				System.out.println("not found searhid :"+searhid);
				break;
			}else{
				temprowset=(Map) temprowset.get(searhid);
				System.out.println("found searhid :"+searhid);
			}
			System.out.println("insertTable :"+insertTable);
			System.out.println("SearchTable :"+SearchTable);
			System.out.println("LastSearchTable :"+LastSearchTable);
			System.out.println("searhid :"+searhid);
			System.out.println("insertid :"+insertid);
			LastSearchTable=SearchTable;
			if(insertid.equals(searhid) && insertTable.equals(SearchTable)){
				isduplicate=true;
				break;
			}
			
		}
		System.out.println("inserttable :"+inserttable);
		System.out.println("datatoInsert :"+datatoInsert);
		System.out.println("foundid check:"+foundid);
		// A missing table gets a new table map holding insertid; otherwise insertid is added to
		// the map the walk reached.
		if(inserttable && !isduplicate){
			Map newtemprowset = new HashMap();
			System.out.println("newtemprowset insertid :"+insertid);
			newtemprowset.put(insertid,new HashMap<String,Object>(datatoInsert));
			temprowset.put(insertTable,newtemprowset);
		}else if(!isduplicate){
			System.out.println("default temprowset insertid:"+insertid);
			if(searhid!=null){
				temprowset.put(insertid,new HashMap<String,Object>(datatoInsert));
			}
			
		}
		System.out.println("return rowset :"+rowset);
		return rowset;
    }
	
	public Map execute2(Map<String,Object> rowset, Map<String,Object> datatoInsert, String insertid, String insertTable, TableExpressions[] config, String[] ids)throws IOException {
		TableExpressions tempconfig2=null;
		Map temprowset=rowset;
		boolean foundid=false;
		boolean inserttable=false;
		boolean isduplicate=false;
		String SearchTable=null;
		String searhid=null;
		String LastSearchTable="";
		
		int searchlevel=config.length;
		// Example: tables {A,B}, ids {"1","2"}, rowset {"1":{}}. At s=0 SearchTable is B, id 1 is
		// found and B is missing, so the row ends up at rowset["1"][insertTable][insertid].
		searhid=ids[0];
		for(int s=0;searchlevel>s;s++){
			
			System.out.println("starting search ids["+s+"]searhid :"+searhid);
			// When config has more than one entry, the last step keeps the previous SearchTable,
			// so it equals LastSearchTable. If that table is then missing, the entry counts as a
			// duplicate and nothing is inserted.
			if(searchlevel>s+1){
				tempconfig2=config[s+1];
				SearchTable=tempconfig2.getTable();
			}

			
			// A missing id leaves temprowset and searhid unchanged, so the next step retries the
			// same lookup at the same level.
			if(temprowset.get(searhid)==null){
				foundid=false;
				System.out.println("not found searhid :"+searhid);
			}else{
				foundid=true;
				temprowset=(Map) temprowset.get(searhid);
				System.out.println("found searhid :"+searhid);
			}
			System.out.println("insertTable :"+insertTable);
			System.out.println("SearchTable :"+SearchTable);
			System.out.println("LastSearchTable :"+LastSearchTable);
			System.out.println("searhid :"+searhid);
			System.out.println("insertid :"+insertid);
			if(foundid){
				
				if(temprowset.get(SearchTable)==null){
					inserttable=true;
					if(LastSearchTable.equals(SearchTable)){
						inserttable=false;
						isduplicate=true;
					}
					break;
				}

				temprowset=(Map) temprowset.get(SearchTable);
				if(searchlevel>s+1){
					searhid=ids[s+1];
				}
				
			}
			LastSearchTable=SearchTable;
		}
		System.out.println("inserttable :"+inserttable);
		System.out.println("datatoInsert :"+datatoInsert);
		System.out.println("foundid check:"+foundid);
		if(inserttable){
			Map newtemprowset = new HashMap();
			System.out.println("newtemprowset insertid :"+insertid);
			newtemprowset.put(insertid,new HashMap<String,Object>(datatoInsert));
			temprowset.put(insertTable,newtemprowset);
		}else if(!isduplicate){
			System.out.println("default temprowset insertid:"+insertid);
			if(searhid!=null){
				temprowset.put(insertid,new HashMap<String,Object>(datatoInsert));
			}
			
		}
		System.out.println("return rowset :"+rowset);
		return rowset;
    }
}
