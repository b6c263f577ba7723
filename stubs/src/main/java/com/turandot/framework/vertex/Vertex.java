/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.vertex;

import com.turandot.framework.constants.OntClass;
import com.turandot.framework.constants.OntProperty;
import com.turandot.framework.constants.VertexProperty;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A graph vertex: a type and a base name (its identity in the graph), text properties and edges.
 */
public class Vertex {
	private final OntClass type;
	private final String baseName;
	final Map<VertexProperty, String> properties = new LinkedHashMap<VertexProperty, String>();
	final List<Edge> forward = new ArrayList<Edge>();
	private final List<Edge> inverse = new ArrayList<Edge>();

	Vertex(OntClass type, String baseName) {
		this.type = type;
		this.baseName = baseName;
	}

	public OntClass getType() {
		return type;
	}

	public String getBaseName() {
		return baseName;
	}

	/** The type-qualified name, "TYPE:baseName". */
	public String getName() {
		return type + ":" + baseName;
	}

	/** The value, null when absent. */
	public String getProperty(VertexProperty key) {
		return properties.get(key);
	}

	/** The value as an integer, null when absent or not a number. */
	public Integer getIntegerProperty(VertexProperty key) {
		try {
			String value = properties.get(key);
			return value == null ? null : Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void setProperty(VertexProperty key, String value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	public void setProperty(VertexProperty key, int value) {
		properties.put(key, Integer.toString(value));
	}

	public boolean hasProperty(VertexProperty key) {
		return properties.containsKey(key);
	}

	/**
	 * Adds the edge (once) and its inverse twin at the target; an inverse type adds the forward
	 * edge from the target instead.
	 */
	public Edge addEdge(OntProperty p, Vertex target) {
		if (p.isInverse()) {
			return target.addEdge(p.getInverse(), this);
		}
		for (Edge e : forward) {
			if (e.matches(p) && e.getTargetVertex() == target) {
				return e;
			}
		}
		Edge e = new Edge(p, this, target, false);
		forward.add(e);
		target.inverse.add(new Edge(p, target, this, true));
		return e;
	}

	/** The edges of that type, seen from here, whose other end has that vertex type. */
	public Edge[] getEdges(OntProperty p, OntClass targetType) {
		List<Edge> list = new ArrayList<Edge>();
		for (Edge e : getEdgeList(p)) {
			if (e.getTargetVertex().getType() == targetType) {
				list.add(e);
			}
		}
		return list.toArray(new Edge[0]);
	}

	/** The edges, seen from here, of any of the types. */
	public List<Edge> getEdgeList(OntProperty... ps) {
		List<Edge> list = new ArrayList<Edge>();
		for (List<Edge> edges : List.of(forward, inverse)) {
			for (Edge e : edges) {
				for (OntProperty p : ps) {
					if (e.matches(p)) {
						list.add(e);
						break;
					}
				}
			}
		}
		return list;
	}

	public List<Edge> getForwardEdges() {
		return new ArrayList<Edge>(forward);
	}

	public boolean hasInverseEdge() {
		return !inverse.isEmpty();
	}

	public Edge getFirstEdge(OntProperty p, OntClass targetType) {
		Edge[] edges = getEdges(p, targetType);
		return edges.length == 0 ? null : edges[0];
	}

	public Vertex getFirstVertex(OntProperty p) {
		List<Edge> edges = getEdgeList(p);
		return edges.isEmpty() ? null : edges.get(0).getTargetVertex();
	}

	public Vertex getFirstVertex(OntProperty p, OntClass targetType) {
		Edge e = getFirstEdge(p, targetType);
		return e == null ? null : e.getTargetVertex();
	}

	@Override
	public String toString() {
		return getName() + properties;
	}
}
