/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.enumeration;

/**
 * How nested calls are externalized; getEnum maps a parameter text to a mode, UNKNOWN when none
 * matches.
 */
public enum ProcessingMode {
	DEFAULT, EXTENDED_LIFECYCLE, UNKNOWN;

	public static ProcessingMode getEnum(String text) {
		for (ProcessingMode mode : values()) {
			if (mode.name().replace('_', '-').equalsIgnoreCase(text.trim().replace('_', '-'))) {
				return mode;
			}
		}
		return UNKNOWN;
	}
}
