/*
 * Loads a CSV file into per-row maps keyed by header name and folds them into a result map through
 * OrganiseGroupData. One overload passes every row, with a whole list of MVEL expressions, to
 * handledatamvel, which returns the updated map. The other overload derives a record key per row
 * with one expression and groups rows with a second one through handletariffdatamvel. In both, the
 * first row gives the column names, is printed, and is also processed as a data row. Each call
 * ends by reading the file again whole and printing it back as CSV text.
 */
package csvservice;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javabean.Row;

import mvel.MVELservice;

import dalraTix.group.OrganiseGroupData;

public class Csvservice {
	public Csvservice(){
		
	}
	
	/**
	 * The data map starts empty and is replaced by each call's result, so every row sees what
	 * earlier rows produced; an empty file returns it empty.
	 */
	public static Map execute(String inputfile, List expressions) throws IOException{

		CSVReader reader = new CSVReader(new FileReader(inputfile));
	    String [] nextLine;
	    String [] columnname = null; // only first line
	    String [] expressionsArray = new String[expressions.size()];
	    int lc = 0;
	    Map<String, Object> data = new HashMap();
	    
	    // The list is copied once into an array sized to it, so each row gets the expressions in
	    // list order.
	    expressions.toArray(expressionsArray);
	    
	    while ((nextLine = reader.readNext()) != null) {
	    	// nextLine[] is an array of values from the line
	    	if (lc == 0){
	    		columnname = nextLine.clone();
	            for (int cc=0; nextLine.length>cc;cc++)
	            {
	            	System.out.println("columnname : " + columnname[cc]);
	            }
	    	}
	        
	       Map<String, Object> attribute = new HashMap<String, Object>();
	        

	        // The loop stops at the shorter of the row and the header, so extra fields are dropped
	        // and missing ones are simply absent from the map.
	        for (int ci=0; nextLine.length>ci && columnname.length>ci;ci++)
	        {
	        	attribute.put(columnname[ci], nextLine[ci]);
	        }
	        
        	data = OrganiseGroupData.handledatamvel(data, attribute, expressionsArray);

	        lc++;
	    }    
	    reader.close();
	    
	    CSVReader reader2 = new CSVReader(new FileReader(inputfile));
	    
	    List<String[]> allElements = reader2.readAll();
	    reader2.close();

	    StringWriter sw=new StringWriter();
	    CSVWriter writer = new CSVWriter(sw);
	    writer.writeAll(allElements);
	    
	    System.out.println("\n\nGenerated CSV File:\n\n");
	    System.out.println(sw.toString());

	    return data;
	}

	/**
	 * Always returns the grouped map; the key-to-row map built alongside is not returned.
	 */
	public static Map execute(String inputfile, String expression, String expression2) throws IOException{

		CSVReader reader = new CSVReader(new FileReader(inputfile));
	    String [] nextLine;
	    String [] columnname = null; // only first line
	    int lc = 0;
	    Map<String, Row> records = new HashMap();
	    Map<String, Map<String, Row>> l1 = new HashMap();
	    
	    while ((nextLine = reader.readNext()) != null) {
	    	// nextLine[] is an array of values from the line
	    	if (lc == 0){
	    		columnname = nextLine.clone();
	            for (int cc=0; nextLine.length>cc;cc++)
	            {
	            	System.out.println("columnname : " + columnname[cc]);
	            }
	    	}
	        
	       Map<String, String> attribute = new HashMap<String, String>();
	        

	        for (int ci=0; nextLine.length>ci && columnname.length>ci;ci++)
	        {
	        	attribute.put(columnname[ci], nextLine[ci]);
	        }
	        
	        Row row = new Row();
	        row.setAttribute(attribute);
	        
	        String record = MVELservice.execute(attribute, expression);
	        
	        // The row is stored only under a non-null, non-empty key, and a repeated key replaces
	        // the earlier row.
	        if (record != null && record.length() > 0){
	        	records.put(record, row);
	        }
	        	// Called for every row, including rows whose key is null, so handletariffdatamvel
	        	// decides what to do with them.
	        	l1 = OrganiseGroupData.handletariffdatamvel(attribute, l1, record, expression2);

	        lc++;
	    }    
	    reader.close();
	    
	    CSVReader reader2 = new CSVReader(new FileReader(inputfile));
	    
	    List<String[]> allElements = reader2.readAll();
	    reader2.close();

	    StringWriter sw=new StringWriter();
	    CSVWriter writer = new CSVWriter(sw);
	    writer.writeAll(allElements);
	    
	    System.out.println("\n\nGenerated CSV File:\n\n");
	    System.out.println(sw.toString());
	    
	    return l1;
	}

	
	public static void main(String[] args) throws IOException {
		

	}

}
