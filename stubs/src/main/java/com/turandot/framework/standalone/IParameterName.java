/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.standalone;

/**
 * A driver parameter: its property name, its default and whether a relative value is read from the
 * working directory (shipped catalogs and the knowledge base) rather than the output folder.
 */
public interface IParameterName {
	String getName();

	String getDefaultValue();

	boolean isWorkingDirectoryPath();
}
