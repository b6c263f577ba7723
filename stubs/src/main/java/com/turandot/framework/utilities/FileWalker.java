/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads a stream line by line as UTF-8, without line terminators; closes it at the end.
 */
public class FileWalker {
	private final BufferedReader reader;
	private String next;

	public FileWalker(InputStream in) throws IOException {
		reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		advance();
	}

	private void advance() throws IOException {
		next = reader.readLine();
		if (next == null) {
			reader.close();
		}
	}

	public boolean hasNext() {
		return next != null;
	}

	public String next() {
		String line = next;
		try {
			advance();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return line;
	}
}
