/*
 * Makes a comment-free copy of each Dart source that keeps every line in place. execute reads the
 * lines, expands tabs, joins them with line feeds, passes the text through removeComments and
 * writes it to the mirrored output. It then rewrites the whole accumulated processed-file list as
 * JSON.
 */
package com.ibm.quantumsafe.sca.lang.dart.task.impl;

import com.ibm.quantumsafe.sca.lang.dart.DartConstants;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.file.ProcessedFiles;
import com.turandot.framework.gson.GsonHelper;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.utilities.FileWalker;
import com.turandot.framework.utilities.StringUtilities;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the Dart source to the mirrored output with tabs expanded and comments blanked. String
 * literals in single or double quotes are kept as they are, so a "//" inside one is not a
 * comment. Line breaks are kept, so every line keeps its number. The processed-file list goes to
 * target-json as JSON.
 */
public class DartPreprocessImpl implements IStandaloneTask, DartConstants {
	final ProcessedFiles processedFiles = new ProcessedFiles();

	@Override
	public TaskStatus execute(final ITaskSupport support) throws IOException {
		// 4 is the width used when parameter-tab-size is not supplied.
		final int tabSize = support.getParameterValueAsInt("parameter-tab-size", 4);

		// processedFiles is a field, so it accumulates across calls, and each call rewrites the
		// full JSON list below.
		processedFiles.add(support);

		FileWalker fw = new FileWalker(support.getSource().getStream());
		StringBuilder sb = new StringBuilder();
		while (fw.hasNext()) {
			// Every line, the last included, gets a line feed. So the text always ends with one,
			// and it closes any open line comment or literal.
			sb.append(StringUtilities.untab(fw.next(), tabSize));
			sb.append("\n");
		}

		PrintWriter out = support.getMirroredPrintWriter();
		out.print(removeComments(sb.toString()));
		support.flushAndClose(out);

		PrintWriter outJson = support.getSupplementalPrintWriter("target-json");
		outJson.print(GsonHelper.toJsonFormatted(processedFiles));
		support.flushAndClose(outJson);

		return new TaskStatus();
	}

	/**
	 * Blanks line comments and block comments, which nest in Dart, with spaces; line feeds stay.
	 * A quote opens a literal that ends at the same quote or at the end of the line.
	 */
	static String removeComments(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		// depth counts open block comments, and quote holds the opening quote of the current
		// literal, 0 outside one. At most one of them is non-zero at a time.
		int depth = 0;
		char quote = 0;
		for (int pos = 0; pos < text.length(); pos++) {
			char c = text.charAt(pos);
			// next is 0 past the end, so a trailing "/" or backslash never forms a pair.
			char next = pos + 1 < text.length() ? text.charAt(pos + 1) : 0;
			if (depth > 0) {
				if ((c == '*' && next == '/') || (c == '/' && next == '*')) {
					depth += c == '/' ? 1 : -1;
					sb.append("  ");
					pos++;
				} else {
					sb.append(c == '\n' ? '\n' : ' ');
				}
			} else if (quote != 0) {
				sb.append(c);
				// An escaped quote does not close the literal, because its backslash copies it
				// along. A backslash before a line feed is not paired, so the line feed still ends
				// the literal.
				if (c == '\\' && next != 0 && next != '\n') {
					sb.append(next);
					pos++;
				} else if (c == quote || c == '\n') {
					quote = 0;
				}
			} else if (c == '/' && next == '*') {
				depth = 1;
				sb.append("  ");
				pos++;
			} else if (c == '/' && next == '/') {
				// Blanks up to, but not including, the line feed. pos-- undoes the loop's
				// increment, so the next pass sees the line feed and copies it.
				while (pos < text.length() && text.charAt(pos) != '\n') {
					sb.append(' ');
					pos++;
				}
				pos--;
			} else {
				if (c == '"' || c == '\'') {
					quote = c;
				}
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public boolean isRunOnce() {
		return false;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}
}
