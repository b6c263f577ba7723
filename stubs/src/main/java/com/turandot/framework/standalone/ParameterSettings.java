/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.standalone;

public class ParameterSettings {
	private final String value;

	public ParameterSettings(String value) {
		this.value = value == null ? "" : value;
	}

	public String getValue() {
		return value;
	}
}
