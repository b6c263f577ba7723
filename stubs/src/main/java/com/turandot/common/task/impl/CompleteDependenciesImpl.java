/*
 * Plain stand-in for stage 02 of the data-flow engine (completing the global graph with the
 * dependencies of its calls): copies its source graph to its target.
 */
package com.turandot.common.task.impl;

/**
 * The report reads nothing this step would add, so the graph passes on unchanged.
 */
public class CompleteDependenciesImpl extends GraphCopyTask {
	/** Stage 01's output. */
	@Override
	protected String getSourceKey() {
		return "source-rdf";
	}
}
