/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary of a driver run: how many task executions ran and which of them failed.
 */
public class DriverStatus {
	private int executions;
	private final List<String> failures = new ArrayList<String>();

	public void addExecution() {
		executions++;
	}

	public void addFailure(String failure) {
		failures.add(failure);
	}

	public int getExecutions() {
		return executions;
	}

	public List<String> getFailures() {
		return failures;
	}

	@Override
	public String toString() {
		return "executions=" + executions + ", failures=" + failures;
	}
}
