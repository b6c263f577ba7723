/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.standalone;

import com.turandot.framework.TaskStatus;
import com.turandot.framework.metrics.ITaskSupport;

/**
 * A task the driver runs: once, or once per file of its "source-path".
 */
public interface IStandaloneTask {
	TaskStatus execute(ITaskSupport support) throws Exception;

	boolean isRunOnce();

	boolean isAlwaysExecute();
}
