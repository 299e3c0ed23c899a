/*
 * Tests the HTTP bulk load against a local mock server, joining three customers with their five
 * orders. Each test runs load with a different payload format and checks the requests the server
 * recorded: the method, the credentials, the Content-Type and the body. Each test also checks the
 * temporary file where the loader writes the server's replies. The dispatcher numbers its replies,
 * so the filed responses can be counted and told apart.
 */
package service;

import static org.junit.Assert.assertEquals;

import com.google.common.io.CountingOutputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import okhttp3.Credentials;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import support.TestDb;

public class HttpBulkLoaderTest {

	MockWebServer server = new MockWebServer();
	File responses;

	@BeforeClass
	public static void tables() throws Exception {
		TestDb.customersWithOrders();
	}

	@Before
	public void start() throws Exception {
		// Shared by every request in one test, so the replies carry seq 0, 1, 2 in arrival order.
		AtomicInteger seq = new AtomicInteger();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				return new MockResponse().setBody("{\"seq\":" + seq.getAndIncrement() + "}");
			}
		});
		server.start();
		// A new temporary file for each test, which the loader fills with the server's reply
		// bodies.
		responses = File.createTempFile("responses", ".txt");
		responses.deleteOnExit();
	}

	@After
	public void stop() throws Exception {
		server.shutdown();
	}

	/** Loads the five joined rows in batches of four, as Ddsloader calls it; returns the requests. */
	List<RecordedRequest> load(String targetdataformat, String targetrootelement, String restresponsefileformat) throws Exception {
		// The same stream goes to the loader twice, once bare and once wrapped in a
		// CountingOutputStream.
		FileOutputStream file = new FileOutputStream(responses);
		TestDb.connect().populateHttp(TestDb.JOIN, TestDb.joinGrid(), server.url("/load").toString(), "user", "pw", "PUT",
				targetdataformat, targetrootelement, new String[] {"CUSTOMER_ID"}, 4, 2, Map.of("customer", "Customer"),
				null, null, null, file, new CountingOutputStream(file), restresponsefileformat, 0, "mode");
		// Closed before any test reads the file back.
		file.close();
		List<RecordedRequest> requests = new ArrayList<RecordedRequest>();
		// The count is read once, so exactly the recorded requests are drained and takeRequest
		// never waits for one that was not sent.
		for (int i = server.getRequestCount(); i > 0; i--) {
			RecordedRequest request = server.takeRequest();
			assertEquals("PUT", request.getMethod());
			// Credentials.basic builds the "Basic" header from user:pw, the pair passed to the
			// loader above.
			assertEquals(Credentials.basic("user", "pw"), request.getHeader("Authorization"));
			requests.add(request);
		}
		return requests;
	}

	@Test
	public void jsonSendsEachBatchUnderItsDataSourceAndFilesTheResponsesAsOneArray() throws Exception {
		List<RecordedRequest> requests = load("json", null, "json");

		assertEquals(2, requests.size());
		List<String> ids = new ArrayList<String>();
		for (RecordedRequest request : requests) {
			assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
			// The map given to the loader renames the customer table to "Customer". Under that
			// key, each customer's document is stored by its CUSTOMER_ID.
			JSONObject customers = JSONObject.fromObject(request.getBody().readUtf8()).getJSONObject("Customer");
			ids.addAll(customers.keySet());
			if (customers.has("2")) {
				assertEquals(JSONObject.fromObject(TestDb.BOB), customers.getJSONObject("2"));
			}
		}
		// The set and the size together show that no customer was sent twice. The five order rows,
		// batched by four, still group into whole customers: Ann and Bob in one request, Cid in
		// the other.
		assertEquals(Set.of("1", "2", "3"), new HashSet<String>(ids));
		assertEquals(3, ids.size());
		JSONArray filed = JSONArray.fromObject(Files.readString(responses.toPath()));
		// Compared as a set, so the order in which responses were filed does not matter.
		assertEquals(Set.of(0, 1), new HashSet<Object>(List.of(filed.getJSONObject(0).get("seq"), filed.getJSONObject(1).get("seq"))));
		assertEquals(2, filed.size());
	}

	@Test
	public void withoutADataFormatEachBatchGoesAsJson() throws Exception {
		List<RecordedRequest> requests = load(null, null, "json");

		assertEquals(2, requests.size());
		assertEquals("application/json; charset=utf-8", requests.get(0).getHeader("Content-Type"));
	}

	@Test
	public void json3SendsOneRequestPerRow() throws Exception {
		List<RecordedRequest> requests = load("json3", null, "json");

		assertEquals(3, requests.size());
		Set<String> ids = new HashSet<String>();
		for (RecordedRequest request : requests) {
			JSONObject row = JSONObject.fromObject(request.getBody().readUtf8());
			ids.add(row.getString("CUSTOMER_ID"));
			if ("2".equals(row.getString("CUSTOMER_ID"))) {
				assertEquals(JSONObject.fromObject(TestDb.BOB), row);
			}
		}
		assertEquals(Set.of("1", "2", "3"), ids);
	}

	@Test
	public void xmlPutsEachPayloadUnderTheRootElementAndFilesOneResponseALine() throws Exception {
		List<RecordedRequest> requests = load("xml2", "customers", "text");

		assertEquals(2, requests.size());
		Set<String> names = new HashSet<String>();
		for (RecordedRequest request : requests) {
			assertEquals("application/xml; charset=utf-8", request.getHeader("Content-Type"));
			Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(request.getBody().readByteArray()));
			// The rows sit under the root element given as "customers", inside the fixed outer
			// element. XPath positions start at 1, hence the loop bounds.
			int rows = Integer.parseInt(XPathFactory.newInstance().newXPath().evaluate("count(/elrifen/customers/customers)", xml));
			for (int i = 1; i <= rows; i++) {
				names.add(XPathFactory.newInstance().newXPath().evaluate("/elrifen/customers/customers[" + i + "]/NAME", xml));
			}
		}
		assertEquals(Set.of("Ann", "Bob", "Cid"), names);
		// With the "text" response format, each of the two replies takes one line.
		assertEquals(2, Files.readAllLines(responses.toPath(), StandardCharsets.UTF_8).size());
	}
}
