/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

/**
 * Prints to standard output and appends to the run log; errors also go to the error log. Each
 * message is appended on its own, so a log whose folder is deleted during a run is created again,
 * and the error log exists, empty, beside the run log when there was no error.
 */
public class CoreLogger {
	private static File runLog;
	private static File errorLog;

	public static synchronized void configure(File run, File error) {
		runLog = run;
		errorLog = error;
	}

	public static void showError(String label, Object value) {
		String line = "ERROR: " + label + " : " + value;
		System.out.println(line);
		append(runLog, line);
		append(errorLog, line);
	}

	/** An error with the stack trace of its cause, which goes to the error log only. */
	public static void showException(String label, Throwable t) {
		showError(label, t.toString());
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		append(errorLog, sw.toString());
	}

	public static void showStatus(String label, Object value) {
		String line = label + " : " + value;
		System.out.println(line);
		append(runLog, line);
	}

	public static void showStatusHeading(String heading) {
		String line = "---- " + heading + " ----";
		System.out.println(line);
		append(runLog, line);
	}

	public static void showWarning(String label, Object value) {
		String line = "WARNING: " + label + " : " + value;
		System.out.println(line);
		append(runLog, line);
	}

	public static void debug(String label, Object... values) {
		append(runLog, "DEBUG: " + label + " : " + Arrays.toString(values));
	}

	private static synchronized void append(File log, String line) {
		if (log == null) {
			return;
		}
		try {
			log.getParentFile().mkdirs();
			Files.writeString(log.toPath(), line + System.lineSeparator(), StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			if (errorLog != null && !errorLog.exists()) {
				errorLog.getParentFile().mkdirs();
				errorLog.createNewFile();
			}
		} catch (IOException e) {
			System.err.println("Cannot write log " + log + ": " + e.getMessage());
		}
	}
}
