/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.common.task.impl;

/**
 * Builds the Dart graph model: one TRANSFERPOINT per crypto call (see BuildGraphModelBase).
 */
public class DartBuildGraphModelImpl extends BuildGraphModelBase {
	public DartBuildGraphModelImpl() {
		super("dart");
	}
}
