/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary of a driver run: the task executions that failed.
 */
public class DriverStatus {
	private final List<String> failures = new ArrayList<String>();

	public void addFailure(String failure) {
		failures.add(failure);
	}

	public List<String> getFailures() {
		return failures;
	}

	@Override
	public String toString() {
		return "failures=" + failures;
	}
}
