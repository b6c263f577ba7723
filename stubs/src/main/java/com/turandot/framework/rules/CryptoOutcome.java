/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.rules;

import java.util.List;
import java.util.stream.Collectors;

/**
 * An outcome of a decision row: a variable and the values it takes.
 */
public class CryptoOutcome {
	private final String variable;
	private final List<Object> values;

	public CryptoOutcome(String variable, List<Object> values) {
		this.variable = variable;
		this.values = values;
	}

	public String getVariable() {
		return variable;
	}

	/** The values joined with ", ". */
	public String getText() {
		return values.stream().map(String::valueOf).collect(Collectors.joining(", "));
	}
}
