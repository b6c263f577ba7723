/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.utilities;

public class StringUtilities {
	/** Expands tabs to the next multiple of the tab size. */
	public static String untab(String line, int tabSize) {
		StringBuilder sb = new StringBuilder();
		for (char c : line.toCharArray()) {
			if (c == '\t') {
				do {
					sb.append(' ');
				} while (tabSize > 0 && sb.length() % tabSize != 0);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String removeDoubleQuotes(String s) {
		return removeQuotes(s, '"');
	}

	public static String removeSingleQuotes(String s) {
		return removeQuotes(s, '\'');
	}

	private static String removeQuotes(String s, char quote) {
		if (s != null && s.length() >= 2 && s.charAt(0) == quote && s.charAt(s.length() - 1) == quote) {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}
}
