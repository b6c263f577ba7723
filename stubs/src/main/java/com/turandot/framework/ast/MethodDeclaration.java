/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.ast;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A method of a catalogued class: its name, return type and parameter types. A constructor is a
 * method named after its class.
 */
public class MethodDeclaration {
	@Expose
	private String name;
	@Expose
	private ParameterType returnType;
	@Expose
	private List<ParameterType> params = new ArrayList<ParameterType>();
	/** True when a call does not change the receiver (set for getters and queries). */
	@Expose
	private boolean imutable;

	public MethodDeclaration() {
	}

	public MethodDeclaration(String name, String returnType, List<ParameterType> params) {
		this.name = name;
		this.returnType = new ParameterType(returnType);
		if (params != null) {
			this.params.addAll(params);
		}
		this.imutable = name != null && name.matches("(get|is|has|to)([A-Z].*)?|hashCode|equals|size|length");
	}

	public String getName() {
		return name;
	}

	public ParameterType getReturnType() {
		if (returnType == null) {
			returnType = new ParameterType("");
		}
		return returnType;
	}

	public List<ParameterType> getParams() {
		return params;
	}

	public boolean isImutable() {
		return imutable;
	}
}
