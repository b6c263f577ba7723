/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.constants;

/**
 * The keys of vertex properties.
 */
public enum VertexProperty {
	PATH, FILE, LINE_COUNT, START, END, NAME, TYPE, VALUE, LANGUAGE, SOURCEFILEEXISTS
}
