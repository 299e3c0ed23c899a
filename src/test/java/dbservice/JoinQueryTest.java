package dbservice;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import support.TestDb;

public class JoinQueryTest {

	@BeforeClass
	public static void tables() throws Exception {
		TestDb.customersWithOrders();
	}

	@Test
	public void childRowsNestUnderTheirParentWithEveryColumn() throws Exception {
		Map data = TestDb.connect().query(TestDb.JOIN, TestDb.joinGrid());

		assertEquals(Map.of("customer", Map.of(
				"1", Map.of("CUSTOMER_ID", "1", "NAME", "Ann", "orders", Map.of(
						"10", Map.of("ORDER_ID", "10", "CUSTOMER_REF", "1", "ITEM", "pen"),
						"11", Map.of("ORDER_ID", "11", "CUSTOMER_REF", "1", "ITEM", "ink"))),
				"2", Map.of("CUSTOMER_ID", "2", "NAME", "Bob", "orders", Map.of(
						"12", Map.of("ORDER_ID", "12", "CUSTOMER_REF", "2", "ITEM", "pad"),
						"13", Map.of("ORDER_ID", "13", "CUSTOMER_REF", "2", "ITEM", "cap"))),
				"3", Map.of("CUSTOMER_ID", "3", "NAME", "Cid", "orders", Map.of(
						"14", Map.of("ORDER_ID", "14", "CUSTOMER_REF", "3", "ITEM", "box"))))), data);
	}

	@Test
	public void aDotLabelPutsAComputedColumnIntoTheNamedTable() throws Exception {
		Map data = TestDb.connect().query("select upper(c.NAME) as _UNAME_dot_customer, c.*, o.* from customer c, orders o where c.CUSTOMER_ID = o.CUSTOMER_REF", TestDb.joinGrid());

		assertEquals("BOB", ((Map) ((Map) data.get("customer")).get("2")).get("UNAME"));
	}
}
