package dbservice;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import javabean.TableExpressions;

import org.junit.BeforeClass;
import org.junit.Test;

import support.TestDb;

public class JoinQueryTest {

	static TableExpressions[][] grid() {
		TableExpressions customer = new TableExpressions();
		customer.setKey("return CUSTOMER_ID;");
		customer.setTable("jcustomer");
		TableExpressions orders = new TableExpressions();
		orders.setKey("return ORDER_ID;");
		orders.setTable("jorders");
		return new TableExpressions[][] {{customer, orders}};
	}

	@BeforeClass
	public static void tables() throws Exception {
		TestDb.table("jcustomer", "CUSTOMER_ID INT, NAME VARCHAR(20)", new Object[] {1, "Ann"}, new Object[] {2, "Bob"});
		TestDb.table("jorders", "ORDER_ID INT, CUSTOMER_ID INT, ITEM VARCHAR(20)",
				new Object[] {10, 1, "pen"}, new Object[] {11, 1, "ink"}, new Object[] {12, 2, "pad"});
	}

	@Test
	public void childRowsNestUnderTheirParentWithEveryColumn() throws Exception {
		Map data = TestDb.connect().query("select c.*, o.* from jcustomer c, jorders o where c.CUSTOMER_ID = o.CUSTOMER_ID", grid());

		assertEquals(Map.of("jcustomer", Map.of(
				"1", Map.of("CUSTOMER_ID", "1", "NAME", "Ann", "jorders", Map.of(
						"10", Map.of("ORDER_ID", "10", "CUSTOMER_ID", "1", "ITEM", "pen"),
						"11", Map.of("ORDER_ID", "11", "CUSTOMER_ID", "1", "ITEM", "ink"))),
				"2", Map.of("CUSTOMER_ID", "2", "NAME", "Bob", "jorders", Map.of(
						"12", Map.of("ORDER_ID", "12", "CUSTOMER_ID", "2", "ITEM", "pad"))))), data);
	}

	@Test
	public void aDotLabelPutsAComputedColumnIntoTheNamedTable() throws Exception {
		Map data = TestDb.connect().query("select upper(c.NAME) as _UNAME_dot_jcustomer, c.*, o.* from jcustomer c, jorders o where c.CUSTOMER_ID = o.CUSTOMER_ID", grid());

		assertEquals("BOB", ((Map) ((Map) data.get("jcustomer")).get("2")).get("UNAME"));
	}
}
