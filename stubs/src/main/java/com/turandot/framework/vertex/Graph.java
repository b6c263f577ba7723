/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.vertex;

import com.turandot.framework.constants.OntClass;
import com.turandot.framework.constants.OntProperty;
import com.turandot.framework.constants.VertexProperty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A typed graph: vertices keyed by (type, base name), in the order they were made.
 * <p>
 * Its file form is a private, RDF-like list of triples, one a line, that reads back exactly:
 * first every vertex (its type, then its properties in order), then every forward edge.
 *
 * <pre>
 * &lt;v:TRANSFERPOINT:a.java%3A3&gt; &lt;rdf:type&gt; &lt;c:TRANSFERPOINT&gt; .
 * &lt;v:TRANSFERPOINT:a.java%3A3&gt; &lt;p:LINE_COUNT&gt; "3" .
 * &lt;v:TRANSFERPOINT:a.java%3A3&gt; &lt;e:CALLS&gt; &lt;v:TRANSFERTARGET:x.Y.z&gt; .
 * </pre>
 */
public class Graph {
	private static final String TYPE = "<rdf:type>";

	private final String name;
	private final Map<String, Vertex> vertices = new LinkedHashMap<String, Vertex>();

	public Graph(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	private static String key(OntClass type, String baseName) {
		return type + ":" + baseName;
	}

	public Vertex findOrCreateVertex(OntClass type, String baseName) {
		return vertices.computeIfAbsent(key(type, baseName), k -> new Vertex(type, baseName));
	}

	/** The vertex, null when absent. */
	public Vertex findVertex(OntClass type, String baseName) {
		return vertices.get(key(type, baseName));
	}

	/** A new set of the vertices of that type. */
	public VertexSet getVertexList(OntClass type) {
		VertexSet set = new VertexSet();
		for (Vertex v : vertices.values()) {
			if (v.getType() == type) {
				set.add(v);
			}
		}
		return set;
	}

	/** A new set of all vertices. */
	public VertexSet getVertexList() {
		VertexSet set = new VertexSet();
		set.addAll(vertices.values());
		return set;
	}

	/**
	 * Copies the vertex (type, base name, properties) into this graph; with edges, also its
	 * forward edges, to copies of their targets.
	 */
	public Vertex importVertex(Vertex v, boolean withEdges) {
		Vertex copy = findOrCreateVertex(v.getType(), v.getBaseName());
		copy.properties.putAll(v.properties);
		if (withEdges) {
			for (Edge e : v.getForwardEdges()) {
				copy.addEdge(e.getEdgeType(), importVertex(e.getTargetVertex(), false));
			}
		}
		return copy;
	}

	public void toRDF(PrintWriter out) {
		for (Vertex v : vertices.values()) {
			String s = iri(v);
			out.println(s + " " + TYPE + " <c:" + v.getType() + "> .");
			for (Map.Entry<VertexProperty, String> p : v.properties.entrySet()) {
				out.println(s + " <p:" + p.getKey() + "> \"" + escape(p.getValue()) + "\" .");
			}
		}
		for (Vertex v : vertices.values()) {
			for (Edge e : v.forward) {
				out.println(iri(v) + " <e:" + e.getEdgeType() + "> " + iri(e.getTargetVertex()) + " .");
			}
		}
		out.flush();
	}

	public static Graph fromRDF(InputStream in, String name) throws IOException {
		Graph graph = new Graph(name);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		int lineNumber = 0;
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			lineNumber++;
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			int s1 = line.indexOf(' ');
			int s2 = line.indexOf(' ', s1 + 1);
			if (s1 < 0 || s2 < 0 || !line.endsWith(" .")) {
				throw new IOException("Bad graph line " + lineNumber + ": " + line);
			}
			Vertex v = vertex(graph, line.substring(0, s1));
			String predicate = line.substring(s1 + 1, s2);
			String object = line.substring(s2 + 1, line.length() - 2);
			if (predicate.startsWith("<p:")) {
				v.properties.put(VertexProperty.valueOf(inner(predicate)),
						unescape(object.substring(1, object.length() - 1)));
			} else if (predicate.startsWith("<e:")) {
				v.addEdge(OntProperty.valueOf(inner(predicate)), vertex(graph, object));
			}
		}
		return graph;
	}

	private static String inner(String iri) {
		return iri.substring(3, iri.length() - 1);
	}

	private static Vertex vertex(Graph graph, String iri) {
		String body = iri.substring(3, iri.length() - 1);
		int colon = body.indexOf(':');
		return graph.findOrCreateVertex(OntClass.valueOf(body.substring(0, colon)),
				URLDecoder.decode(body.substring(colon + 1), StandardCharsets.UTF_8));
	}

	private static String iri(Vertex v) {
		return "<v:" + v.getType() + ":" + URLEncoder.encode(v.getBaseName(), StandardCharsets.UTF_8) + ">";
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return name + " (" + vertices.size() + " vertices)";
	}
}
