/*
 * Reads a CSV file row by row, maps each row's values to the header names, and runs an MVEL
 * expression on that map to derive a record key for the row. The first row supplies the header
 * names and is then processed like any data row, so it yields a map of each name to itself. Keyed
 * rows are kept in a key-to-row map, handed with their key to OrganiseGroupData, or both.
 * OrganiseGroupData builds and returns the grouped map. After the pass, both methods read the
 * whole file again and write it to a string through CSVWriter.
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

import javabean.Level1;
import javabean.Record;
import javabean.Row;

import mvel.MVELservice;

import dalraTix.group.OrganiseGroupData;

public class CsvTest {

public static void main(String[] args) throws IOException {
}

/**
 * Returns the grouped map built by handletariffdatamvel when expression2 is non-null, otherwise
 * the map from record key to Row.
 */
public static Map execute(String inputfile, String expression1, String expression2) throws IOException{

	CSVReader reader = new CSVReader(new FileReader(inputfile));
    String [] nextLine;
    String [] columnname = null; // only first line
    int lc = 0;
    // A later row with the same key replaces the earlier one, because HashMap.put keeps only the
    // last value.
    Map<String, Row> records = new HashMap();
    Map<String, Map<String, Row>> l1 = new HashMap();
    
    while ((nextLine = reader.readNext()) != null) {
    	// nextLine[] is an array of values from the line
    	if (lc == 0){
    		// Set only from the first row; every later row is read against these names.
    		columnname = nextLine.clone();
            for (int cc=0; nextLine.length>cc;cc++)
            {
            }
    	}
        
       // If two columns share a name, the later column's value wins.
       Map<String, String> attribute = new HashMap<String, String>();
        

        // Fields past the end of the header have no name and are left out.
        for (int ci=0; nextLine.length>ci && columnname.length>ci;ci++)
        {
        	attribute.put(columnname[ci], nextLine[ci]);
        }
        
        Row row = new Row();
        row.setAttribute(attribute);
        
        // A null result skips the row entirely; an empty string still reaches the grouping step
        // but is not stored in records.
        String record = MVELservice.execute(attribute, expression1);
        
        if (record != null ){
        	
        	if (record.length() > 0){
        		records.put(record, row);
        	}


        	if (expression2 != null){
        		// The grouping call gets the current map and its result replaces it, so state
        		// carries from row to row only through this return value.
        		l1 = OrganiseGroupData.handletariffdatamvel(attribute, l1, record, expression2);
        	}


        }
                    
        lc++;
    }    
    reader.close();
    
    // The file is opened a second time and read whole for the echo below; the grouping above does
    // not depend on it.
    CSVReader reader2 = new CSVReader(new FileReader(inputfile));
    
    List<String[]> allElements = reader2.readAll();
    reader2.close();

    StringWriter sw=new StringWriter();
    CSVWriter writer = new CSVWriter(sw);
    writer.writeAll(allElements);
    
    System.out.println("\n\nGenerated CSV File:\n\n");
    System.out.println(sw.toString());
    
    if (expression2 != null){
    	return l1;
    }
    return records;
}


/**
 * Unlike execute, each keyed row goes to handletariffdatamvel3 together with the maps l1 and l2,
 * and only the map returned by the last call is given back; if no row produced a non-null key, the
 * empty map made at the start is returned.
 */
public static Map execute2(String inputfile, String expression1, String expression2, String expression3) throws IOException{

	CSVReader reader = new CSVReader(new FileReader(inputfile));
    String [] nextLine;
    String [] columnname = null; // only first line
    int lc = 0;
    Map<String, Row> records = new HashMap();
    Map<String, Record> l1 = new HashMap();
    Map<String, Level1> l2 = new HashMap();
    Map l2m = new HashMap();
    
    while ((nextLine = reader.readNext()) != null) {
    	// nextLine[] is an array of values from the line
    	if (lc == 0){
    		columnname = nextLine.clone();
            for (int cc=0; nextLine.length>cc;cc++)
            {
            }
    	}
        
       Map<String, String> attribute = new HashMap<String, String>();
        

        for (int ci=0; nextLine.length>ci && columnname.length>ci;ci++)
        {
        	attribute.put(columnname[ci], nextLine[ci]);
        }
        
        Row row = new Row();
        row.setAttribute(attribute);
        
        String record = MVELservice.execute(attribute, expression1);
        
        if (record != null ){
        	
        
        	System.out.println("record2 : " + record);
        	if (record.length() > 0){
        		records.put(record, row);
        	}
        	
        	System.out.println("record3 : " + record);
        	try {
        	// l2m is overwritten on every keyed row rather than merged.
        	l2m = OrganiseGroupData.handletariffdatamvel3(row, l1, l2, record, expression2, expression3);
        	}
        	catch (Exception e){
        		e.printStackTrace();
        		// A grouping failure ends this call and reaches the caller.
        		throw new IOException(e);
        	}


        }
                    
        lc++;
    }    
    reader.close();
    
    CSVReader reader2 = new CSVReader(new FileReader(inputfile));
    
    List<String[]> allElements = reader2.readAll();
    reader2.close();

    StringWriter sw=new StringWriter();
    CSVWriter writer = new CSVWriter(sw);
    // The CSV text is built but not printed here, unlike in execute.
    writer.writeAll(allElements);
    
    System.out.println("\n\nGenerated CSV File:\n\n");
    
    
    return l2m;
}



}
