/*
 * Plain stand-in for stage 03 of the data-flow engine (isolating the part of the graph around
 * knowledge-base calls): copies its source graph to its target.
 */
package com.turandot.common.task.impl;

/**
 * The report reads nothing this step would add, so the graph passes on unchanged.
 */
public class IsolateDependenciesImpl extends GraphCopyTask {}
