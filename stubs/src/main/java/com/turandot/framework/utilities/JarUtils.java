/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.utilities;

public class JarUtils {
	private static final String PRIMITIVES = "BCDFIJSZV";
	private static final String[] NAMES = { "byte", "char", "double", "float", "int", "long", "short", "boolean",
			"void" };

	/**
	 * Reads the first type of a JVM descriptor: a primitive code, "Lpkg/Name;" or an array "[" of
	 * either. "Ljava/lang/String;I" gives java.lang.String with "I" left; "[[I" gives int[][].
	 */
	public static JavaTypeExtraction resolveFirstType(String descriptor) {
		int dims = 0;
		while (dims < descriptor.length() && descriptor.charAt(dims) == '[') {
			dims++;
		}
		if (dims == descriptor.length()) {
			return new JavaTypeExtraction("", "");
		}
		char code = descriptor.charAt(dims);
		String type;
		int end;
		if (code == 'L' && descriptor.indexOf(';', dims) > 0) {
			end = descriptor.indexOf(';', dims) + 1;
			type = descriptor.substring(dims + 1, end - 1).replace('/', '.');
		} else {
			end = dims + 1;
			int pos = PRIMITIVES.indexOf(code);
			type = pos < 0 ? String.valueOf(code) : NAMES[pos];
		}
		return new JavaTypeExtraction(type + "[]".repeat(dims), descriptor.substring(end));
	}
}
