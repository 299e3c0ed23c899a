/*
 * Runs SQL through one JDBC connection held in a static field and turns result rows into maps: one
 * map per table name, keyed by column label, with values held as strings. Each row is then folded
 * into a running result through OrganiseJoinData or OrganiseGroupData. The populate methods first
 * count the rows with a wrapping count query, then stream the main query with a fetch size through
 * popDdsData, popKafkaData or popHttpData. Those send each full batch of rowtoprocess rows to
 * DdsBulkLoader, KafkaBulkLoader or HttpBulkLoader, and make one more call after the loop. Every
 * constructor overwrites the shared connection, so the most recently constructed Dbservice decides
 * which database all instances use. The synchronized methods lock only their own instance.
 */
package dbservice;

import com.datastax.driver.core.Cluster;
import com.google.common.io.CountingOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javabean.TableExpressions;

import org.apache.log4j.Logger;

import dalraTix.group.OrganiseGroupData;
import dalraTix.join.OrganiseJoinData;

import service.DdsBulkLoader;
import service.HttpBulkLoader;
import service.KafkaBulkLoader;

public class Dbservice {

	private static Logger theLogger = Logger.getLogger(Dbservice.class.getName());
	/**
	 * Null until a constructor connects; a constructor whose connection fails throws and leaves it
	 * null or at its previous value.
	 */
	static Connection conn;

	// --------------------------------------------------------------------------------------------------------
	public Dbservice(Connection connection) {

		// The connection is stored as given; shutdown on any instance closes it for every
		// instance.
		conn = connection;

	} // End Dbservice

	// --------------------------------------------------------------------------------------------------------
	public Dbservice(String db_file_name_prefix) throws Exception {

		Class.forName("com.mysql.jdbc.Driver").newInstance();

		// Get a connection
		conn = DriverManager.getConnection("jdbc:mysql://" + db_file_name_prefix, "root", "<DB_PASSWORD>");

	} // End Dbservice

