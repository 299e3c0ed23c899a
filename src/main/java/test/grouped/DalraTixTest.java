package test.grouped;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import mvel.MVELservice;

/**
 * Generate and format all the data elements
 */
public class DalraTixTest {



	/**
	 *Traverse the data to find the place of insert. Find last item location and insert the new Data. Return the full data back.
	 */
	@SuppressWarnings("unchecked")
	public static Map handledatamveltest(Map<String, Object> data, Map<String, Object> attributes, String[] expressions) throws IOException
	{

		// Walks the expression levels and creates any missing level maps along the way. The row's
		// attributes are stored under the last level's key.
		Map<String, Object> tempdata = new HashMap<String, Object>();
		Map<String, Object> lastdata = new HashMap<String, Object>();

		String StrategySetName;

		lastdata =  data;
		tempdata = data;
		// An empty expressions array leaves data unchanged.
		for (int c=0;expressions.length>c; c++) {

			String expression = expressions[c];
			StrategySetName = MVELservice.execute(attributes, expression);

			tempdata = (Map<String, Object>)lastdata.get(StrategySetName);

			if(tempdata == null) {
				tempdata = new HashMap<String, Object>();
			}

			// For three expressions the resulting shape is data[k0] -> {k1 -> {k2 -> attributes}}.
			if (c == expressions.length-1) { //insert only on last item
				lastdata.put(StrategySetName, attributes);
			} else
			{
				lastdata.put(StrategySetName, tempdata);
			}
			lastdata = tempdata;

		}

		return data; //return the previous data, the same data back but the one passed on in parameter is altered and added with new
	}


	private static Logger theLogger = Logger.getLogger(DalraTixTest.class.getName());

	@SuppressWarnings("unchecked")
	public static Map  handledatamvelRec(Map <String, String> attributes, Map<String, Object> data, String[] expressions, int counter) throws IOException {
		Map<String, Object> tempdata = new HashMap<String, Object>();

		// The expression is evaluated before the counter check, so expressions[counter] must exist
		// even when counter is 0.
		String StrategySetName = MVELservice.execute(attributes, expressions[counter]);

		if (counter == 0){

			return tempdata;
		}

		tempdata = (Map<String, Object>)data.get(StrategySetName);

			if(tempdata == null) {
				tempdata = new HashMap<String, Object>();
			}

			tempdata = handledatamvelRec(attributes, tempdata, expressions, counter - 1);   // recursive call

		data.put(StrategySetName, tempdata);


		return data;
	}



	/**
	 * Builds data[name3][name2][name1] = attributes and returns data.
	 */
	public static Map  handledatamveltest2(Map <String, String> attributes, Map<String, Object> data, String expression1, String expression2, String expression3) throws IOException {

		Map<String, Object> tempdata = new HashMap<String, Object>();
		Map<String, Object> tempdata2 = new HashMap<String, Object>();
		Map<String, Object> tempdata3 = new HashMap<String, Object>();

		tempdata2 = data;
		tempdata3 = data;

		String StrategySetName = MVELservice.execute(attributes, expression1);
		String StrategySetName2 = MVELservice.execute(attributes, expression2);
		String StrategySetName3 = MVELservice.execute(attributes, expression3);

		// A row whose second expression yields null is skipped, and data is returned unchanged.
		if (StrategySetName2 != null)
		{
			tempdata2 = (Map<String, Object>) data.get(StrategySetName3);

			if(tempdata2 == null) {
				tempdata2 = new HashMap<String, Object>();
			}

            tempdata = (Map<String, Object>) tempdata2.get(StrategySetName2);


			if(tempdata == null) {
				tempdata = new HashMap<String, Object>();
			}

			tempdata.put(StrategySetName, attributes);

			tempdata2.put(StrategySetName2, tempdata);

			tempdata3.put(StrategySetName3, tempdata2);

		}

		return tempdata3;
	}


	@SuppressWarnings("unchecked")
	public static Map handledatamveltest2(Map<String, Object> data, Map<String, Object> attributes, String[] expressions) throws IOException
	{

		Map<String, Object> tempdata = new HashMap<String, Object>();
		Map<String, Object> lastdata = new HashMap<String, Object>();

		String StrategySetName;

		lastdata =  data;
		tempdata = data;
		for (int c=0;expressions.length>c; c++) {

			String expression = expressions[c];
			StrategySetName = MVELservice.execute(attributes, expression); //execute mvel over the attribute

			tempdata = (Map<String, Object>)lastdata.get(StrategySetName);

			if(tempdata == null) {
				tempdata = new HashMap<String, Object>();
			}

			if (c == expressions.length-1) { //insert only on last item
				lastdata.put(StrategySetName, attributes);
			} else
			{
				lastdata.put(StrategySetName, tempdata);
			}
			lastdata = tempdata;

		}

		return data; //return the previous data, the same data back but the one passed on in parameter is altered and added with new
	}

	
	
}
