/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.vertex;

import java.util.LinkedHashSet;

/**
 * An ordered set of vertices, free to change: it is never a view of a graph.
 */
public class VertexSet extends LinkedHashSet<Vertex> {
	private static final long serialVersionUID = 1L;

	public void addAll(VertexSet other) {
		super.addAll(other);
	}
}
