/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.common.analysis;

/**
 * Marker interface of the Java processing classes; no constant of it is read.
 */
public interface JavaConstants {
}
