/*
 * Holds one call as a record for Gson to write: the calling and called names, where the call sits,
 * and its arguments in the order they were added. When Gson is set to exclude fields without
 * @Expose, only the marked fields are written.
 */
package com.ibm.quantumsafe.sca.reporting.qs;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A call from one function to another, where it is made and the values of its arguments.
 */
public class QsCall {

	@Expose
	private String source;
	@Expose
	private String target;
	@Expose
	private QsLocation location;
	@Expose
	private List<QsArguements> arguements = new ArrayList<>();

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public QsLocation getLocation() {
		return location;
	}

	public void setLocation(QsLocation location) {
		this.location = location;
	}

	public List<QsArguements> getArguements() {
		return arguements;
	}

	/**
	 * Appends an empty argument and returns it for the caller to fill in place.
	 */
	public QsArguements addArguements() {
		QsArguements qsArguements = new QsArguements();
		arguements.add(qsArguements);
		return qsArguements;
	}
}
