/*
 * Loads the joined customer rows into a Cassandra instance embedded in the test JVM through the
 * dbservice entry points, then reads them back. start clears old storage, boots Cassandra,
 * connects as the application does and creates the loader keyspace. Each test creates its own
 * table, so no test sees another's rows.
 */
package service;

import static org.junit.Assert.assertEquals;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.cassandra.io.util.File;
import org.apache.cassandra.io.util.FileUtils;
import org.apache.cassandra.service.EmbeddedCassandraService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import support.TestDb;

/**
 * A real Cassandra, started inside the test JVM (surefire's argLine, src/test/resources/cassandra.yaml).
 */
public class DdsBulkLoaderTest {

	static Cluster cluster;
	static Session session;

	@BeforeClass
	public static void start() throws Exception {
		TestDb.customersWithOrders();
		File storage = new File(System.getProperty("cassandra.storagedir"));
		// Old storage is deleted, so the keyspace can be created again on the next run.
		if (storage.exists()) {
			FileUtils.deleteRecursive(storage);
		}
		new EmbeddedCassandraService().start();
		// as Ddsloader builds it
		cluster = Cluster.builder().withCredentials("cassandra", "cassandra").addContactPoints("127.0.0.1").build();
		session = cluster.connect();
		session.execute("CREATE KEYSPACE loader WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}");
	}

	@AfterClass
	public static void stop() {
		cluster.close();
	}

	/** Each row of the table: key to document. */
	static Map<String, JSONObject> documents(String table, String column) {
		Map<String, JSONObject> documents = new HashMap<String, JSONObject>();
		// Unquoted CQL names are case-insensitive and stored in lower case, so CUSTOMER_ID and
		// Customer are read back as customer_id and customer.
		for (Row row : session.execute("SELECT customer_id, " + column + " FROM loader." + table)) {
			documents.put(row.getString("customer_id"), JSONObject.fromObject(row.getString(column)));
		}
		return documents;
	}

	@Test
	public void populateDDSLoadsEveryRowWithItsKeyAndDocumentInBatches() throws Exception {
		session.execute("CREATE TABLE loader.customers (CUSTOMER_ID text PRIMARY KEY, Customer text)");

		// The data-source map sends the customer documents to the Customer column; the cluster
		// passed in stays open, since the loader closes only a cluster it built itself.
		TestDb.connect().populateDDS(TestDb.JOIN, TestDb.joinGrid(), "127.0.0.1", "cassandra", "cassandra", "loader.customers",
				cluster, new String[] {"CUSTOMER_ID"}, 2, 2, Map.of("customer", "Customer"), null, null, null, "mode");

		Map<String, JSONObject> documents = documents("customers", "customer");
		// Three joined customers give three rows, each keyed by CUSTOMER_ID.
		assertEquals(3, documents.size());
		assertEquals(JSONObject.fromObject(TestDb.BOB), documents.get("2"));
		assertEquals("Cid", documents.get("3").getString("NAME"));
	}

	@Test
	public void processDDSWithoutAClusterBuildsOneFromTheTargetUrl() throws Exception {
		session.execute("CREATE TABLE loader.customers4 (CUSTOMER_ID text PRIMARY KEY, customer text)");

		// With a null cluster the loader builds and closes its own; with no data-source map the
		// column is the table name, customer.
		TestDb.connect().processDDS(TestDb.JOIN, TestDb.joinGrid(), "127.0.0.1", "cassandra", "cassandra", "loader.customers4",
				null, new String[] {"CUSTOMER_ID"}, 5, 3, null, null, null, null);

		Map<String, JSONObject> documents = documents("customers4", "customer");
		assertEquals(3, documents.size());
		assertEquals(JSONObject.fromObject(TestDb.BOB), documents.get("2"));
	}
}
