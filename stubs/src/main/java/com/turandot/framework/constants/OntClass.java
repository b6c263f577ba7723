/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.constants;

/**
 * The types of graph vertices.
 */
public enum OntClass {
	CLASS, CLASSIFIER, CLUSTER, COMPUTATIONALDIRECTIVE, EXTERNALRESOURCE, MODULE, PACKAGE, PAYLOAD, RESOURCE,
	TRANSFERPOINT, TRANSFERTARGET, VALUE, VARIABLE
}
