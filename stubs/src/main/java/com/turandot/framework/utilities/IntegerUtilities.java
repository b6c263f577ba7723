/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.utilities;

/**
 * Lenient conversions to Integer; null for anything that is not a whole number.
 */
public class IntegerUtilities {
	public static Integer getValue(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return value == null ? null : getIntegerValue(value.toString());
	}

	public static Integer getIntegerValue(String value) {
		try {
			return value == null ? null : Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
