/*
 * Parses a JSON array with json-simple and prints each object's keys and first entry, then reads a
 * nested STOCKS object's StockId. The extracted values are only printed, and the input string is
 * returned unchanged.
 */
package jsonparse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JsonParseTest{
	public static String parse(String inputstr){
		String data_=null;
		String CustomerId=null;
		try{
			JSONParser jsonParser = new JSONParser();
			JSONArray JSONArrayVal = (JSONArray) jsonParser.parse(inputstr);
			for (int i = 0; i < JSONArrayVal.size(); i++){
				JSONObject jsonObject = (JSONObject)JSONArrayVal.get(i);
				System.out.println("The "+i+" element of the key: "+jsonObject.keySet());
				// JSONObject extends HashMap, so the first key follows hash order, not document
				// order.
				Object firstkey=jsonObject.keySet().iterator().next();
				System.out.println("The "+i+" element of the firstkey key: "+firstkey);
				System.out.println("The "+i+" element of the array: "+jsonObject.get(firstkey));
				// A missing STOCKS key raises NullPointerException, which is caught below and ends
				// the loop. Otherwise each element overwrites the values, so only the last one's
				// are printed.
				data_=jsonObject.get("STOCKS").toString();
				JSONObject jsonObject2 = (JSONObject) jsonObject.get("STOCKS");
				System.out.println("The "+i+" element of the StockId: "+jsonObject2.get("StockId"));
				CustomerId=(String)jsonObject2.get("StockId");
			}
			System.out.println("The data_: "+data_);	
			System.out.println("The CustomerId : "+CustomerId);
		} catch (ParseException ex) {
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
		
		return inputstr;
	}
}
