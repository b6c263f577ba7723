/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.utilities;

import java.util.Objects;

public class CompareContentUtils {
	public static boolean isEqual(Object a, Object b) {
		return Objects.equals(a, b);
	}
}
