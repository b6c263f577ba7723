/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.constants;

/**
 * The types of graph edges. CALLED_BY and CONTAINED_BY are the inverses of CALLS and CONTAINS:
 * they are never stored, only seen from the target end of those edges.
 */
public enum OntProperty {
	CALLS, CONTAINS, USES, EXTENDS, NEXT_IN_SEQUENCE, NEXT_IN_SEQUENCE_IF_TRUE, NEXT_IN_SEQUENCE_IF_FALSE, OVERWRITES,
	CALCULATES, PRODUCES, CALLED_BY, CONTAINED_BY;

	/** The name an edge of this type has seen from its target, null when it has none. */
	public OntProperty getInverse() {
		switch (this) {
		case CALLS:
			return CALLED_BY;
		case CONTAINS:
			return CONTAINED_BY;
		case CALLED_BY:
			return CALLS;
		case CONTAINED_BY:
			return CONTAINS;
		default:
			return null;
		}
	}

	public boolean isInverse() {
		return this == CALLED_BY || this == CONTAINED_BY;
	}
}
