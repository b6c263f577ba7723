/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.common.task.impl;

import com.turandot.framework.TaskStatus;
import com.turandot.framework.enumeration.ViewMode;
import com.turandot.framework.graphml.GraphFilterDefault;
import com.turandot.framework.graphml.GraphmlUtils;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.vertex.Graph;

import java.io.PrintWriter;

/**
 * Base of the plain stand-ins for the data-flow stages: reads the graph its source key names
 * (an empty graph when the file is absent) and writes it unchanged to target-rdf, or to
 * target-path when there is no target-rdf, and as GraphML to target-graphml when given.
 */
public abstract class GraphCopyTask implements IStandaloneTask {

	/** The key of the graph to copy. */
	protected String getSourceKey() {
		return "source-path";
	}

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		Graph graph = support.getOrCreateSupplementalGraph(getSourceKey(), "logic-model");
		String target = support.getParameterValue("target-rdf").isBlank() ? "target-path" : "target-rdf";
		if (!support.getParameterValue(target).isBlank()) {
			PrintWriter out = support.getSupplementalPrintWriter(target);
			graph.toRDF(out);
			support.flushAndClose(out);
		}
		if (!support.getParameterValue("target-graphml").isBlank()) {
			PrintWriter out = support.getSupplementalPrintWriter("target-graphml");
			GraphFilterDefault filter = new GraphFilterDefault();
			filter.setViewMode(ViewMode.FULL_NAME);
			GraphmlUtils.buildGraphmlForwardFromGraph(graph, out, filter);
			support.flushAndClose(out);
		}
		return new TaskStatus();
	}

	@Override
	public boolean isRunOnce() {
		return true;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}
}
