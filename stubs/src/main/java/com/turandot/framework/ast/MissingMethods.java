/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.ast;

import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The methods that name resolution could not find, per language, for the whole run.
 */
public class MissingMethods {
	private static final MissingMethods INSTANCE = new MissingMethods();

	private final Map<String, SortedSet<String>> methods = new TreeMap<String, SortedSet<String>>();

	public static MissingMethods getInstance() {
		return INSTANCE;
	}

	/** The live set of the language, created on first use. */
	public synchronized SortedSet<String> getMethods(String language) {
		return methods.computeIfAbsent(language == null ? "" : language, l -> new TreeSet<String>());
	}
}
