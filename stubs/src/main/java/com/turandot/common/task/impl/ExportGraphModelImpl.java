/*
 * Plain stand-in for the graph export step (laying out named graphs for loading): copies its
 * source graph to its target.
 */
package com.turandot.common.task.impl;

/**
 * Graph files are plain paths that readers open directly; with no target given it writes nothing.
 */
public class ExportGraphModelImpl extends GraphCopyTask {}
