/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.utilities;

import com.turandot.framework.log.CoreLogger;

/**
 * Prints the time since the previous mark, when enabled.
 */
public class TimingUtilities {
	private final boolean enabled;
	private long last = System.currentTimeMillis();

	public TimingUtilities(boolean enabled) {
		this.enabled = enabled;
	}

	public void printElapsedTime(String label) {
		long now = System.currentTimeMillis();
		if (enabled) {
			CoreLogger.showStatus(label + " (ms)", now - last);
		}
		last = now;
	}
}
