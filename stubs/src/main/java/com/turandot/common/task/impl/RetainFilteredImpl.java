/*
 * Plain stand-in for stage 07 of the data-flow engine (keeping the constants of knowledge-base
 * calls): copies its source graph to its target.
 */
package com.turandot.common.task.impl;

/**
 * The report reads nothing this step would add, so the graph passes on unchanged.
 */
public class RetainFilteredImpl extends GraphCopyTask {}
