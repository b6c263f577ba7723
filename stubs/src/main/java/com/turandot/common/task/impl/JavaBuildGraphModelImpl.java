/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.common.task.impl;

/**
 * Builds the Java graph model: one TRANSFERPOINT per crypto call (see BuildGraphModelBase).
 */
public class JavaBuildGraphModelImpl extends BuildGraphModelBase {
	public JavaBuildGraphModelImpl() {
		super("java");
	}
}
