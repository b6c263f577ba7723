/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.common.task.impl;

/**
 * Builds the C/C++ graph model: one TRANSFERPOINT per crypto call (see BuildGraphModelBase).
 */
public class CppBuildGraphModelImpl extends BuildGraphModelBase {
	public CppBuildGraphModelImpl() {
		super("c");
	}
}
