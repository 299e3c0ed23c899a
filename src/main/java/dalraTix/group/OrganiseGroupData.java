/*
 * Groups flat attribute maps into nested maps keyed by MVEL expressions evaluated on each row.
 * Each method looks up, or creates, the map under each computed key and stores the row at the
 * bottom. It then returns the same container it was given, so successive calls gather rows in one
 * structure. Rows with equal keys share the intermediate maps, and a later row with an equal final
 * key replaces the earlier one.
 */
package dalraTix.group;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javabean.Level1;
import javabean.Record;
import javabean.Row;

import mvel.MVELservice;

public class OrganiseGroupData{

    private static Logger theLogger = Logger.getLogger(OrganiseGroupData.class.getName());

	/**
	 * Depth equals expressions.length. For expressions {"region","city"} and attributes region=N,
	 * city=X, data gains data[N][X]=attributes. An empty array leaves data untouched. A non-Map
	 * value found at an intermediate key throws ClassCastException.
	 */
	public static Map handledatamvel(Map<String,Object> data, Map<String,Object> attributes, String[] expressions)throws IOException{
		Map<String, Object> tempdata=new HashMap<String, Object>();
		Map<String, Object> lastdata=new HashMap<String, Object>();
		// Aliasing data rather than copying it is what makes the walk write into the caller's map.
		lastdata=data;
		tempdata=data;
		// Each lookup reads from the level reached so far, so rows of one group share its maps.
		for(int c=0;expressions.length>c;c++){

			String expression2=expressions[c];
			String StrategySetName2 = MVELservice.execute(attributes, expression2);
			tempdata=(Map<String, Object>) lastdata.get(StrategySetName2);

			if(tempdata==null){
				tempdata=new HashMap<String, Object>();	
			}
			// The deepest level keeps the row itself rather than a map of further groups.
			if(c==expressions.length-1){
				lastdata.put(StrategySetName2, attributes);
			}else{
				lastdata.put(StrategySetName2, tempdata);
			}
			lastdata=tempdata;
		}
		return data;
	}
	
	/**
	 * Two-level variant that sets data[value of expression2][value of expression1]=attributes.
	 * When expression2 yields null, the row is dropped and data is returned unchanged.
	 */
	public static Map handledatamvel(Map<String,String> attributes,Map<String,Object> data, String expression1,String expression2)throws IOException{

		Map<String, Object> tempdata=new HashMap<String, Object>();
		String StrategySetName = MVELservice.execute(attributes, expression1);
		String StrategySetName2 = MVELservice.execute(attributes, expression2);
		if(StrategySetName2!=null){
			tempdata=(Map<String, Object>) data.get(StrategySetName2);
			
			if(tempdata==null){
				tempdata=new HashMap<String, Object>();
			}
			tempdata.put(StrategySetName, attributes);
			data.put(StrategySetName2, tempdata);
		}
		return data;
	}
	
	
    /**
     * Files the row as a new Row under l1[level1id][rowid]. A null level1id skips the row, and an
     * existing rowid in that group is replaced.
     */
    public static Map handletariffdatamvel(Map<String,String> attributes,Map<String,Map<String,Row>> l1, String rowid, String expression)throws IOException{
    	
    	Map<String,Row> record = new HashMap<String, Row>();
    	String level1id=null;
    	
    	level1id = MVELservice.execute(attributes, expression);
    	

    	if(level1id!=null){
			Row row=new Row();
			row.setAttribute(attributes);
			record=l1.get(level1id);
			if(record==null){
				record=new HashMap<String,Row>();					
			}
			record.put(rowid, row);
			theLogger.info("rowid ("+rowid+") to level1 id"+level1id+" added");
			l1.put(level1id, record);		
		}	
		return l1;
	}

    /**
     * Files the row as handletariffdatamvel does, but inside il1's own map, which must already be
     * set. An existing group's row map is reused, while its Record wrapper is replaced by a new
     * one.
     */
    public static Map handletariffdatamvel2(Row row,Level1 il1, String rowid, String expression)throws IOException{
    	Map<String,Record> l1 = il1.getLevel();
    	String level1=null;
    	Map<String,String> attributes =null;
    	attributes=row.getAttribute();
		Map<String,Row> record = new HashMap<String, Row>();

		level1 = MVELservice.execute(attributes, expression);

		if(level1!=null){
			Row t1=new Row();
			t1.setAttribute(attributes);
			Record temprec=l1.get(level1);
			record=temprec==null ? null : temprec.getRow();
			if(record==null){
				record=new HashMap<String,Row>();					
			}
			record.put(rowid, t1);
			System.out.println("tariff ("+rowid+") to "+level1+" added");
			Record ir = new Record();
			ir.setRow(record);
			l1.put(level1, ir);		
		}	
		return l1;
	}

	public static Map handletariffdatamvel3(Row row, Map<String, Record> l1, Map<String, Level1> l2, String rowid, String expression1,String expression2)throws Exception{
		theLogger.info("In handletariffdatamvel3");
    	Map<String,String> attributes =null;
    	attributes=row.getAttribute();
		Record temprec = null;
		Map<String,Row> record = new HashMap<String, Row>();

		String level1id = MVELservice.execute(attributes, expression1);
		String level2id = MVELservice.execute(attributes, expression2);

		theLogger.info("In handletariffdatamvel3 - level1id : "+level1id);
		theLogger.info("In handletariffdatamvel3 - level2id : "+level2id);
		theLogger.info("In handletariffdatamvel3 - rowid : "+rowid);

		if(level1id!=null){
			Row temprow=new Row();
			temprow.setAttribute(attributes);
			theLogger.info("In handletariffdatamvel3 - before record.put");
			if(l1!=null){
				temprec = l1.get(level1id);
				if(temprec==null){
					record=new HashMap<String,Row>();
				}else{
					record=temprec.getRow();
				}
			}
			theLogger.info("In handletariffdatamvel3 - after record.put");
			record.put(rowid, temprow);
			theLogger.info("tariff ("+rowid+") to "+level1id+" added");
			Record ir = new Record();
			ir.setRow(record);
			theLogger.info("In handletariffdatamvel3 - before l1.put(level1id, ir)");
			l1.put(level1id, ir);
			
			theLogger.info("In handletariffdatamvel3 - before level2id");
			// Each l2 entry gets a new Level1 wrapping the whole l1 map by reference. Every entry
			// built from the same l1 therefore sees all of its groups, not only this row's.
			if(level2id!=null){
				Level1 templ1= new Level1();
				templ1.setLevel1(l1);
				theLogger.info("In handletariffdatamvel3 - before record.put 1");
				theLogger.info("In handletariffdatamvel3 - after record.put 2");
				// Throws NullPointerException when l2 is null.
				l2.put(level2id, templ1);
				theLogger.info("templ1 ("+templ1+") to "+level2id+" added");
			}
		}	
		theLogger.info("templ1 ("+l1+") added");
		return l2;
	}
}
