/*
 * Starts the packaged jar in a child JVM with a temporary log4j configuration, captures its
 * combined stdout and stderr, and checks how far each run gets from the log text. Every run must
 * exit with status 0, so the failures checked here show up only in the output.
 */
package client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import support.TestDb;

/**
 * Runs the built jar as its own process, as the README starts it, with the client and source
 * connection logged at DEBUG.
 */
public class DdsloaderIT {

	static String run(String... options) throws Exception {
		// Message-only pattern with the client and dbservice loggers at DEBUG, so assertions can
		// match logged text exactly, including with endsWith.
		File log4j = File.createTempFile("log4j", ".properties");
		log4j.deleteOnExit();
		Files.writeString(log4j.toPath(), "log4j.rootLogger=INFO, out\nlog4j.logger.client=DEBUG\nlog4j.logger.dbservice=DEBUG\n"
				+ "log4j.appender.out=org.apache.log4j.ConsoleAppender\nlog4j.appender.out.layout=org.apache.log4j.PatternLayout\n"
				+ "log4j.appender.out.layout.ConversionPattern=%m%n\n");
		// Uses the JVM running the tests; the jar path is relative, so the jar must be built and
		// the tests run from the project root.
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java",
				"-Dlog4j.configuration=" + log4j.toURI(), "-jar", "target/ddsloader.jar"));
		command.addAll(List.of(options));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot block the child.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The captured output is the failure message, so a failed test shows the run's log.
		assertEquals(output, 0, process.waitFor());
		return output.trim();
	}

	/** A full run with the given source URL and password. */
	static String start(String sourcedburl, String sourceuserpassword) throws Exception {
		// Every full run uses these options; only the source URL and password change.
		return run("-licensekey", "DloadXXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX", "-sourcequery", "select 1",
				"-sourcedburl", sourcedburl, "-sourcedriver", TestDb.DRIVER, "-sourceusername", TestDb.USER,
				"-sourceuserpassword", sourceuserpassword,
				"-tablekeys", "tablekey[0][0]=return CUSTOMER_ID;customer&tablekey[1][0]=return a1;test1",
				"-targetkeys", "CUSTOMER_ID", "-targeturl", "127.0.0.1", "-targetdbtable", "loader.customers",
				"-targetusername", "cassandra", "-targetpassword", "cassandra", "-dbfetchsize", "10",
				"-bulkloaderthreads", "2", "-setdatasources", "Customer eq customer");
	}

	@Test
	public void aFullRunConnectsToTheCfgUrlParsesTheGridAndStopsAtTheLicence() throws Exception {
		// Passing a file's path instead of a URL checks that the run reads the URL from the file:
		// the logged connection shows TestDb.URL.
		File cfg = File.createTempFile("source", ".cfg");
		cfg.deleteOnExit();
		Files.writeString(cfg.toPath(), TestDb.URL + "\n");

		String output = start(cfg.getPath(), TestDb.PASSWORD);

		assertTrue(output, output.contains("DriverManager.getConnection db_file_name_prefix(" + TestDb.URL + ")"));
		assertFalse(output, output.contains("SQLException"));
		// endsWith requires the licence error to be the last thing printed.
		assertTrue(output, output.endsWith("Error Key is not valid, example : -licensekey HloadXXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX-XXXX"));
	}

	@Test
	public void aRefusedSourceConnectionEndsTheRunBeforeTheLicence() throws Exception {
		// A wrong password must stop the run before the licence check, so no licence error may
		// appear.
		String output = start(TestDb.URL, "wrong");

		assertTrue(output, output.contains("Access denied for user 'dds'"));
		assertFalse(output, output.contains("Error Key is not valid"));
	}

	@Test
	public void aMissingRequiredOptionEndsAtTheParseError() throws Exception {
		// Without licensekey, the run must stop at parsing, before any connection is attempted.
		String output = run("-sourcequery", "select 1");

		assertTrue(output, output.contains("Parse error: "));
		assertTrue(output, output.contains("Missing required options: licensekey"));
		assertFalse(output, output.contains("DriverManager.getConnection"));
	}
}
