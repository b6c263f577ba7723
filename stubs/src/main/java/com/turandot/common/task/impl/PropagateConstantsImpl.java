/*
 * Plain stand-in for stage 04 of the data-flow engine (tracing constant values into the arguments
 * of crypto calls): copies its source graph to its target.
 */
package com.turandot.common.task.impl;

/**
 * The report reads nothing this step would add, so the graph passes on unchanged.
 */
public class PropagateConstantsImpl extends GraphCopyTask {}
