/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.standalone;

public class ParameterSettings {
	private final String name;
	private final String value;

	public ParameterSettings(String name, String value) {
		this.name = name;
		this.value = value == null ? "" : value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
