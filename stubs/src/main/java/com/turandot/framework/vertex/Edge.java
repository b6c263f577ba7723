/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.vertex;

import com.turandot.framework.constants.OntProperty;

/**
 * An edge as seen from one of its ends. A forward edge is stored at its source; its inverse twin
 * is stored at its target, where CALLS reads as CALLED_BY and CONTAINS as CONTAINED_BY.
 */
public class Edge {
	private final OntProperty type;
	private final Vertex from;
	private final Vertex to;
	private final boolean inverse;

	Edge(OntProperty type, Vertex from, Vertex to, boolean inverse) {
		this.type = type;
		this.from = from;
		this.to = to;
		this.inverse = inverse;
	}

	/** The other end: for a CALLED_BY edge, the caller. */
	public Vertex getTargetVertex() {
		return to;
	}

	/** The type as seen from the end it was fetched from. */
	public OntProperty getEdgeType() {
		return inverse && type.getInverse() != null ? type.getInverse() : type;
	}

	public boolean isInverse() {
		return inverse;
	}

	boolean matches(OntProperty p) {
		return inverse ? p == type.getInverse() : p == type;
	}

	@Override
	public String toString() {
		return from.getName() + " -" + getEdgeType() + "-> " + to.getName();
	}
}
