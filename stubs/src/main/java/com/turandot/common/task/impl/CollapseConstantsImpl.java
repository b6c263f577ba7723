/*
 * Plain stand-in for stage 05 of the data-flow engine (collapsing the traced constants): copies
 * its source graph to its target.
 */
package com.turandot.common.task.impl;

/**
 * The report reads nothing this step would add, so the graph passes on unchanged.
 */
public class CollapseConstantsImpl extends GraphCopyTask {}
