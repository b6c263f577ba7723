/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.standalone;

/**
 * What a finished task run hands back to its driver.
 */
public class StandaloneConnector {
	private final TaskSource source;

	public StandaloneConnector(TaskSource source) {
		this.source = source;
	}

	public TaskSource getSource() {
		return source;
	}
}
