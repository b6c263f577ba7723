package com.ibm.quantumsafe.sca.lang.html;

/**
 * Result of a single fetch in the recursive wget scan.
 *
 */
public enum WgetStatus {
	/**
	 * Success is also returned for URLs skipped by the path filters or the host check.
	 */
	Success, MalformedUrl, IoException, UnableToCloseOutputStream;

}
