/*
 * Tests that a joined customer-orders query is nested as customer, id, then row, with each row's
 * orders in a map of child rows by id. The service and the harness must produce the same result.
 */
package dbservice;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import support.TestDb;
import test.join.DbserviceTemp;

public class JoinQueryTest {

	// order 13's NULL item is left out, not taken from order 12
	static Map joined = Map.of("customer", Map.of(
			"1", Map.of("CUSTOMER_ID", "1", "NAME", "Ann", "orders", Map.of(
					"10", Map.of("ORDER_ID", "10", "CUSTOMER_REF", "1", "ITEM", "pen"),
					"11", Map.of("ORDER_ID", "11", "CUSTOMER_REF", "1", "ITEM", "ink"))),
			"2", Map.of("CUSTOMER_ID", "2", "NAME", "Bob", "orders", Map.of(
					"12", Map.of("ORDER_ID", "12", "CUSTOMER_REF", "2", "ITEM", "pad"),
					"13", Map.of("ORDER_ID", "13", "CUSTOMER_REF", "2"))),
			"3", Map.of("CUSTOMER_ID", "3", "NAME", "Cid", "orders", Map.of(
					"14", Map.of("ORDER_ID", "14", "CUSTOMER_REF", "3", "ITEM", "box")))));

	@BeforeClass
	public static void tables() throws Exception {
		// Creates the customer and orders tables shared by every test here.
		TestDb.customersWithOrders();
	}

	@Test
	public void childRowsNestUnderTheirParentWithEveryColumn() throws Exception {
		// Exact equality with joined also rules out extra keys or orders placed under the wrong
		// customer.
		assertEquals(joined, TestDb.connect().query(TestDb.JOIN, TestDb.joinGrid()));
	}

	@Test
	public void theHarnessJoinsTheSameRows() throws Exception {
		try (Connection conn = TestDb.jdbc(); Statement st = conn.createStatement()) {
			assertEquals(joined, DbserviceTemp.populateData(st.executeQuery(TestDb.JOIN), TestDb.joinGrid()));
		}
	}

	@Test
	public void aDotLabelPutsAComputedColumnIntoTheNamedTable() throws Exception {
		// The alias part after "_dot_" names the target table; the computed value appears in each
		// customer row as UNAME.
		Map data = TestDb.connect().query("select upper(c.NAME) as _UNAME_dot_customer, c.*, o.* from customer c, orders o where c.CUSTOMER_ID = o.CUSTOMER_REF", TestDb.joinGrid());

		assertEquals("BOB", ((Map) ((Map) data.get("customer")).get("2")).get("UNAME"));
	}
}
