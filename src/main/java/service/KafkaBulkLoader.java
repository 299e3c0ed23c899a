/*
 * Sends each row of a batch map as one Kafka record on the target topic. The record key joins the
 * row's target-key values with ';', and the value is a JSON object with the row's document under
 * its data-source name. The static producer, pool and send list persist across calls. The islast
 * call waits for all sends, then flushes and closes the producer.
 */
package service;

import gardeNix.join.GenJsonJoin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.sf.json.JSONObject;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.log4j.Logger;

/**
 * Sends batches of joined rows to a Kafka topic, one record a row. The producer and the sending
 * threads live from the first call of a load to its last.
 */
public class KafkaBulkLoader {

	private static Logger theLogger = Logger.getLogger(KafkaBulkLoader.class.getName());

	static KafkaProducer<String, String> producer;
	static ExecutorService pool;
	static List<Future> sends = new ArrayList<Future>();

	// --------------------------------------------------------------------------------------------------------
	public static void processKafka(Map data, String targeturl, String targetdbusername, String targetdbpassword,
			String targettopic, String[] targetkeys, int BulkLoaderthreads, Map setdatasourcesMap, Map setaliasesMap,
			Map setkeyvaluepairsMap, String mode, boolean islast) throws Exception {
		// Only the first call of a load creates the producer and pool; its thread count sizes the
		// pool for the whole load.
		if (producer == null) {
			Properties props = new Properties();
			props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, targeturl);
			props.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
			props.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
			producer = new KafkaProducer<String, String>(props);
			pool = Executors.newFixedThreadPool(BulkLoaderthreads);
		}

		for (Object table : data.keySet()) {
			String datasource = BulkLoaderCommon.datasourceName(setdatasourcesMap, table);
			for (Object row : ((Map) data.get(table)).values()) {
				// Key values "1" and "x" give "1;x"; a missing column is joined as "null".
				String key = String.join(";", BulkLoaderCommon.keyValues((Map) row, targetkeys));
				JSONObject value = new JSONObject();
				value.element(datasource, GenJsonJoin.INSTANCE.executeJSON((Map) row, setaliasesMap, setkeyvaluepairsMap));
				ProducerRecord<String, String> record = new ProducerRecord<String, String>(targettopic, key, value.toString());
				theLogger.debug("processKafka key(" + key + ")");
				// Calling get inside the pool thread blocks until the broker answers, so a failed
				// send shows up in its Future.
				sends.add(pool.submit(() -> producer.send(record).get()));
			}
		}

		if (islast) {
			try {
				BulkLoaderCommon.waitFor(sends);
				// Runs only after every send has completed.
				producer.flush();
			} finally {
				sends.clear();
				pool.shutdown();
				producer.close();
				producer = null;
			}
		}
	}
}
