package support;

import dbservice.Dbservice;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;

/**
 * The tests' MariaDB database, made by test.sh: ddstest, user dds.
 */
public class TestDb {
	public static final String URL = "jdbc:mysql://localhost:3306/ddstest?useSSL=false";
	public static final String DRIVER = "com.mysql.jdbc.Driver";
	public static final String USER = "dds";
	public static final String PASSWORD = "dds";

	public static Dbservice connect() {
		return new Dbservice(URL, DRIVER, USER, PASSWORD);
	}

	/** Creates the table anew and inserts the rows as parameters. */
	public static void table(String name, String columns, Object[]... rows) throws SQLException {
		try (Connection conn = DriverManager.getConnection(URL, USER, PASSWORD);
				Statement st = conn.createStatement()) {
			st.execute("DROP TABLE IF EXISTS " + name);
			st.execute("CREATE TABLE " + name + " (" + columns + ")");
			for (Object[] row : rows) {
				String marks = String.join(",", Collections.nCopies(row.length, "?"));
				try (PreparedStatement insert = conn.prepareStatement("INSERT INTO " + name + " VALUES (" + marks + ")")) {
					for (int i = 0; i < row.length; i++) {
						insert.setObject(i + 1, row[i]);
					}
					insert.executeUpdate();
				}
			}
		}
	}
}
