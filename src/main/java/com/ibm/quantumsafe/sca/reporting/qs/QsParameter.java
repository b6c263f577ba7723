/*
 * Plain Gson-serialized holder for a parameter's position, name and type. Keeping index an Integer
 * rather than an int is what lets it stay null, apart from the -1 used for the receiver.
 */
package com.ibm.quantumsafe.sca.reporting.qs;

import com.google.gson.annotations.Expose;

/**
 * A parameter of a scope: the receiver has index -1; a named parameter has no index.
 */
public class QsParameter {

	@Expose
	private Integer index;
	@Expose
	private String name;
	@Expose
	private String type;

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
