package service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * What the three bulk loaders share: a top-level table's data-source name, a row's key values,
 * and waiting for the sends handed to their threads.
 */
class BulkLoaderCommon {

	// --------------------------------------------------------------------------------------------------------
	static String datasourceName(Map setdatasourcesMap, Object table) {
		// A null map, or a table with no entry, makes the table's own name the data-source name.
		if (setdatasourcesMap != null && setdatasourcesMap.containsKey(table)) {
			return (String) setdatasourcesMap.get(table);
		}
		return table.toString();
	}

	// --------------------------------------------------------------------------------------------------------
	static String[] keyValues(Map row, String[] targetkeys) {
		String[] values = new String[targetkeys.length];
		for (int i = 0; i < targetkeys.length; i++) {
			// The values keep targetkeys' order; a key column the row lacks gives null at its
			// position.
			values[i] = (String) row.get(targetkeys[i]);
		}
		return values;
	}

	// --------------------------------------------------------------------------------------------------------
	static void waitFor(List<Future> sends) throws Exception {
		// Waits in submission order; the first failed send throws, and later sends are not waited
		// for.
		for (Future send : sends) {
			send.get();
		}
	}
}
