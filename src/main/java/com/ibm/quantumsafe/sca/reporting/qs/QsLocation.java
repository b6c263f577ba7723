/*
 * Places a call in the source by its file, its line and a start and end value. All four are boxed
 * so that each can stay null, and Gson by default leaves null fields out of the JSON.
 */
package com.ibm.quantumsafe.sca.reporting.qs;

import com.google.gson.annotations.Expose;

public class QsLocation {

	@Expose
	private String file;
	@Expose
	private Integer line;
	@Expose
	private Integer start;
	@Expose
	private Integer end;

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public Integer getLine() {
		return line;
	}

	public void setLine(Integer line) {
		this.line = line;
	}

	public Integer getStart() {
		return start;
	}

	public void setStart(Integer start) {
		this.start = start;
	}

	public Integer getEnd() {
		return end;
	}

	public void setEnd(Integer end) {
		this.end = end;
	}
}
