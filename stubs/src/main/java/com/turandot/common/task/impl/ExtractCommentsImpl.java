/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.common.task.impl;

import com.turandot.framework.TaskStatus;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;

import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Per source file: the comments, found by comparing the raw source (source-path) with its
 * preprocessed text (the mirrored file under source-text), whose preprocessor blanked or cut
 * them. Writes one line "line: comment text" per source line holding comment text, mirrored to
 * target-path.
 */
public class ExtractCommentsImpl implements IStandaloneTask {
	private static final int TAB_SIZE = 4;

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		String[] raw = read(support.getSource().getStream());
		String[] text = read(support.getMirroredSource("source-text"));
		PrintWriter out = support.getMirroredPrintWriter();
		for (int n = 0; n < raw.length; n++) {
			String comment = removed(raw[n], n < text.length ? text[n] : "").trim();
			if (!comment.isEmpty()) {
				out.println((n + 1) + ": " + comment);
			}
		}
		support.flushAndClose(out);
		return new TaskStatus();
	}

	@Override
	public boolean isRunOnce() {
		return false;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}

	private static String[] read(InputStream in) throws Exception {
		try (InputStream stream = in) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n", -1);
		}
	}

	/**
	 * The characters of the raw line that the preprocessed line no longer has: kept characters
	 * match in order, blanked ones face a space, cut ones lie past its end. A tab may face the
	 * spaces up to the next tab stop.
	 */
	static String removed(String raw, String kept) {
		StringBuilder sb = new StringBuilder();
		boolean gap = false;
		int j = 0;
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			boolean faced = j < kept.length();
			if (faced && kept.charAt(j) == c) {
				j++;
				gap = true;
			} else if (c == '\t' && faced && kept.charAt(j) == ' ') {
				do {
					j++;
				} while (j < kept.length() && j % TAB_SIZE != 0 && kept.charAt(j) == ' ');
				gap = true;
			} else {
				sb.append(gap && sb.length() > 0 ? " " : "").append(c);
				gap = false;
				j += faced && kept.charAt(j) == ' ' ? 1 : 0;
			}
		}
		return sb.toString();
	}
}
