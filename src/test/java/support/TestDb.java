package support;

import dbservice.Dbservice;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;

import javabean.TableExpressions;

/**
 * The tests' MariaDB database, made by test.sh: ddstest, user dds.
 */
public class TestDb {
	public static final String URL = "jdbc:mysql://localhost:3306/ddstest?useSSL=false";
	public static final String DRIVER = "com.mysql.jdbc.Driver";
	public static final String USER = "dds";
	public static final String PASSWORD = "dds";

	/** Joins each customer with its orders; a customer's orders come one after another. */
	public static final String JOIN = "select c.*, o.* from customer c, orders o where c.CUSTOMER_ID = o.CUSTOMER_REF order by o.ORDER_ID";

	/** Customers 1 Ann (orders 10 pen, 11 ink), 2 Bob (12 pad, 13 with a NULL item) and 3 Cid (14 box). */
	public static void customersWithOrders() throws SQLException {
		table("customer", "CUSTOMER_ID INT, NAME VARCHAR(20)", new Object[] {1, "Ann"}, new Object[] {2, "Bob"},
				new Object[] {3, "Cid"});
		// Order 13's NULL ITEM is why BOB has no ITEM for it.
		table("orders", "ORDER_ID INT, CUSTOMER_REF INT, ITEM VARCHAR(20)", new Object[] {10, 1, "pen"},
				new Object[] {11, 1, "ink"}, new Object[] {12, 2, "pad"}, new Object[] {13, 2, null},
				new Object[] {14, 3, "box"});
	}

	/** Customer 2's document with its child rows, as GenJsonJoin writes it without aliases. */
	public static final String BOB = "{\"CUSTOMER_ID\":\"2\",\"NAME\":\"Bob\",\"orders\":{"
			+ "\"12\":{\"ORDER_ID\":\"12\",\"CUSTOMER_REF\":\"2\",\"ITEM\":\"pad\"},"
			+ "\"13\":{\"ORDER_ID\":\"13\",\"CUSTOMER_REF\":\"2\"}}}";

	/** One chain: customer by CUSTOMER_ID, then its orders by ORDER_ID. */
	public static TableExpressions[][] joinGrid() {
		TableExpressions customer = new TableExpressions();
		customer.setKey("return CUSTOMER_ID;");
		customer.setTable("customer");
		TableExpressions orders = new TableExpressions();
		orders.setKey("return ORDER_ID;");
		orders.setTable("orders");
		// Each inner array is one chain, parent first then child. The grid holds a single chain
		// here.
		return new TableExpressions[][] {{customer, orders}};
	}

	public static Dbservice connect() throws SQLException {
		return new Dbservice(URL, DRIVER, USER, PASSWORD);
	}

	public static Connection jdbc() throws SQLException {
		return DriverManager.getConnection(URL, USER, PASSWORD);
	}

	/** Creates the table anew and inserts the rows as parameters. */
	public static void table(String name, String columns, Object[]... rows) throws SQLException {
		try (Connection conn = jdbc();
				Statement st = conn.createStatement()) {
			// Dropping the table first means every run starts with exactly the given rows.
			st.execute("DROP TABLE IF EXISTS " + name);
			st.execute("CREATE TABLE " + name + " (" + columns + ")");
			for (Object[] row : rows) {
				// One placeholder per value, for example three values give "?,?,?".
				String marks = String.join(",", Collections.nCopies(row.length, "?"));
				try (PreparedStatement insert = conn.prepareStatement("INSERT INTO " + name + " VALUES (" + marks + ")")) {
					for (int i = 0; i < row.length; i++) {
						// JDBC parameter indexes start at 1.
						insert.setObject(i + 1, row[i]);
					}
					insert.executeUpdate();
				}
			}
		}
	}
}
