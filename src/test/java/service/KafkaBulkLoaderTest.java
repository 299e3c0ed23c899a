/*
 * Starts an embedded Kafka broker once for the class and loads the joined customers onto a topic.
 * It then reads the topic back with a plain consumer and checks what arrived. The test checks that
 * each customer arrives exactly once, keyed by its ID and name. It also checks that the orders are
 * nested in each message and the renamed column shows up.
 */
package service;

import static org.junit.Assert.assertEquals;

import io.github.embeddedkafka.EmbeddedK;
import io.github.embeddedkafka.EmbeddedKafka;
import io.github.embeddedkafka.EmbeddedKafkaConfig;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.json.JSONObject;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import support.TestDb;

/**
 * A real Kafka broker, started inside the test JVM.
 */
public class KafkaBulkLoaderTest {

	static String bootstrap;

	@BeforeClass
	public static void start() throws Exception {
		TestDb.customersWithOrders();
		// EmbeddedKafkaConfig takes Scala immutable maps, so the Java map is converted.
		scala.collection.immutable.Map<String, String> none = scala.collection.immutable.Map$.MODULE$.empty();
		scala.collection.immutable.Map<String, String> broker = scala.collection.immutable.Map$.MODULE$.from(
				scala.jdk.javaapi.CollectionConverters.asScala(Map.of("group.initial.rebalance.delay.ms", "0")));
		// Port 0 lets the broker and ZooKeeper pick free ports; the started instance reports the
		// real Kafka port.
		EmbeddedK kafka = EmbeddedKafka.start(EmbeddedKafkaConfig.apply(0, 0, broker, none, none));
		bootstrap = "localhost:" + kafka.config().kafkaPort();
	}

	@AfterClass
	public static void stop() {
		EmbeddedKafka.stop();
	}

	@Test
	public void everyRowArrivesOnceWithItsKeyChildRowsAndMappedColumn() throws Exception {
		// The two key columns come out joined by ";", as in "2;Bob". The key uses the column name
		// after NAME is mapped to customerName.
		TestDb.connect().populateKafka(TestDb.JOIN, TestDb.joinGrid(), bootstrap, "", "", "customers",
				new String[] {"CUSTOMER_ID", "customerName"}, 2, 2, Map.of("customer", "Customer"), null, null,
				Map.of("NAME", "customerName"), 0, "mode");

		Properties props = new Properties();
		props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrap);
		props.put(ConsumerConfig.GROUP_ID_CONFIG, "test");
		// Without "earliest", the new group would skip records produced before it subscribed.
		props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
		Map<String, String> received = new HashMap<String, String>();
		int count = 0;
		try (KafkaConsumer<String, String> consumer = new KafkaConsumer<String, String>(props, new StringDeserializer(), new StringDeserializer())) {
			consumer.subscribe(List.of("customers"));
			long deadline = System.currentTimeMillis() + 30000;
			while (count < 3 && System.currentTimeMillis() < deadline) {
				for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
					// A duplicate key would overwrite its entry here, but count still grows, so
					// the count check catches it.
					received.put(record.key(), record.value());
					count++;
				}
			}
			// After three records, one more poll catches any extra ones that would push the count
			// past 3.
			count += consumer.poll(Duration.ofMillis(1000)).count();
		}

		assertEquals(3, count);
		assertEquals(List.of("1;Ann", "2;Bob", "3;Cid"), received.keySet().stream().sorted().toList());
		assertEquals(JSONObject.fromObject("{\"Customer\":" + TestDb.BOB.replace("\"NAME\"", "\"customerName\"") + "}"),
				JSONObject.fromObject(received.get("2;Bob")));
	}
}
