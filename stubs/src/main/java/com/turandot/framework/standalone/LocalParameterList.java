/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.standalone;

/**
 * Fills the local parameters of one task run.
 */
public interface LocalParameterList {
	void addLocalPrameters(LocalParameters lparms);
}
