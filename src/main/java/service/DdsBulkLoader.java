/*
 * Writes each row of a batch map (top-level table to id to row) into a Cassandra table, using one
 * prepared INSERT per data-source column and sending every bound statement on a fixed thread pool.
 * The static session, pool, statement cache and list of pending sends are shared across calls. The
 * first call opens them and later calls reuse them. The call with islast true waits for every send
 * and then tears everything down, so the next load starts fresh.
 */
package service;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.Session;

import gardeNix.join.GenJsonJoin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

/**
 * Loads batches of joined rows into a Cassandra table: each row's key values and its JSON document,
 * in the column named after its data source. The session and the sending threads live from the
 * first call of a load to its last.
 */
public class DdsBulkLoader {

	private static Logger theLogger = Logger.getLogger(DdsBulkLoader.class.getName());

	/** Built here when the caller gives no cluster, and then closed here too. */
	static Cluster owncluster;
	/**
	 * Non-null while a load is under way; the last call sets it back to null so the next load
	 * reconnects.
	 */
	static Session session;
	static ExecutorService pool;
	/**
	 * Keyed by data-source name, so each column's statement is prepared only once per load.
	 */
	static Map<String, PreparedStatement> inserts = new HashMap<String, PreparedStatement>();
	/**
	 * Holds every send since the load began; only the islast call waits on them.
	 */
	static List<Future> sends = new ArrayList<Future>();

	// --------------------------------------------------------------------------------------------------------
	public static void processDDS(Map data, String targeturl, String targetdbusername, String targetdbpassword,
			String targettable, Cluster cluster, String[] targetkeys, int BulkLoaderthreads, Map setdatasourcesMap,
			Map setaliasesMap, Map setkeyvaluepairsMap, String mode, boolean islast) throws Exception {
		if (session == null) {
			// A cluster built here is kept in owncluster and closed at the end; a cluster passed
			// in is left open for its caller.
			if (cluster == null) {
				owncluster = Cluster.builder()
						.withCredentials(targetdbusername, targetdbpassword)
						.addContactPoints(targeturl)
						.build();
				cluster = owncluster;
			}
			session = cluster.connect();
			// The thread count of the first call sizes the pool for the whole load.
			pool = Executors.newFixedThreadPool(BulkLoaderthreads);
		}

		for (Object table : data.keySet()) {
			String datasource = BulkLoaderCommon.datasourceName(setdatasourcesMap, table);
			PreparedStatement insert = inserts.get(datasource);
			if (insert == null) {
				// For targetkeys {CUSTOMER_ID} and data source Customer this gives "CUSTOMER_ID,
				// Customer" and "?, ?"; the document column always comes last.
				String columns = String.join(", ", targetkeys) + ", " + datasource;
				String marks = String.join(", ", Collections.nCopies(targetkeys.length + 1, "?"));
				insert = session.prepare("INSERT INTO " + targettable + " (" + columns + ") VALUES (" + marks + ")");
				inserts.put(datasource, insert);
			}
			for (Object row : ((Map) data.get(table)).values()) {
				// copyOf widens the String[] of key values to Object[] and adds one empty slot at
				// the end for the JSON document, matching the column order.
				Object[] values = Arrays.copyOf(BulkLoaderCommon.keyValues((Map) row, targetkeys), targetkeys.length + 1, Object[].class);
				values[targetkeys.length] = GenJsonJoin.INSTANCE.executeJSON((Map) row, setaliasesMap, setkeyvaluepairsMap).toString();
				BoundStatement bound = insert.bind(values);
				theLogger.debug("processDDS " + datasource + " row(" + values[0] + ")");
				// Rows are written in parallel, so their order is not fixed; any failure stays in
				// the Future until waitFor.
				sends.add(pool.submit(() -> session.execute(bound)));
			}
		}

		if (islast) {
			try {
				// waitFor rethrows the first failed send, but the finally block still closes the
				// pool, session and own cluster.
				BulkLoaderCommon.waitFor(sends);
			} finally {
				sends.clear();
				inserts.clear();
				pool.shutdown();
				session.close();
				session = null;
				if (owncluster != null) {
					owncluster.close();
					owncluster = null;
				}
			}
		}
	}
}
