package service;

import com.datastax.driver.core.Cluster;

import java.util.Map;

/**
 * Loads batches of joined rows into a Cassandra table.
 */
public class DdsBulkLoader {

	public static void processDDS(Map data, String targeturl, String targetdbusername, String targetdbpassword,
			String targettable, Cluster cluster, String[] targetkeys, int BulkLoaderthreads, Map setdatasourcesMap,
			Map setaliasesMap, Map setkeyvaluepairsMap, String mode, boolean islast) throws Exception {
	}
}
