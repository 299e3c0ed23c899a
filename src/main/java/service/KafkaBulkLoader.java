package service;

import java.util.Map;

/**
 * Sends batches of joined rows to a Kafka topic.
 */
public class KafkaBulkLoader {

	public static void processKafka(Map data, String targeturl, String targetdbusername, String targetdbpassword,
			String targettopic, String[] targetkeys, int BulkLoaderthreads, Map setdatasourcesMap, Map setaliasesMap,
			Map setkeyvaluepairsMap, String mode, boolean islast) throws Exception {
	}
}
