/*
 * Turns each batch of joined rows into one or more request bodies and sends them to an HTTP
 * endpoint on a fixed thread pool, optionally appending every response body to a counting stream.
 * Top-level tables are renamed to their data-source names. cut then splits the map into payloads
 * at startingNestingLevel, and each payload is optionally wrapped in a root element and rendered
 * as XML or JSON. The static client, pool and send list persist across calls. The islast call
 * waits for every send, closes the response file and releases the client.
 */
package service;

import com.google.common.io.CountingOutputStream;

import elriFen.join.GenXmlJoin;

import gardeNix.join.GenJsonJoin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.log4j.Logger;

/**
 * Sends batches of joined rows to an HTTP endpoint. The client and the sending threads live from
 * the first call of a load to its last.
 */
public class HttpBulkLoader {

	private static Logger theLogger = Logger.getLogger(HttpBulkLoader.class.getName());

	/**
	 * Non-null while a load is under way; reset to null by the last call.
	 */
	static OkHttpClient client;
	static ExecutorService pool;
	static List<Future> sends = new ArrayList<Future>();

	// --------------------------------------------------------------------------------------------------------
	public static void processHttp(Map data, String targeturl, String targetdbusername, String targetdbpassword,
			String targethttpmethod, String targetdataformat, String targetrootelement, String[] targetkeys,
			int BulkLoaderthreads, Map setdatasourcesMap, Map setaliasesMap, Map setkeyvaluepairsMap,
			CountingOutputStream restresponsefileCountStream, String restresponsefileformat, int startingNestingLevel,
			String mode, boolean islast) throws Exception {
		if (client == null) {
			client = new OkHttpClient();
			// The thread count of the first call sizes the pool for the whole load.
			pool = Executors.newFixedThreadPool(BulkLoaderthreads);
		}

		// top-level tables go under their data-source names
		Map batch = new HashMap();
		for (Object table : data.keySet()) {
			batch.put(BulkLoaderCommon.datasourceName(setdatasourcesMap, table), data.get(table));
		}
		List<Map> payloads = new ArrayList<Map>();
		// With batch {Customer: {1: a, 2: b}}, level 1 sends the whole batch, level 2 sends {1: a,
		// 2: b}, and level 3 sends a and b separately.
		cut(batch, startingNestingLevel, payloads);

		// Any format starting with "xml" picks XML; null or anything else picks JSON.
		boolean isxml = targetdataformat != null && targetdataformat.startsWith("xml");
		for (Map payload : payloads) {
			if (targetrootelement != null) {
				Map root = new HashMap();
				root.put(targetrootelement, payload);
				payload = root;
			}
			// The alias maps shape only the JSON body; the XML body is built from the payload
			// alone.
			String body = isxml ? GenXmlJoin.INSTANCE.execute(payload)
					: GenJsonJoin.INSTANCE.executeJSON(payload, setaliasesMap, setkeyvaluepairsMap).toString();
			Request.Builder builder = new Request.Builder().url(targeturl).method(targethttpmethod,
					RequestBody.create(body, MediaType.get(isxml ? "application/xml" : "application/json")));
			// A null or empty username sends no Authorization header.
			if (targetdbusername != null && !targetdbusername.isEmpty()) {
				builder.header("Authorization", Credentials.basic(targetdbusername, targetdbpassword));
			}
			Request request = builder.build();
			// Each body is written to the file whatever the status code; only the code is logged.
			// Returning null makes the lambda a Callable, so IOException may escape into the
			// Future.
			sends.add(pool.submit(() -> {
				try (Response response = client.newCall(request).execute()) {
					String responseBody = response.body().string();
					theLogger.debug("processHttp response code(" + response.code() + ")");
					if (restresponsefileCountStream != null) {
						write(restresponsefileCountStream, restresponsefileformat, responseBody);
					}
				}
				return null;
			}));
		}

		if (islast) {
			try {
				BulkLoaderCommon.waitFor(sends);
				if (restresponsefileCountStream != null) {
					// In json format the closing bracket ends the array; if no body was written,
					// "[" goes first, so the file holds "[]".
					if ("json".equals(restresponsefileformat)) {
						if (restresponsefileCountStream.getCount() == 0) {
							restresponsefileCountStream.write("[".getBytes(StandardCharsets.UTF_8));
						}
						restresponsefileCountStream.write("]".getBytes(StandardCharsets.UTF_8));
					}
					restresponsefileCountStream.flush();
				}
			} finally {
				sends.clear();
				pool.shutdown();
				// Stops OkHttp's own dispatcher threads and drops pooled connections, which would
				// otherwise outlive the load.
				client.dispatcher().executorService().shutdown();
				client.connectionPool().evictAll();
				client = null;
			}
		}
	}

	// --------------------------------------------------------------------------------------------------------
	/**
	 * Level 1 keeps the map whole; each further level sends the map values one level down instead.
	 */
	static void cut(Map map, int level, List<Map> payloads) {
		// Any level of 1 or below keeps the map whole; an empty map adds no payload.
		if (level <= 1) {
			if (!map.isEmpty()) {
				payloads.add(map);
			}
			return;
		}
		// At levels above 1, values that are not maps are dropped.
		for (Object value : map.values()) {
			if (value instanceof Map) {
				cut((Map) value, level - 1, payloads);
			}
		}
	}

	// --------------------------------------------------------------------------------------------------------
	/**
	 * Format json makes the file one JSON array; any other format writes one body a line.
	 */
	static void write(CountingOutputStream stream, String format, String responseBody) throws IOException {
		// Several pool threads share the stream; the count check and the write must happen
		// together, or two bodies could both open with "[".
		synchronized (stream) {
			if ("json".equals(format)) {
				// Bodies A and B are written as "[A" and ",B", so the closing "]" makes "[A,B]".
				stream.write((stream.getCount() == 0 ? "[" : ",").getBytes(StandardCharsets.UTF_8));
				stream.write(responseBody.getBytes(StandardCharsets.UTF_8));
			} else {
				stream.write((responseBody + "\n").getBytes(StandardCharsets.UTF_8));
			}
		}
	}
}
