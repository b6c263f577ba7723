/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.ast;

import com.google.gson.annotations.Expose;

/**
 * A type as written in a declaration and, once resolved against a class catalog, its full path.
 */
public class ParameterType {
	@Expose
	private String declaredName;
	@Expose
	private String resolvedName;

	public ParameterType() {
	}

	public ParameterType(String declaredName) {
		this.declaredName = declaredName;
	}

	public String getDeclaredName() {
		return declaredName;
	}

	/** Null until the type is resolved. */
	public String getResolvedName() {
		return resolvedName;
	}

	public void setResolvedName(String resolvedName) {
		this.resolvedName = resolvedName;
	}
}
