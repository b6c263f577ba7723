/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.graphml;

import com.turandot.framework.enumeration.ViewMode;

/**
 * Labels vertices by base name unless told otherwise.
 */
public class GraphFilterDefault implements GraphFilter {
	private ViewMode mode = ViewMode.BASE_NAME;

	@Override
	public void setViewMode(ViewMode mode) {
		this.mode = mode;
	}

	@Override
	public ViewMode getViewMode() {
		return mode;
	}
}
