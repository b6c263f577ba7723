/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.graphml;

import com.turandot.framework.enumeration.ViewMode;

/**
 * How a graph is drawn as GraphML: which name labels the vertices.
 */
public interface GraphFilter {
	void setViewMode(ViewMode mode);

	ViewMode getViewMode();
}
