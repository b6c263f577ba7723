/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.utilities.analysis;

import com.google.gson.annotations.Expose;

/**
 * The counts of one source file: lines of code, methods defined, calls and distinct calls.
 */
public class MetricsItem {
	@Expose
	private int totalLinesOfCode;
	@Expose
	private int methodDefined;
	@Expose
	private int methodCalls;
	@Expose
	private int uniqueMethodCalls;

	public int getTotalLinesOfCode() {
		return totalLinesOfCode;
	}

	public void setTotalLinesOfCode(int totalLinesOfCode) {
		this.totalLinesOfCode = totalLinesOfCode;
	}

	public int getMethodDefined() {
		return methodDefined;
	}

	public void setMethodDefined(int methodDefined) {
		this.methodDefined = methodDefined;
	}

	public int getMethodCalls() {
		return methodCalls;
	}

	public void setMethodCalls(int methodCalls) {
		this.methodCalls = methodCalls;
	}

	public int getUniqueMethodCalls() {
		return uniqueMethodCalls;
	}

	public void setUniqueMethodCalls(int uniqueMethodCalls) {
		this.uniqueMethodCalls = uniqueMethodCalls;
	}
}
