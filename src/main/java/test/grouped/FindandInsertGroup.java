package test.grouped;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import mvel.MVELservice;

/**
 * Single-instance enum. It walks the grouped map by the expression keys and stores a copy of the
 * row where the walk stops.
 */
public enum FindandInsertGroup {
	INSTANCE;
	
	private static Logger theLogger = Logger.getLogger(FindandInsertGroup.class.getName());

	
	/**
	 * Check if the search id to the list of provided expressions. Fetch the data associated with the id and add the given
	 * key,Value pairs
	 * @param rowset the grouped data
	 * @param datatoInsert the row to insert
	 * @param expression the grouping expressions
	 * @return the rowset
	 */
	@SuppressWarnings("unchecked")
	public Map execute(Map<String,Object> rowset, Map<String,Object> datatoInsert, String[] expression) throws IOException {


		Map<String,Object> temprowset;

	    
	   
	    
	    boolean inserttable=false;
	    boolean isduplicate = false;
	    
		int searchlevel = 0;
		String SearchExprid=null,insertid=null;
		
		temprowset = rowset;
		
		searchlevel = expression.length;
		
		System.out.println("searchlevel count:"+Integer.toString(searchlevel));

		// Evaluated up front, so an empty expression array fails here before the loop runs.
		SearchExprid = MVELservice.execute(datatoInsert, expression[0]); //SearchExprid is the id that needs to be searched /inserted

		
		for (int s =0;searchlevel>s;s++)
		{
			SearchExprid = MVELservice.execute(datatoInsert, expression[s]); //SearchExprid is the id that needs to be searched /inserted
			insertid = SearchExprid;
			 
			System.out.println("s count:"+Integer.toString(s));

			System.out.println("SearchExprid :"+SearchExprid);
			
			// Stops at the first level whose key is absent, leaving temprowset at the deepest
			// existing map.
			if (temprowset.get(SearchExprid) == null || temprowset.get(SearchExprid) == null) // Insert Table does not exist
			{
				inserttable = false;
				break;
			} else
			{
				temprowset = (Map<String, Object>) temprowset.get(SearchExprid);
				System.out.println("found SearchTable :"+SearchExprid);

				// insertid is assigned SearchExprid just above, so this test always holds.
				if (insertid.equals(SearchExprid))
				{
					isduplicate=true;
				}
			}
		}
		
		// inserttable is never set to true, so only the else branch runs.
		if (inserttable == true) // table exist, so we need to add the rowdata to existing table
		{
			Map<String, Object> newtemprowset = new HashMap<String, Object>();
			System.out.println("newtemprowset insertid :"+insertid);
			temprowset.put(insertid,newtemprowset);
		} else
		{
			System.out.println("default temprowset insertid:"+insertid);
			// copy the row, otherwise if new data is added in future calls, the older data is also modified
			// as the same reference is being used.
			temprowset.put(insertid,new HashMap<>(datatoInsert));
		}
		
		System.out.println("return rowset :"+rowset);
		
		return rowset; 
	}
}
