package service;

import com.google.common.io.CountingOutputStream;

import java.util.Map;

/**
 * Sends batches of joined rows to an HTTP endpoint.
 */
public class HttpBulkLoader {

	public static void processHttp(Map data, String targeturl, String targetdbusername, String targetdbpassword,
			String targethttpmethod, String targetdataformat, String targetrootelement, String[] targetkeys,
			int BulkLoaderthreads, Map setdatasourcesMap, Map setaliasesMap, Map setkeyvaluepairsMap,
			CountingOutputStream restresponsefileCountStream, String restresponsefileformat, int startingNestingLevel,
			String mode, boolean islast) throws Exception {
	}
}
