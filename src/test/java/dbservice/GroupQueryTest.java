package dbservice;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import support.TestDb;

public class GroupQueryTest {

	static Map ann = Map.of("NAME", "Ann", "CITY", "LA", "STATE", "CA");
	static Map bob = Map.of("NAME", "Bob", "CITY", "LA", "STATE", "CA");
	static Map cid = Map.of("NAME", "Cid", "CITY", "SF", "STATE", "CA");

	@BeforeClass
	public static void tables() throws Exception {
		TestDb.table("gperson", "NAME VARCHAR(20), CITY VARCHAR(20), STATE VARCHAR(20)",
				new Object[] {"Ann", "LA", "CA"}, new Object[] {"Bob", "LA", "CA"}, new Object[] {"Cid", "SF", "CA"},
				new Object[] {"Dan", "NYC", "NY"});
	}

	@Test
	public void threeExpressionsKeepEveryRowOfAGroup() throws Exception {
		Map data = TestDb.connect().query("select * from gperson where STATE = 'CA'",
				List.of("return STATE;", "return CITY;", "return NAME;"));

		assertEquals(Map.of("CA", Map.of("LA", Map.of("Ann", ann, "Bob", bob), "SF", Map.of("Cid", cid))), data);
	}

	@Test
	public void twoExpressionsGroupByTheSecondAndLeaveOutRowsWhereItIsNull() throws Exception {
		Map data = TestDb.connect().query("select * from gperson", "return NAME;", "if (STATE == \"CA\") return STATE;");

		assertEquals(Map.of("CA", Map.of("Ann", ann, "Bob", bob, "Cid", cid)), data);
	}
}
