/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework;

/**
 * Result of one task execution; the runtime counts the errors reported through the support.
 */
public class TaskStatus {
	private int errors;

	public void addError() {
		errors++;
	}

	public int getErrors() {
		return errors;
	}
}
