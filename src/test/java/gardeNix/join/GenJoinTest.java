/*
 * Tests three renderings of a joined map: XML under an elrifen root with each id level renamed
 * after its table, a JSON form built from that XML, and the JSON rendering with aliases.
 */
package gardeNix.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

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
		// Mutable maps, so tests can add entries, including null values.
		Map order = new HashMap(Map.of("ITEM", "pen"));
		Map row = new HashMap(Map.of("NAME", "Ann", "jorders", new HashMap(Map.of("10", order))));
		return new HashMap(Map.of("jcustomer", new HashMap(Map.of("1", row))));
	}

	/**
	 * Parses the generated XML and returns the XPath result as a string.
	 */
	static String xpath(Map map, String path) throws Exception {
		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(GenXmlJoin.INSTANCE.execute(map).getBytes(StandardCharsets.UTF_8)));
		return XPathFactory.newInstance().newXPath().evaluate(path, xml);
	}

	@Test
	public void xmlNamesEachIdLevelAfterItsTable() throws Exception {
		// Id "1" becomes a jcustomer element nested inside the jcustomer table element.
		assertEquals("Ann", xpath(joined(), "/elrifen/jcustomer/jcustomer/NAME"));
		assertEquals("pen", xpath(joined(), "/elrifen/jcustomer/jcustomer/jorders/jorders/ITEM"));
	}

	@Test
	public void xmlNamesIdsAfterTheirTableBelowRowsWithChildTables() throws Exception {
		Map joined = joined();
		((Map) ((Map) joined.get("jcustomer")).get("1")).put("jorders", new HashMap(Map.of(
				"10", new HashMap(Map.of("ITEM", "pen", "jparts", new HashMap(Map.of("7", new HashMap(Map.of("PART", "cap")))))),
				"11", new HashMap(Map.of("ITEM", "ink", "jparts", new HashMap(Map.of("8", new HashMap(Map.of("PART", "nib")))))))));

		// the order written second is not named after the parts of the first
		assertEquals("2", xpath(joined, "count(/elrifen/jcustomer/jcustomer/jorders/jorders/jparts/jparts/PART)"));
	}

	@Test
	public void aFailedXmlConversionLeavesTheNextOneRight() throws Exception {
		Map broken = joined();
		((Map) broken.get("jcustomer")).put("c2", null);

		assertThrows(RuntimeException.class, () -> GenXmlJoin.INSTANCE.execute(broken));
		assertEquals("pen", xpath(joined(), "/elrifen/jcustomer/jcustomer/jorders/jorders/ITEM"));
	}

	@Test
	public void xmlJsonDropsTheRootAndTheIdLevels() {
		// The result parses as an array; its first element holds jcustomer directly, without the
		// root or the "1" level.
		JSONObject customer = JSONArray.fromObject(GenXmlJoin.INSTANCE.executeJSON(joined())).getJSONObject(0).getJSONObject("jcustomer");

		assertEquals("Ann", customer.getString("NAME"));
		assertEquals("pen", customer.getJSONObject("jorders").getJSONObject("jorders").getString("ITEM"));
	}

	@Test
	public void jsonRenamesTablesAndKeysByTheirAliasesAndKeepsOtherNames() {
		// Map-valued keys take table aliases and plain values take key aliases; the ids "1" and
		// "10" stay as they are.
		JSONObject aliased = GenJsonJoin.INSTANCE.executeJSON(joined(), Map.of("jcustomer", "Customer", "jorders", "Orders"), Map.of("NAME", "name"));
		JSONObject plain = GenJsonJoin.INSTANCE.executeJSON(joined(), null, null);

		assertEquals(JSONObject.fromObject("{\"Customer\":{\"1\":{\"name\":\"Ann\",\"Orders\":{\"10\":{\"ITEM\":\"pen\"}}}}}"), aliased);
		assertEquals(JSONObject.fromObject("{\"jcustomer\":{\"1\":{\"NAME\":\"Ann\",\"jorders\":{\"10\":{\"ITEM\":\"pen\"}}}}}"), plain);
	}
}
