/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.enumeration;

public enum DebugLevel {
	NONE, DEFAULT
}
