/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.graphml;

/**
 * Gives each object a short id ("n0", "n1", ...), the same one every time it is asked.
 */
public interface IdGenerator {
	String getId(Object o);
}
