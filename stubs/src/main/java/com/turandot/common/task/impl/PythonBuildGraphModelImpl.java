/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.common.task.impl;

/**
 * Builds the Python graph model: one TRANSFERPOINT per crypto call (see BuildGraphModelBase).
 */
public class PythonBuildGraphModelImpl extends BuildGraphModelBase {
	public PythonBuildGraphModelImpl() {
		super("python");
	}
}
