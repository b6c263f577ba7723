/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.standalone;

import java.util.Map;
import java.util.TreeMap;

/**
 * The parameters one task run is given; a later add replaces an earlier one.
 */
public class LocalParameters {
	private final Map<String, String> parms = new TreeMap<String, String>();

	public void addParm(String key, String value) {
		parms.put(key, value == null ? "" : value);
	}

	public void addParm(String key, ParameterSettings value) {
		addParm(key, value.getValue());
	}

	public String get(String key) {
		return parms.get(key);
	}
}
