/*
 * Describes one named scope: its parameters, the calls made in it, where it is defined and whether
 * it is external. New scopes start external, with an unknown location and empty lists that
 * addParameter and addCall grow.
 */
package com.ibm.quantumsafe.sca.reporting.qs;

import com.google.gson.annotations.Expose;
import com.turandot.framework.constants.CoreConstants;

import java.util.ArrayList;
import java.util.List;

public class QsScope implements CoreConstants {

	@Expose
	private final String name;
	@Expose
	private List<QsParameter> parameters = new ArrayList<>();
	@Expose
	private QsLocation location = new QsLocation();
	@Expose
	Boolean external = true;
	@Expose
	private List<QsCall> calls = new ArrayList<>();
	
	
	/**
	 * Location starts as file "unknown" at line -1 until setLocation replaces it.
	 */
	public QsScope(final String name) {
		this.name = name;
		location.setFile("unknown");
		location.setLine(-1);
	}

	public QsLocation getLocation() {
		return location;
	}

	public void setLocation(QsLocation location) {
		this.location = location;
	}

	public Boolean getExternal() {
		return external;
	}

	public void setExternal(Boolean external) {
		this.external = external;
	}

	public String getName() {
		return name;
	}

	public List<QsParameter> getParameters() {
		return parameters;
	}

	/**
	 * addParameter appends to whatever list is set here, so that list must accept add.
	 */
	public void setParameters(List<QsParameter> parameters) {
		this.parameters = parameters;
	}

	public List<QsCall> getCalls() {
		return calls;
	}

	public void setCalls(List<QsCall> calls) {
		this.calls = calls;
	}

	/**
	 * Appends an empty call and returns it for the caller to fill; addParameter works the same way
	 * for parameters.
	 */
	public QsCall addCall() {
		QsCall qsCall = new QsCall();
		calls.add(qsCall);
		return qsCall;
	}

	public QsParameter addParameter() {
		QsParameter qsParameter = new QsParameter();
		parameters.add(qsParameter);
		return qsParameter;
	}
}