	// --------------------------------------------------------------------------------------------------------
	public Dbservice(String db_file_name_prefix, String user, String pass) throws SQLException {

		// Register the JDBC driver for MySQL.
		try {
			// Failures to load the driver are only printed, so the constructor still goes on to
			// getConnection. That call throws SQLException if no registered driver accepts the
			// URL.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		// Get a connection; a failure reaches the caller and conn keeps its previous value.
		// Here the argument is the full JDBC URL, unlike the host/port/database form taken by
		// the one-argument constructor.
		conn = DriverManager.getConnection(db_file_name_prefix, user, pass);

	} // End Dbservice

	// --------------------------------------------------------------------------------------------------------
	public synchronized int getTotalnumberOfRowsFromSelectSQL(String selectSQL) {
		PreparedStatement st = null;
		ResultSet rs = null;
		// Stays -1 when the count query fails or returns no row. Callers pass the value on
		// unchanged as the denominator of their completion percentage.
		int selectSQLcountInt = -1;

		// Wraps the caller's select as a derived table. For example "select * from customer"
		// becomes "select count(*) from ( select * from customer) xcount", so the select must be
		// valid as a subquery.
		String selectSQLcount = "select count(*) from ( " + selectSQL + ") xcount";

		try {
			st = conn.prepareStatement(selectSQLcount);
			rs = st.executeQuery();
			if (rs.next()) {
				selectSQLcountInt = rs.getInt(1);
			}
			st.close();
		} catch (SQLException e) {
			// SQL errors are printed and swallowed, so the caller receives -1 instead of an
			// exception.
			e.printStackTrace();
		}

		return selectSQLcountInt;
	}

	// --------------------------------------------------------------------------------------------------------
	public synchronized int populateDDS(String selectSQL, TableExpressions[][] joinexpressions, String targeturl,
			String targetdbusername, String targetdbpassword, String targettable, Cluster cluster,
			String[] targetkeys, int setFetchSize, int BulkLoaderthreads, Map setdatasourcesMap, Map setaliasesMap,
			Map setkeyvaluepairsMap, Map setcolumnmappingMap, String mode) throws Exception {
		PreparedStatement st = null;
		ResultSet rs = null;
		int selectSQLcount = -1;
		// The batch size handed to popDdsData is the same number as the JDBC fetch size. A fetch
		// size of 0 or below never matches the row counter, so every row then goes to the loader
		// in the single call after the loop.
		int rowtoprocess = setFetchSize;

		// The count runs as its own query before the main select, on the same connection. Rows
		// that change between the two queries make the count differ from the number of rows read.
		selectSQLcount = getTotalnumberOfRowsFromSelectSQL(selectSQL);

		st = conn.prepareStatement(selectSQL);
		st.setFetchSize(setFetchSize);
		rs = st.executeQuery();

		try {
			popDdsData(rs, joinexpressions, targeturl, targetdbusername, targetdbpassword, targettable, cluster,
					targetkeys, BulkLoaderthreads, rowtoprocess, setdatasourcesMap, setaliasesMap, setkeyvaluepairsMap,
					setcolumnmappingMap, mode, selectSQLcount);
		} finally {
			// Closing the statement also closes its ResultSet, which popDdsData has finished
			// reading by then.
			st.close();
		}

		// Always returns 0; problems reach the caller only as exceptions.
		return (0);
	}

	// --------------------------------------------------------------------------------------------------------
	public synchronized int populateKafka(String selectSQL, TableExpressions[][] joinexpressions, String targeturl,
			String targetdbusername, String targetdbpassword, String targettopic, String[] targetkeys, int setFetchSize,
			int BulkLoaderthreads, Map setdatasourcesMap, Map setaliasesMap, Map setkeyvaluepairsMap,
			Map setcolumnmappingMap, int sourcereadintervalinimillisecs, String mode) throws Exception {
		PreparedStatement st = null;
		ResultSet rs = null;
		int selectSQLcount = 0;
		int rowtoprocess = setFetchSize;

		// Same count-then-stream sequence as populateDDS. If the count query fails, it yields -1
		// here rather than the 0 set above.
		selectSQLcount = getTotalnumberOfRowsFromSelectSQL(selectSQL);

		st = conn.prepareStatement(selectSQL);
		st.setFetchSize(setFetchSize);
		rs = st.executeQuery();

		try {
			// The read interval is passed through and applied as a sleep before each row is read.
			popKafkaData(rs, joinexpressions, targeturl, targetdbusername, targetdbpassword, targettopic, targetkeys,
					BulkLoaderthreads, rowtoprocess, setdatasourcesMap, setaliasesMap, setkeyvaluepairsMap,
					setcolumnmappingMap, mode, selectSQLcount, sourcereadintervalinimillisecs);
		} finally {
			st.close();
		}

		return (0);
	}

	// --------------------------------------------------------------------------------------------------------
	public synchronized int populateHttp(String selectSQL, TableExpressions[][] joinexpressions, String targeturl,
			String targetdbusername, String targetdbpassword, String targethttpmethod, String targetdataformat,
			String targetrootelement, String[] targetkeys, int setFetchSize, int BulkLoaderthreads, Map setdatasourcesMap,
			Map setaliasesMap, Map setkeyvaluepairsMap, Map setcolumnmappingMap,
			OutputStream restresponsefilelocFileStream, CountingOutputStream restresponsefilelocFileCountStream,
			String restresponsefileformat, int sourcereadintervalinimillisecs, String mode) throws Exception {
		PreparedStatement st = null;
		ResultSet rs = null;
		int selectSQLcount = 0;
		int rowtoprocess = setFetchSize;

		selectSQLcount = getTotalnumberOfRowsFromSelectSQL(selectSQL);

		st = conn.prepareStatement(selectSQL);
		st.setFetchSize(setFetchSize);
		rs = st.executeQuery();

		// the digits in the data format give the starting nesting level (at least 1)
		int startingNestingLevelTemp = 1;
		// Only the digits of the data format are kept. Example: "json2" gives "2" and level 2;
		// "xml" gives "" and stays at 1, as does a missing format.
		String startingNestingLevelStr = targetdataformat == null ? "" : targetdataformat.replaceAll("\\D+", "");
		theLogger.debug("In startingNestingLevelStr : " + startingNestingLevelStr);
		if (startingNestingLevelStr != null && !startingNestingLevelStr.isEmpty()) {
			// Digits too many for an int make parseInt throw NumberFormatException before any row
			// is sent.
			startingNestingLevelTemp = Integer.parseInt(startingNestingLevelStr);
		}
		// A format such as "json0" yields 0, which this raises to 1.
		int startingNestingLevel = Math.max(startingNestingLevelTemp, 1);

		try {
			// Receives both output streams. Of the two, popHttpData hands only the counting stream
			// to HttpBulkLoader.
			popHttpData(rs, joinexpressions, targeturl, targetdbusername, targetdbpassword, targethttpmethod,
					targetdataformat, targetrootelement, targetkeys, BulkLoaderthreads, rowtoprocess, setdatasourcesMap,
					setaliasesMap, setkeyvaluepairsMap, setcolumnmappingMap, mode, selectSQLcount,
					restresponsefilelocFileStream, restresponsefilelocFileCountStream, restresponsefileformat, sourcereadintervalinimillisecs,
					startingNestingLevel);
		} finally {
			st.close();
		}

		return (0);
	}

	// --------------------------------------------------------------------------------------------------------
	public synchronized int processDDS(String selectSQL, TableExpressions[][] joinexpressions, String targeturl,
			String targetdbusername, String targetdbpassword, String targettable, Cluster cluster,
			String[] targetkeys, int setFetchSize, int BulkLoaderthreads, Map setdatasourcesMap, Map setaliasMap,
			Map setkeyvaluepairsMap, String mode) throws Exception {
		PreparedStatement st = null;
		ResultSet rs = null;

		st = conn.prepareStatement(selectSQL);
		st.setFetchSize(setFetchSize);
		rs = st.executeQuery();

		try {
			// populateDataDo loops over rs.next() itself, so the first pass consumes every
			// remaining row. This outer loop therefore runs its body at most once, and
			// DdsBulkLoader gets the whole result in one call. An empty result makes no loader
			// call.
			while (rs.next()) {
				theLogger.debug("In rs.next()");
				theLogger.debug("In rs rownum :" + rs.getRow());
				// The string is built whether or not debug logging is on, so a fetch size of 0
				// throws ArithmeticException on the first row.
				theLogger.debug("In rs rownum mod :" + rs.getRow() % setFetchSize);

				Map data = populateDataDo(rs, joinexpressions);

				DdsBulkLoader.processDDS(data, targeturl, targetdbusername, targetdbpassword, targettable, cluster,
						targetkeys, BulkLoaderthreads, setdatasourcesMap, setaliasMap, setkeyvaluepairsMap,
						mode, true);
			}
		} finally {
			st.close();
		}

		return (0);
	}

	// --------------------------------------------------------------------------------------------------------
	public void shutdown() throws SQLException {
		// Closes the static connection shared by all instances. Any later query on any instance
		// then fails with SQLException until a constructor sets a new connection.
		conn.close();
	} // end shutdown

	// --------------------------------------------------------------------------------------------------------
	public synchronized void query(String expression) throws SQLException {
		PreparedStatement st = null;
		ResultSet rs = null;

		st = conn.prepareStatement(expression);
		rs = st.executeQuery();
		// dump moves the cursor through every row before the statement is closed.
		dump(rs);
		st.close();
	} // end query

	// --------------------------------------------------------------------------------------------------------
	public synchronized Map query(String expression, String expression1, String expression2)
			throws SQLException, IOException {
		Statement st = null;
		ResultSet rs = null;

		// Uses a plain Statement, so the expression text runs exactly as passed, with no
		// parameters bound.
		st = conn.createStatement();
		rs = st.executeQuery(expression);

		Map data = populateData(rs, expression1, expression2);

		st.close();
		return (data);
	} // end query

	// --------------------------------------------------------------------------------------------------------
	public synchronized void update(String expression) throws SQLException {

		PreparedStatement st = null;

		st = conn.prepareStatement(expression);
		// Returns the affected row count; a failure throws SQLException instead of returning a
		// value.
		int i = st.executeUpdate();

		// A return of -1 is only logged, not raised.
		if (i == -1) {
			theLogger.debug("db error : " + expression);
		}

		st.close();

	} // end update

	// --------------------------------------------------------------------------------------------------------
	public static void dump(ResultSet rs) throws SQLException {

		ResultSetMetaData meta = rs.getMetaData();
		int colmax = meta.getColumnCount();
		int i;
		Object o = null;

		while (rs.next()) {

			for (i = 0; i < colmax; ++i) {
				// getObject is 1-based, hence i + 1. The value read into o is never logged; only a
				// blank debug line is written per row.
				o = rs.getObject(i + 1);
			}

			theLogger.debug(" ");
		}

	} // end dump

	// --------------------------------------------------------------------------------------------------------
	public static Map populateData(ResultSet rs, String expression1, String expression2)
			throws SQLException, IOException {

		ResultSetMetaData meta = rs.getMetaData();
		int colmax = meta.getColumnCount();
		int i;
		Object o = null;

		Map<String, String> attributes = null;
		String columnName = null;
		String tableName = null;
		// Starts empty and is replaced each row by the map that handledatamvel returns.
		Map<String, Object> data = new HashMap();

		while (rs.next()) {
			// A fresh map for each row, so a NULL column in one row cannot leave a value from the
			// row before.
			attributes = new HashMap();

			for (i = 1; i < colmax + 1; ++i) {
				o = rs.getObject(i);
				columnName = meta.getColumnLabel(i);
				tableName = meta.getTableName(i);

				// labels of the form _column_dot_table carry their own table name; other labels
				// that start with "_" are plain column names
				if (columnName.startsWith("_") && columnName.contains("_dot_")) {

					// For example the label "_NAME_dot_customer" splits into "_NAME" and
					// "customer". Dropping the leading underscore gives column "NAME" in table
					// "customer". The limit of 2 keeps any later "_dot_" inside the table part.
					String[] keyvalue = columnName.split("_dot_", 2);
					String name = keyvalue[0].trim();
					String value = keyvalue[1].trim();

					theLogger.debug("populateMap name(" + name + ")" + " ");

					columnName = name.substring(1);
					tableName = value;

				} else {
					if (tableName == null) {
						// Looks at column 1 and then at most column 2. If column 1 has no table
						// name, tsearch becomes 2. If column 2 also has none, the loop breaks and
						// tableName stays null; otherwise column 2's name is used.
						int tsearch = 1;
						while (meta.getTableName(tsearch) == null) {
							tsearch++;
							if (meta.getTableName(tsearch) == null) {
								break;
							}
						}
						tableName = meta.getTableName(tsearch);
					}
				}

				theLogger.debug("columnName(" + columnName + ")" + " ");
				theLogger.debug("tableName(" + tableName + ")" + " ");

				// Attributes are keyed by column label alone, so the table name only reaches the
				// debug log. Two columns with the same label share one key, and the later column
				// wins. NULL values are left out rather than stored.
				if (o != null) {
					attributes.put(columnName, o.toString());
				}
			}

			// Receives this row's attributes, the running data and both expressions, and returns
			// the new running map.
			data = OrganiseGroupData.handledatamvel(attributes, data, expression1, expression2);
		}

		return data;

	} // end populatedata

	// --------------------------------------------------------------------------------------------------------

	public Dbservice(String db_file_name_prefix, String dbdriver, String dbuser, String dbpassword) throws SQLException {

		// Register the given JDBC driver.
		try {
			// The caller names the driver class. As in the three-argument constructor, loading
			// errors are printed and the connection attempt still runs.
			Class.forName(dbdriver).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Get a connection
		theLogger.debug("DriverManager.getConnection " + "db_file_name_prefix(" + db_file_name_prefix + ")");
		// A failure reaches the caller; conn keeps its previous value, which may be null.
		conn = DriverManager.getConnection(db_file_name_prefix, dbuser, dbpassword);

	} // End Dbservice

	// --------------------------------------------------------------------------------------------------------
	public synchronized Map query(String expression, TableExpressions[][] joinexpressions) throws SQLException, IOException {

		PreparedStatement st = null;
		ResultSet rs = null;

		st = conn.prepareStatement(expression);
		rs = st.executeQuery();

		// Groups each row's columns by table and folds the rows together with the join
		// expressions.
		Map data = populateData(rs, joinexpressions);

		st.close();
		return (data);
	} // end query

	// --------------------------------------------------------------------------------------------------------
	public static Map populateData(ResultSet rs, TableExpressions[][] joinexpressions) throws SQLException, IOException {
		ResultSetMetaData meta = rs.getMetaData();
		int colmax = meta.getColumnCount();
		int i;
		Object o = null;

		Map<String, Object> attributes = null;
		String columnName = null;
		String tableName = null;
		// Emptied for each row, so a NULL column carries no value over from an earlier row.
		Map<String, Map> tables = new HashMap<String, Map>();

		Map data = new HashMap();

		while (rs.next()) {
			tables.clear();

			for (i = 1; i < colmax + 1; ++i) {
				// Only non-null values reach the metadata lookups. A row whose columns are all
				// NULL passes an empty tables map to OrganisesFind.
				o = rs.getObject(i);

				if (o != null) {
					columnName = meta.getColumnLabel(i);
					tableName = meta.getTableName(i);

					// Same "_column_dot_table" decoding and two-column table search as in the
					// other populateData.
					if (columnName.startsWith("_") && columnName.contains("_dot_")) {

						String[] keyvalue = columnName.split("_dot_", 2);
						String name = keyvalue[0].trim();
						String value = keyvalue[1].trim();

						theLogger.debug("populateMap name(" + name + ")" + " ");

						columnName = name.substring(1);
						tableName = value;

					} else {
						if (tableName == null) {
							int tsearch = 1;
							while (meta.getTableName(tsearch) == null) {
								tsearch++;
								if (meta.getTableName(tsearch) == null) {
									break;
								}
							}
							tableName = meta.getTableName(tsearch);
						}
					}

					// This repeats the check on the already decoded name. For example
					// "_NAME_dot_customer" is now "NAME", which no longer starts with "_". So the
					// else branch runs, and it keeps "customer" because tableName is no longer
					// null.
					if (columnName.startsWith("_") && columnName.contains("_dot_")) {

						String[] keyvalue = columnName.split("_dot_", 2);
						String value = keyvalue[1].trim();

						tableName = value;

					} else {
						if (tableName == null) {
							int tsearch = 1;
							while (meta.getTableName(tsearch) == null) {
								tsearch++;
								if (meta.getTableName(tsearch) == null) {
									break;
								}
							}
							tableName = meta.getTableName(tsearch);
						}
					}

					// Columns of one table collect in one map. A null tableName left by a failed
					// search is itself a HashMap key, so such columns are grouped under null.
					attributes = (Map<String, Object>) tables.get(tableName);
					if (attributes == null) {
						attributes = new HashMap<String, Object>();
					}
					attributes.put(columnName, o.toString());

					tables.put(tableName, attributes); // updated maps
				}
			}

			// OrganisesFind receives this row's tables and the running data and returns the
			// running data for the next row.
			data = OrganiseJoinData.INSTANCE.OrganisesFind(tables, data, joinexpressions);
		}

		return (data);
	} // end populatedata

	// --------------------------------------------------------------------------------------------------------
	public static Map popDdsData(ResultSet rs, TableExpressions[][] joinexpressions, String targeturl, String targetdbusername,
			String targetdbpassword, String targettable, Cluster cluster, String[] targetkeys, int BulkLoaderthreads,
			int rowtoprocess, Map setdatasourcesMap, Map setaliasesMap, Map setkeyvaluepairsMap, Map setcolumnmappingMap,
			String mode, int selectSQLcount) throws InterruptedException, Exception {
		ResultSetMetaData meta = rs.getMetaData();
		int colmax = meta.getColumnCount();
		int i;
		Object o = null;

		Map<String, Object> attributes = null;
		String columnName = null;
		String tableName = null;
		Map<String, Map> tables = new HashMap<String, Map>();

		Map data = new HashMap();

		// Counts rows in the current unflushed batch and returns to 0 after each flush.
		int x = 0;

		while (rs.next()) {
			x++;
			// each row starts from empty table maps, so a NULL column carries no earlier value
			tables.clear();

			for (i = 1; i < colmax + 1; ++i) {
				o = rs.getObject(i);

				if (o != null) {
					columnName = meta.getColumnLabel(i);
					tableName = meta.getTableName(i);

					// labels of the form column_DOT_table_ carry their own table name
					if (columnName.endsWith("_") && columnName.contains("_DOT_")) {

						// For example "NAME_DOT_customer_" splits into "NAME" and "customer_".
						// Dropping the trailing underscore gives table "customer". The match is
						// case-sensitive here, unlike popKafkaData and popHttpData.
						String[] keyvalue = columnName.split("_DOT_", 2);
						String name = keyvalue[0].trim();
						String value = keyvalue[1].trim();

						columnName = name;
						tableName = value.substring(0, value.length() - 1);

					}

					// Runs after label decoding as well, but only changes anything when neither
					// the label nor the driver gave a table name. It uses the same column 1 or 2
					// search as populateData.
					if (tableName == null) {
						int tsearch = 1;
						while (meta.getTableName(tsearch) == null) {
							tsearch++;
							if (meta.getTableName(tsearch) == null) {
								break;
							}
						}
						tableName = meta.getTableName(tsearch);
					}

					attributes = (Map<String, Object>) tables.get(tableName);
					if (attributes == null) {
						attributes = new HashMap<String, Object>();
					}

					// The lookup uses the upper-cased bare column name, after the _DOT_ split.
					// Mapping keys must therefore be upper case: "name" looks up "NAME". A miss
					// keeps the original label.
					if (setcolumnmappingMap != null) {
						String tempcolumnName = (String) setcolumnmappingMap.get(columnName.toUpperCase());

						if (tempcolumnName != null) {
							columnName = tempcolumnName;
						}
					}

					attributes.put(columnName, o.toString());

					tables.put(tableName, attributes); // updated maps
				}
			}

			data = OrganiseJoinData.INSTANCE.OrganisesFind(tables, data, joinexpressions);

			// flush a full batch to the loader
			if (x == rowtoprocess) {

				// x reaches rowtoprocess only when that value is at least 1. The loader call
				// passes false for these mid-stream batches, and true in the single call after the
				// loop.
				DdsBulkLoader.processDDS(data, targeturl, targetdbusername, targetdbpassword, targettable, cluster,
						targetkeys, BulkLoaderthreads, setdatasourcesMap, setaliasesMap, setkeyvaluepairsMap, mode,
						false);

				x = 0;
				// Clears the map that OrganisesFind returned, so the next batch starts from empty
				// data.
				data.clear();
			}

			int getRowCount = rs.getRow();
			// With a count of 250, row 100 gives 40.0 and row 250 gives 100.0. A count of 0 gives
			// Infinity, and a count of -1 gives a negative value. Neither equals 100, so the loop
			// then ends only when rs.next() returns false.
			float getCompletionRatefloat = ((float) getRowCount / selectSQLcount) * 100;
			// Width 2 with two decimals, for example 40.0 gives "40.00".
			String getCompletionRate = String.format("%2.02f", getCompletionRatefloat);

			theLogger.debug("popDdsData selectSQLcount(" + selectSQLcount + ")" + " " + "");
			theLogger.debug("popDdsData rs rownum :" + getRowCount);
			theLogger.debug("popDdsData completion Percentage :" + getCompletionRate);

			// Stops at the counted row even if the cursor has more rows, for example rows added
			// after the count query.
			if (getCompletionRatefloat == 100) {
				break;
			}

		}

		// This call always runs. Its data is empty when the result was empty or the row total was
		// an exact multiple of rowtoprocess.
		DdsBulkLoader.processDDS(data, targeturl, targetdbusername, targetdbpassword, targettable, cluster, targetkeys,
				BulkLoaderthreads, setdatasourcesMap, setaliasesMap, setkeyvaluepairsMap, mode, true);

		return (data);
	} // end popDdsData

	// --------------------------------------------------------------------------------------------------------
	public static Map popKafkaData(ResultSet rs, TableExpressions[][] joinexpressions, String targeturl,
			String targetdbusername, String targetdbpassword, String targettopic, String[] targetkeys,
			int BulkLoaderthreads, int rowtoprocess, Map setdatasourcesMap, Map setaliasesMap, Map setkeyvaluepairsMap,
			Map setcolumnmappingMap, String mode, int selectSQLcount, int sourcereadintervalinimillisecs)
			throws InterruptedException, Exception {
		ResultSetMetaData meta = rs.getMetaData();
		int colmax = meta.getColumnCount();
		int i;
		Object o = null;

		Map<String, Object> attributes = null;
		String columnName = null;
		String tableName = null;
		Map<String, Map> tables = new HashMap<String, Map>();

		Map data = new HashMap();

		int x = 0;

		while (rs.next()) {
			// The sleep comes before each row, the first included. For example 200 ms over 1000
			// rows adds at least 200 seconds.
			if (sourcereadintervalinimillisecs > 0) {
				Thread.sleep(sourcereadintervalinimillisecs);
			}
			x++;
			// each row starts from empty table maps, so a NULL column carries no earlier value
			tables.clear();

			for (i = 1; i < colmax + 1; ++i) {
				o = rs.getObject(i);

				if (o != null) {
					columnName = meta.getColumnLabel(i);
					tableName = meta.getTableName(i);

					// Matches _DOT_ in any case. For example "name_dot_Orders_" gives column
					// "name" and, once the trailing "_" is dropped, table "Orders".
					if (columnName.endsWith("_") && columnName.toUpperCase().contains("_DOT_")) {

						String[] keyvalue = columnName.split("(?i)_dot_", 2);
						String name = keyvalue[0].trim();
						String value = keyvalue[1].trim();

						columnName = name;
						tableName = value.substring(0, value.length() - 1);

					}

					if (tableName == null) {
						int tsearch = 1;
						while (meta.getTableName(tsearch) == null) {
							tsearch++;
							if (meta.getTableName(tsearch) == null) {
								break;
							}
						}
						tableName = meta.getTableName(tsearch);
					}

					attributes = (Map<String, Object>) tables.get(tableName);
					if (attributes == null) {
						attributes = new HashMap<String, Object>();
					}

					if (setcolumnmappingMap != null) {
						String tempcolumnName = (String) setcolumnmappingMap.get(columnName.toUpperCase());

						if (tempcolumnName != null) {
							columnName = tempcolumnName;
						}
					}

					attributes.put(columnName, o.toString());

					tables.put(tableName, attributes); // updated maps
				}
			}

			data = OrganiseJoinData.INSTANCE.OrganisesFind(tables, data, joinexpressions);

			if (x == rowtoprocess) {
				// The final argument is false for full batches; the call after the loop passes
				// true with whatever rows remain.
				KafkaBulkLoader.processKafka(data, targeturl, targetdbusername, targetdbpassword, targettopic, targetkeys,
						BulkLoaderthreads, setdatasourcesMap, setaliasesMap, setkeyvaluepairsMap, mode, false);

				x = 0;
				data.clear();
			}

			int getRowCount = rs.getRow();
			// Same percentage and stop rule as popDdsData, including the cases of a count of 0 or
			// -1.
			float getCompletionRatefloat = ((float) getRowCount / selectSQLcount) * 100;
			String getCompletionRate = String.format("%2.02f", getCompletionRatefloat);
			theLogger.debug("popKafkaData completion Percentage :" + getCompletionRate);

			if (getCompletionRatefloat == 100) {
				break;
			}

		}

		// Runs even when data is empty, as in popDdsData.
		KafkaBulkLoader.processKafka(data, targeturl, targetdbusername, targetdbpassword, targettopic, targetkeys,
				BulkLoaderthreads, setdatasourcesMap, setaliasesMap, setkeyvaluepairsMap, mode, true);

		return (data);
	} // end popKafkaData

	// --------------------------------------------------------------------------------------------------------
	public static Map popHttpData(ResultSet rs, TableExpressions[][] joinexpressions, String targeturl, String targetdbusername,
			String targetdbpassword, String targethttpmethod, String targetdataformat, String targetrootelement,
			String[] targetkeys, int BulkLoaderthreads, int rowtoprocess, Map setdatasourcesMap, Map setaliasesMap,
			Map setkeyvaluepairsMap, Map setcolumnmappingMap, String mode, int selectSQLcount,
			OutputStream restresponsefilelocFileStream, CountingOutputStream restresponsefilelocFileCountStream,
			String restresponsefileformat, int sourcereadintervalinimillisecs, int startingNestingLevel)
			throws InterruptedException, Exception {
		ResultSetMetaData meta = rs.getMetaData();
		int colmax = meta.getColumnCount();
		int i;
		Object o = null;

		Map<String, Object> attributes = null;
		String columnName = null;
		String tableName = null;
		Map<String, Map> tables = new HashMap<String, Map>();

		Map data = new HashMap();
		// The starting value is replaced on every row before it is used.
		int getRowCount = rs.getRow();

		int x = 0;

		while (rs.next()) {
			if (sourcereadintervalinimillisecs > 0) {
				Thread.sleep(sourcereadintervalinimillisecs);
			}
			x++;
			// each row starts from empty table maps, so a NULL column carries no earlier value
			tables.clear();

			for (i = 1; i < colmax + 1; ++i) {
				o = rs.getObject(i);

				if (o != null) {
					columnName = meta.getColumnLabel(i);
					tableName = meta.getTableName(i);

					// Same case-insensitive label decoding as popKafkaData.
					if (columnName.endsWith("_") && columnName.toUpperCase().contains("_DOT_")) {

						String[] keyvalue = columnName.split("(?i)_dot_", 2);
						String name = keyvalue[0].trim();
						String value = keyvalue[1].trim();

						columnName = name;
						tableName = value.substring(0, value.length() - 1);

					}

					if (tableName == null) {
						int tsearch = 1;
						while (meta.getTableName(tsearch) == null) {
							tsearch++;
							if (meta.getTableName(tsearch) == null) {
								break;
							}
						}
						tableName = meta.getTableName(tsearch);
					}

					attributes = (Map<String, Object>) tables.get(tableName);
					if (attributes == null) {
						attributes = new HashMap<String, Object>();
					}

					// The upper-cased lookup key and the mapped name are both logged, which shows
					// why a column was or was not renamed.
					if (setcolumnmappingMap != null) {
						theLogger.debug("columnName.toUpperCase()(" + columnName.toUpperCase() + ")" + " " + "");
						String tempcolumnName = (String) setcolumnmappingMap.get(columnName.toUpperCase());
						theLogger.debug("tempcolumnName(" + tempcolumnName + ")" + " " + "");

						if (tempcolumnName != null) {
							columnName = tempcolumnName;
						}
					}

					attributes.put(columnName, o.toString());

					tables.put(tableName, attributes); // updated maps
				}
			}

			data = OrganiseJoinData.INSTANCE.OrganisesFind(tables, data, joinexpressions);

			if (x == rowtoprocess) {
				// Along with the target settings, this passes the counting stream, the response
				// file format and the starting nesting level computed in populateHttp.
				HttpBulkLoader.processHttp(data, targeturl, targetdbusername, targetdbpassword, targethttpmethod,
						targetdataformat, targetrootelement, targetkeys, BulkLoaderthreads, setdatasourcesMap,
						setaliasesMap, setkeyvaluepairsMap, restresponsefilelocFileCountStream, restresponsefileformat, startingNestingLevel, mode, false);

				x = 0;
				data.clear();
			}

			getRowCount = rs.getRow();
			float getCompletionRatefloat = ((float) getRowCount / selectSQLcount) * 100;
			String getCompletionRate = String.format("%2.02f", getCompletionRatefloat);
			theLogger.debug("popHttpData completion Percentage :" + getCompletionRate);

			if (getCompletionRatefloat == 100) {
				break;
			}

		}

		// The final call passes true and runs even with empty data.
		HttpBulkLoader.processHttp(data, targeturl, targetdbusername, targetdbpassword, targethttpmethod,
				targetdataformat, targetrootelement, targetkeys, BulkLoaderthreads, setdatasourcesMap, setaliasesMap,
				setkeyvaluepairsMap, restresponsefilelocFileCountStream, restresponsefileformat, startingNestingLevel, mode, true);

		return (data);
	} // end popHttpData

	// --------------------------------------------------------------------------------------------------------
	public static Map populateDataDo(ResultSet rs, TableExpressions[][] joinexpressions) throws SQLException, IOException {

		ResultSetMetaData meta = rs.getMetaData();
		int colmax = meta.getColumnCount();
		int i;
		Object o = null;

		Map<String, Object> attributes = null;
		String columnName = null;
		String tableName = null;
		Map<String, Map> tables = new HashMap();
		Map data = new HashMap();

		// the cursor is already on a row when this is called
		do {
			// each row starts from empty table maps, so a NULL column carries no earlier value
			tables.clear();

			// Each pass reads the current row, then rs.next() in the loop condition advances. The
			// loop ends after the last row.
			for (i = 1; i < colmax + 1; ++i) {
				o = rs.getObject(i);

				if (o != null) {
					columnName = meta.getColumnLabel(i);
					tableName = meta.getTableName(i);

					// Decodes "_column_dot_table" labels the same way as populateData.
					if (columnName.startsWith("_") && columnName.contains("_dot_")) {

						String[] keyvalue = columnName.split("_dot_", 2);
						String name = keyvalue[0].trim();
						String value = keyvalue[1].trim();

						theLogger.debug("populateData name(" + name + ")" + " ");

						tableName = value;
						columnName = name.substring(1);

					} else {
						if (tableName == null) {
							// Starts at column 1 and has no stop, unlike the other table-name
							// searches.
							int tsearch = 1;
							while (meta.getTableName(tsearch) == null) {
								tsearch++;
							}
							tableName = meta.getTableName(tsearch);
						}
					}

					theLogger.debug("columnName(" + columnName + ")" + " ");
					theLogger.debug("tableName(" + tableName + ")" + " ");

					attributes = (Map<String, Object>) tables.get(tableName);
					if (attributes == null) {
						attributes = new HashMap<String, Object>();
					}
					attributes.put(columnName, o.toString());

					tables.put(tableName, attributes); // updated maps

				}

			}
			// Folds each row into data; the map returned after the last row is the whole result.
			data = OrganiseJoinData.INSTANCE.OrganisesFind(tables, data, joinexpressions);

		} while (rs.next());

		// The cursor has passed the last row, so a caller's following rs.next() returns false.
		return (data);
	} // end populateDataDo

	// --------------------------------------------------------------------------------------------------------
	public static Map populateMap(ResultSet rs, TableExpressions[][] joinexpressions) throws SQLException, IOException {

		ResultSetMetaData meta = rs.getMetaData();
		int colmax = meta.getColumnCount();
		int i;
		Object o = null;

		Map<String, Object> attributes = null;
		String columnName = null;
		String tableName = null;
		Map<String, Map> tables = new HashMap();

		Map data = new HashMap();

		// Reads only the row the cursor is on and never moves the cursor, so the caller must have
		// positioned it first.
		for (i = 1; i < colmax + 1; ++i) {
			o = rs.getObject(i);

			if (o != null) {
				columnName = meta.getColumnLabel(i);
				tableName = meta.getTableName(i);

				theLogger.debug("columnName(" + columnName + ")" + " ");

				if (columnName.startsWith("_") && columnName.contains("_dot_")) {

					String[] keyvalue = columnName.split("_dot_", 2);
					String name = keyvalue[0].trim();
					String value = keyvalue[1].trim();

					theLogger.debug("populateMap name(" + name + ")" + " ");

					columnName = name.substring(1);
					tableName = value;

				} else {
					if (tableName == null) {
						int tsearch = 1;
						while (meta.getTableName(tsearch) == null) {
							tsearch++;
							if (meta.getTableName(tsearch) == null) {
								break;
							}
						}
						tableName = meta.getTableName(tsearch);
					}
				}

				theLogger.debug("columnName2(" + columnName + ")" + " ");
				theLogger.debug("tableName(" + tableName + ")" + " ");

				attributes = (Map<String, Object>) tables.get(tableName);
				if (attributes == null) {
					attributes = new HashMap<String, Object>();
				}
				attributes.put(columnName, o.toString());

				tables.put(tableName, attributes); // updated maps
			}
		}

		// A single OrganisesFind call starting from empty data, so the result holds just this one
		// row.
		data = OrganiseJoinData.INSTANCE.OrganisesFind(tables, data, joinexpressions);

		return (data);
	} // end populateMap

	// --------------------------------------------------------------------------------------------------------
	public synchronized Map query(String sql, List expressions) throws SQLException, IOException {
		PreparedStatement st = null;
		ResultSet rs = null;

		st = conn.prepareStatement(sql);

		rs = st.executeQuery();

		Map data = populateData(rs, expressions);
		st.close();
		return (data);
	} // end query

	// --------------------------------------------------------------------------------------------------------
	public static Map populateData(ResultSet rs, List expressions) throws SQLException, IOException {
		ResultSetMetaData meta = rs.getMetaData();
		int colmax = meta.getColumnCount();
		int i;
		Object o = null;

		// Sized once from the list. toArray fills this array in place while the list size still
		// fits.
		String[] expressionsArray = new String[expressions.size()];
		Map<String, Object> attributes = null;
		String columnName = null;
		Map<String, Object> maindata = new HashMap();

		while (rs.next()) {
			attributes = new HashMap<String, Object>();

			for (i = 1; i < colmax + 1; ++i) {
				o = rs.getObject(i);
				columnName = meta.getColumnLabel(i);

				if (o != null) {
					// Keys are column labels alone, with no table grouping.
					attributes.put(columnName, o.toString());
				}
			}
			// Unlike the two-expression populateData, handledatamvel here receives the running map
			// first, then the row, then the expression array.
			expressions.toArray(expressionsArray);
			theLogger.debug("expressionsArray(" + expressionsArray + ")");
			theLogger.debug("expressions(" + expressions + ")");

			// The expression array is applied to each row's map and folded into maindata.
			maindata = OrganiseGroupData.handledatamvel(maindata, attributes, expressionsArray);
		}

		return (maindata);
	} // end populateData

	// -------------------------------------------------------------------------------------------------------

	public static void main(String[] args) {

		Dbservice db = null;

		// Get db connection
		try {
			// Uses the one-argument constructor, which builds a JDBC URL from host, port and
			// database.
			db = new Dbservice("localhost:3306/test");
		} // end try
		catch (Exception ex1) {
			ex1.printStackTrace();
			return; // can't continue without a database connection
		} // end catch

		// Do a query
		try {

			String sql = "select * from customer";

			// These strings are passed unchanged through query and populateData to handledatamvel.
			String expression1 = "return NAME;";
			String expression2 = "return STATE;";

			List inputlist = new ArrayList();
			inputlist.add(expression1);
			inputlist.add(expression2);

			// The returned map is discarded, so the run's only output is debug logging.
			db.query(sql, inputlist);

		} // end try
		catch (SQLException ex2) {
			ex2.printStackTrace();
		} // end catch
		catch (IOException e) {
			e.printStackTrace();
		}

	} // end main

} // end class Dbservice

// -----------------------------------------------------------------------------------------------------------
