package utils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

public enum utils_2 {
	INSTANCE;

	/**
	 * The whole file as text, trimmed, so a trailing newline does not become part of the value.
	 */
	public String readFile(String path, Charset cs) throws IOException {
		// Reads the whole file into memory; trim also removes leading blanks.
		return new String(Files.readAllBytes(Paths.get(path)), cs).trim();
	}
}
