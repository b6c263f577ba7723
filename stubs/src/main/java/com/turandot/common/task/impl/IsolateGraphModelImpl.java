/*
 * Plain stand-in for the graph isolation step (extracting the calls that match a vertex pattern):
 * copies its source graph to its target.
 */
package com.turandot.common.task.impl;

/**
 * The report reads nothing this step would add, so the graph passes on unchanged.
 */
public class IsolateGraphModelImpl extends GraphCopyTask {}
