/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.graphml;

import com.turandot.framework.enumeration.ViewMode;
import com.turandot.framework.graphml.engine.IdGeneratorImpl;
import com.turandot.framework.vertex.Edge;
import com.turandot.framework.vertex.Graph;
import com.turandot.framework.vertex.Vertex;

import java.io.PrintWriter;

/**
 * A plain GraphML writer: every vertex (labelled as the filter says, with its type) and every
 * forward edge (labelled with its type).
 */
public class GraphmlUtils {
	public static void buildGraphmlForwardFromGraph(Graph graph, PrintWriter out, GraphFilter filter) {
		IdGenerator ids = new IdGeneratorImpl();
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println("<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\">");
		out.println("  <key id=\"label\" for=\"node\" attr.name=\"label\" attr.type=\"string\"/>");
		out.println("  <key id=\"type\" for=\"node\" attr.name=\"type\" attr.type=\"string\"/>");
		out.println("  <key id=\"edge\" for=\"edge\" attr.name=\"label\" attr.type=\"string\"/>");
		out.println("  <graph id=\"" + xml(graph.getName()) + "\" edgedefault=\"directed\">");
		for (Vertex v : graph.getVertexList()) {
			String label = filter.getViewMode() == ViewMode.FULL_NAME ? v.getName() : v.getBaseName();
			out.println("    <node id=\"" + ids.getId(v) + "\"><data key=\"label\">" + xml(label)
					+ "</data><data key=\"type\">" + v.getType() + "</data></node>");
		}
		for (Vertex v : graph.getVertexList()) {
			for (Edge e : v.getForwardEdges()) {
				out.println("    <edge source=\"" + ids.getId(v) + "\" target=\"" + ids.getId(e.getTargetVertex())
						+ "\"><data key=\"edge\">" + e.getEdgeType() + "</data></edge>");
			}
		}
		out.println("  </graph>");
		out.println("</graphml>");
		out.flush();
	}

	private static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
