/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.standalone;

/**
 * Base of a driver's parameter definitions; the defaults are carried by the parameter enum.
 */
public abstract class StandaloneParameters {
}
