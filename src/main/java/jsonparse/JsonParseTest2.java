/*
 * Parses a JSON array with json-lib, expecting each object's first key to hold an array of
 * objects. Every inner object is printed with its StockId, and the input is returned unchanged.
 */
package jsonparse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class JsonParseTest2{
	public static String parse(String inputstr){
		String data_=null;
		String CustomerId=null;
		try{
			
			JSONArray jsonArray = JSONArray.fromObject(inputstr);
			for (int i = 0; i < jsonArray.size(); i++){
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				System.out.println("The "+i+" element of the key: "+jsonObject.keySet());
				Object firstkey=jsonObject.keySet().iterator().next();
				System.out.println("The "+i+" element of the firstkey key: "+firstkey);
				System.out.println("The "+i+" element of the array: "+jsonObject.get(firstkey));
				// A first value that is not an array throws ClassCastException, which, unlike
				// NullPointerException, is not caught here.
				JSONArray jsonArrayVal2 = (JSONArray) jsonObject.get(firstkey);
				
				for (int j = 0; j < jsonArrayVal2.size(); j++){
					JSONObject jsonObject3 = (JSONObject) jsonArrayVal2.get(j);
					data_=jsonObject3.toString();
					System.out.println("The "+j+" element of the StockId: "+jsonObject3.get("StockId"));
					CustomerId=(String)jsonObject3.get("StockId");
					System.out.println("The data_: "+data_);
					System.out.println("The CustomerId : "+CustomerId);
				}
				
			}
		} catch (NullPointerException ex) {
            ex.printStackTrace();
        }
		
		return inputstr;
	}
}
