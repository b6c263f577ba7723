/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.utilities;

/**
 * The first type read off a JVM descriptor, and what is left of the descriptor after it.
 */
public class JavaTypeExtraction {
	private final String type;
	private final String rest;

	public JavaTypeExtraction(String type, String rest) {
		this.type = type;
		this.rest = rest;
	}

	public String getType() {
		return type;
	}

	/** Never null; "" at the end of the descriptor. */
	public String getRest() {
		return rest;
	}
}
