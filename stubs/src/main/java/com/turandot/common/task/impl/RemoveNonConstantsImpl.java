/*
 * Plain stand-in for stage 06 of the data-flow engine (dropping what is not a constant): copies
 * its source graph to its target.
 */
package com.turandot.common.task.impl;

/**
 * The report reads nothing this step would add, so the graph passes on unchanged.
 */
public class RemoveNonConstantsImpl extends GraphCopyTask {}
