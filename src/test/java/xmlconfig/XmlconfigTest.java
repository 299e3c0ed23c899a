/*
 * Checks that the XML reader maps a config file's elements onto Config, including the nested join
 * grid.
 */
package xmlconfig;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javabean.Config;
import javabean.TableExpressions;

import org.junit.Test;

public class XmlconfigTest {

	/**
	 * Writes the XML to a temporary file and returns its path, which is what getXmlConfig reads.
	 */
	static String file(String xml) throws Exception {
		File config = File.createTempFile("config", ".xml");
		config.deleteOnExit();
		Files.writeString(config.toPath(), xml);
		return config.getPath();
	}

	static final String TABLE = "<javabean.TableExpressions><key>%s</key><table>%s</table></javabean.TableExpressions>";

	@Test
	public void readsSettingsAndTheJoinGrid() throws Exception {
		// Each TableExpressions-array element becomes one row of the grid, and its
		// TableExpressions become that row's cells, in order.
		Config config = Xmlconfig.INSTANCE.getXmlConfig(file("<config><dburl>jdbc:mysql://localhost:3306/ddstest</dburl>"
				+ "<sql>select * from customer</sql><joinexpressions>"
				+ "<javabean.TableExpressions-array>" + String.format(TABLE, "return CUSTOMER_ID;", "customer")
				+ String.format(TABLE, "return ORDER_ID;", "orders") + "</javabean.TableExpressions-array>"
				+ "<javabean.TableExpressions-array>" + String.format(TABLE, "return ID;", "stock") + "</javabean.TableExpressions-array>"
				+ "</joinexpressions></config>"));

		assertEquals("jdbc:mysql://localhost:3306/ddstest", config.getDburl());
		TableExpressions[][] grid = config.getJoinexpressions();
		// Here that gives two rows: customer then orders, and stock alone.
		assertEquals(2, grid.length);
		assertEquals("orders", grid[0][1].getTable());
		assertEquals("return ORDER_ID;", grid[0][1].getKey());
		assertEquals("stock", grid[1][0].getTable());
	}
}
