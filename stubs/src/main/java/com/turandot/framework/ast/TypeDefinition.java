/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.ast;

/**
 * What a name found by SSAGraphModelImpl.reverseFindDefinition stands for.
 */
public enum TypeDefinition {
	/** A class name used as the receiver of a static call. */
	STATIC_METHOD,
	LOCAL_VARIABLE,
	PARAMETER,
	FIELD
}
