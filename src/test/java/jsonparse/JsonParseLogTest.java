/*
 * Tests what two JSON parsers print to standard output. Each must return its input unchanged and
 * log each element's StockId, reporting the last one as the CustomerId.
 */
package jsonparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.UnaryOperator;

import org.junit.Test;

public class JsonParseLogTest {

	static String log(UnaryOperator<String> parse, String input) {
		PrintStream out = System.out;
		ByteArrayOutputStream logged = new ByteArrayOutputStream();
		// System.out is captured with autoflush and restored in finally, so a failing parse cannot
		// leave it redirected.
		System.setOut(new PrintStream(logged, true));
		try {
			assertEquals(input, parse.apply(input));
		} finally {
			System.setOut(out);
		}
		return logged.toString();
	}

	@Test
	public void logsTheStockIdOfEachElementsStocksObject() {
		// Input shape for the first parser: an array of objects, each with a STOCKS object.
		String logged = log(JsonParseTest::parse, "[{\"STOCKS\":{\"StockId\":\"S1\"}},{\"STOCKS\":{\"StockId\":\"S2\"}}]");

		assertTrue(logged, logged.contains("The 0 element of the StockId: S1"));
		assertTrue(logged, logged.contains("The 1 element of the StockId: S2"));
		assertTrue(logged, logged.contains("The CustomerId : S2"));
	}

	@Test
	public void logsTheStockIdOfEachObjectUnderTheFirstKey() {
		// Input shape for the second parser: one object whose STOCKS is an array.
		String logged = log(JsonParseTest2::parse, "[{\"STOCKS\":[{\"StockId\":\"S1\"},{\"StockId\":\"S2\"}]}]");

		assertTrue(logged, logged.contains("The 0 element of the StockId: S1"));
		assertTrue(logged, logged.contains("The 1 element of the StockId: S2"));
		assertTrue(logged, logged.contains("The CustomerId : S2"));
	}
}
