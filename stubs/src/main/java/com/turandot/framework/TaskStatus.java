/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework;

/**
 * Result of one task execution; failures are recorded in the driver's status by the runtime.
 */
public class TaskStatus {
}
