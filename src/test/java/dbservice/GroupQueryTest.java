/*
 * Tests grouping a SQL result set into nested maps by MVEL expressions, both through the service's
 * query and through a test harness, using a four-person table in the test database.
 */
package dbservice;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import support.TestDb;
import test.grouped.DbserviceTest;

public class GroupQueryTest {

	// NULL columns are left out
	static Map ann = Map.of("NAME", "Ann", "CITY", "LA", "STATE", "CA", "PHONE", "555");
	static Map bob = Map.of("NAME", "Bob", "CITY", "LA", "STATE", "CA");
	static Map cid = Map.of("NAME", "Cid", "CITY", "SF", "STATE", "CA");
	/**
	 * Expected nesting: state, then city, then name, then the row's column map.
	 */
	static Map byStateCityName = Map.of("CA", Map.of("LA", Map.of("Ann", ann, "Bob", bob), "SF", Map.of("Cid", cid)));
	static String inCA = "select * from gperson where STATE = 'CA'";

	@BeforeClass
	public static void tables() throws Exception {
		TestDb.table("gperson", "NAME VARCHAR(20), CITY VARCHAR(20), STATE VARCHAR(20), PHONE VARCHAR(20)",
				new Object[] {"Ann", "LA", "CA", "555"}, new Object[] {"Bob", "LA", "CA", null},
				new Object[] {"Cid", "SF", "CA", null}, new Object[] {"Dan", "NYC", "NY", null});
	}

	@Test
	public void threeExpressionsKeepEveryRowOfAGroup() throws Exception {
		// In the list form the first expression is outermost; the WHERE clause already excludes
		// Dan.
		Map data = TestDb.connect().query(inCA, List.of("return STATE;", "return CITY;", "return NAME;"));

		assertEquals(byStateCityName, data);
	}

	@Test
	public void twoExpressionsGroupByTheSecondAndLeaveOutRowsWhereItIsNull() throws Exception {
		// The second expression groups and the first keys the rows; Dan's expression yields
		// nothing, so his row is left out.
		Map data = TestDb.connect().query("select * from gperson", "return NAME;", "if (STATE == \"CA\") return STATE;");

		assertEquals(Map.of("CA", Map.of("Ann", ann, "Bob", bob, "Cid", cid)), data);
	}

	@Test
	public void theHarnessGroupsTheSameRowsByAListAndByThreeExpressions() throws Exception {
		try (Connection conn = TestDb.jdbc(); Statement st = conn.createStatement()) {
			// The list form takes expressions outermost first; the three-string form below takes
			// them innermost first, so both give the same map.
			assertEquals(byStateCityName, DbserviceTest.populateData(st.executeQuery(inCA), List.of("return STATE;", "return CITY;", "return NAME;")));
			assertEquals(byStateCityName, DbserviceTest.populateData(st.executeQuery(inCA), "return NAME;", "return CITY;", "return STATE;"));
		}
	}
}
