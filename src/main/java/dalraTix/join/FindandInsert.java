/*
 * Inserts a row into a nested map where table-name keys and id keys alternate, following one join
 * path. The enum's single constant serves as a stateless singleton.
 */
package dalraTix.join;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javabean.TableExpressions;

public enum FindandInsert{
	INSTANCE();

	private static Logger theLogger = Logger.getLogger(FindandInsert.class.getName());

	// Walks the nested table/id maps along config and ids, then inserts a copy of datatoInsert where the path ends.
	public Map execute(Map<String,Object> rowset, Map<String,Object> datatoInsert, String insertid, String insertTable, TableExpressions[] config, String[] ids)throws IOException {
		TableExpressions tempconfig=null;
		TableExpressions tempconfig2=null;
		Map temprowset=rowset;
		boolean inserttable=false;
		boolean isduplicate=false;
		String SearchTable=null;
		String searhid=null;
		
		// config must be non-empty, since config[0] is read first. ids needs an entry for every
		// level the walk reaches.
		int searchlevel=config.length;
		tempconfig=config[0];
		SearchTable=tempconfig.getTable();
		
		for(int s=0;searchlevel>s;s++){
			
			tempconfig2=config[s];
			SearchTable=tempconfig2.getTable();
			if(temprowset.get(SearchTable)==null){
				inserttable=true;
				break;
			}
			temprowset=(Map) temprowset.get(SearchTable);
			searhid=ids[s];
			if(temprowset.get(searhid)==null){
				break;
			}
			temprowset=(Map) temprowset.get(searhid);
			// Reaching the insert target's own table and id means the row is already present.
			if(insertid.equals(searhid) && insertTable.equals(SearchTable)){
				isduplicate=true;
				break;
			}
		}

		// Example: config {T}, ids {"7"}, empty rowset. T is missing, so rowset becomes
		// {T:{insertid:copy}}.
		if(inserttable && !isduplicate){
			Map newtemprowset = new HashMap();
			newtemprowset.put(insertid,new HashMap<String,Object>(datatoInsert));
			temprowset.put(insertTable,newtemprowset);
		}else if(!isduplicate){
			if(searhid!=null){
				temprowset.put(insertid,new HashMap<String,Object>(datatoInsert));
			}
			
		}

		return rowset;
    }
	
}
