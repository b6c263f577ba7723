/*
 * Plain holder for one trace step as two strings; unlike the other records here, its fields carry
 * no @Expose annotation.
 */
package com.ibm.quantumsafe.sca.reporting.qs;

/**
 * One step of an argument's data trace: the vertex reached and the edge followed to it.
 */
public class QsTracent {

	private String vertex;
	private String edge;

	public String getVertex() {
		return vertex;
	}

	public void setVertex(String vertex) {
		this.vertex = vertex;
	}

	public String getEdge() {
		return edge;
	}

	public void setEdge(String edge) {
		this.edge = edge;
	}
}
