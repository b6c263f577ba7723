/*
 * Plain stand-in for stage 01 of the data-flow engine (joining the per-file graphs into one
 * global graph): copies its source graph to its target.
 */
package com.turandot.common.task.impl;

/**
 * The report reads nothing this step would add, so the graph passes on unchanged.
 */
public class MergeDependenciesImpl extends GraphCopyTask {}
