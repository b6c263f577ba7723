/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.utilities;

import java.util.List;

/**
 * A method referenced from byte code: its class, name, return and parameter types, and the class
 * whose code refers to it.
 */
public class ByteCodeMethod {
	private final String classPath;
	private final String methodName;
	private final String returnType;
	private final List<String> params;
	private final String containingClassName;

	public ByteCodeMethod(String classPath, String methodName, String returnType, List<String> params,
			String containingClassName) {
		this.classPath = classPath;
		this.methodName = methodName;
		this.returnType = returnType;
		this.params = params;
		this.containingClassName = containingClassName;
	}

	public String getReturnType() {
		return returnType;
	}

	public List<String> getParams() {
		return params;
	}

	public String getContainingClassName() {
		return containingClassName;
	}
}
