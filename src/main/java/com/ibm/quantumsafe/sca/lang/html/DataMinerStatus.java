/*
 * Page outcome: mined, bad URL or URI, or I/O failure.
 */
package com.ibm.quantumsafe.sca.lang.html;

public enum DataMinerStatus {
	SUCCESS, MALFORMED, EXCEPTION;
}
