/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.build;

public class VersionNumber {
	public static final String VERSION = "1.0.0";

	public static String getFrameworklVersion() {
		return VERSION;
	}
}
