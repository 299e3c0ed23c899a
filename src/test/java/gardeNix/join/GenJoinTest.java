package gardeNix.join;

import static org.junit.Assert.assertEquals;

import elriFen.join.GenXmlJoin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.w3c.dom.Document;

public class GenJoinTest {

	/** {jcustomer: {1: {NAME: Ann, jorders: {10: {ITEM: pen}}}}}, as OrganiseJoinData builds it */
	static Map joined() {
		Map order = new HashMap(Map.of("ITEM", "pen"));
		Map row = new HashMap(Map.of("NAME", "Ann", "jorders", new HashMap(Map.of("10", order))));
		return new HashMap(Map.of("jcustomer", new HashMap(Map.of("1", row))));
	}

	@Test
	public void xmlNamesEachIdLevelAfterItsTable() throws Exception {
		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(GenXmlJoin.INSTANCE.execute(joined()).getBytes(StandardCharsets.UTF_8)));

		assertEquals("Ann", XPathFactory.newInstance().newXPath().evaluate("/elrifen/jcustomer/jcustomer/NAME", xml));
		assertEquals("pen", XPathFactory.newInstance().newXPath().evaluate("/elrifen/jcustomer/jcustomer/jorders/jorders/ITEM", xml));
	}

	@Test
	public void xmlJsonDropsTheRootAndTheIdLevels() {
		JSONObject customer = JSONArray.fromObject(GenXmlJoin.INSTANCE.executeJSON(joined())).getJSONObject(0).getJSONObject("jcustomer");

		assertEquals("Ann", customer.getString("NAME"));
		assertEquals("pen", customer.getJSONObject("jorders").getJSONObject("jorders").getString("ITEM"));
	}

	@Test
	public void jsonRenamesTablesAndKeysByTheirAliasesAndKeepsOtherNames() {
		JSONObject aliased = GenJsonJoin.INSTANCE.executeJSON(joined(), Map.of("jcustomer", "Customer", "jorders", "Orders"), Map.of("NAME", "name"));
		JSONObject plain = GenJsonJoin.INSTANCE.executeJSON(joined(), null, null);

		assertEquals(JSONObject.fromObject("{\"Customer\":{\"1\":{\"name\":\"Ann\",\"Orders\":{\"10\":{\"ITEM\":\"pen\"}}}}}"), aliased);
		assertEquals(JSONObject.fromObject("{\"jcustomer\":{\"1\":{\"NAME\":\"Ann\",\"jorders\":{\"10\":{\"ITEM\":\"pen\"}}}}}"), plain);
	}
}
