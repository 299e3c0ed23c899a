/*
 * Tests the CSV readers against a temporary four-line file, checking how rows are nested by MVEL
 * key expressions. The header line is read as a row, so every grouping also holds a group keyed by
 * the header names.
 */
package csvservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javabean.Level1;
import javabean.Row;

import org.junit.BeforeClass;
import org.junit.Test;

public class CsvGroupingTest {

	static String file;
	// the header line is read as a data row too
	static Map head = Map.of("Key", "Key", "Group", "Group", "Region", "Region");
	/**
	 * Expected column maps of the data rows, compared against whole nested maps or against a Row's
	 * attributes.
	 */
	static Map k1 = Map.of("Key", "k1", "Group", "g1", "Region", "west");
	static Map k2 = Map.of("Key", "k2", "Group", "g1", "Region", "west");
	static Map k3 = Map.of("Key", "k3", "Group", "g2", "Region", "east");

	@BeforeClass
	public static void csv() throws Exception {
		File csv = File.createTempFile("rows", ".csv");
		csv.deleteOnExit();
		// the trailing separator gives k3 a field without a header, which is left out
		Files.writeString(csv.toPath(), "Key,Group,Region\nk1,g1,west\nk2,g1,west\nk3,g2,east,\n");
		file = csv.getPath();
	}

	static Map attribute(Object row) {
		return ((Row) row).getAttribute();
	}

	@Test
	public void csvserviceNestsRowsOneLevelPerExpression() throws Exception {
		// In the list form the first expression is the outermost level, and the leaves are plain
		// column maps, not Row objects.
		Map data = Csvservice.execute(file, List.of("return Group;", "return Key;"));

		assertEquals(Map.of("Group", Map.of("Key", head), "g1", Map.of("k1", k1, "k2", k2), "g2", Map.of("k3", k3)), data);
	}

	@Test
	public void csvserviceGroupsRowsByTheSecondExpressionKeyedByTheFirst() throws Exception {
		// In the two-string form the second expression groups and the first keys rows within a
		// group, with Row objects as leaves.
		Map<String, Map<String, Row>> data = Csvservice.execute(file, "return Key;", "return Group;");

		assertEquals(Set.of("Group", "g1", "g2"), data.keySet());
		assertEquals(k2, attribute(data.get("g1").get("k2")));
		assertEquals(k3, attribute(data.get("g2").get("k3")));
	}

	@Test
	public void csvTestLeavesOutRowsWithoutAKeyAndReturnsRecordsWithoutASecondExpression() throws Exception {
		// k2 yields no key and is left out of g1; a null second expression gives a flat map of key
		// to Row.
		Map<String, Map<String, Row>> grouped = CsvTest.execute(file, "if (Key != \"k2\") return Key;", "return Group;");
		Map<String, Row> records = CsvTest.execute(file, "return Key;", null);

		assertEquals(Set.of("k1"), grouped.get("g1").keySet());
		assertEquals(Set.of("Key", "k1", "k2", "k3"), records.keySet());
		assertEquals(k1, attribute(records.get("k1")));
	}

	@Test
	public void csvTestExecute2GroupsByTwoLevels() throws Exception {
		// execute2 nests three levels: third expression outermost, second through getLevel, first
		// keying the rows.
		Map<String, Level1> data = CsvTest.execute2(file, "return Key;", "return Group;", "return Region;");

		assertEquals(Set.of("Region", "west", "east"), data.keySet());
		Map<String, Row> g1 = data.get("west").getLevel().get("g1").getRow();
		assertEquals(Set.of("k1", "k2"), g1.keySet());
		assertEquals(k2, attribute(g1.get("k2")));
	}

	/**
	 * A grouping failure must reach the caller as an IOException rather than be swallowed.
	 */
	@Test
	public void csvTestExecute2HandsAGroupingFailureToItsCaller() {
		// a key expression must give a String
		assertThrows(IOException.class, () -> CsvTest.execute2(file, "return Key;", "return 1;", "return Region;"));
	}
}
