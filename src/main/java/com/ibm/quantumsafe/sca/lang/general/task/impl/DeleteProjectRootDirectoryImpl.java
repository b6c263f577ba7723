/*
 * Deletes the supplemental directory named by PROJECT_ROOT through the task support and returns an
 * empty status. It reports itself as run-once and always-execute; the other general tasks shown
 * here return false for always-execute.
 */
package com.ibm.quantumsafe.sca.lang.general.task.impl;

import com.turandot.framework.TaskStatus;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;

/**
 * Delete all the files under the designated PROJECT_ROOT
 */
public class DeleteProjectRootDirectoryImpl implements CoreConstants, IStandaloneTask {

	/**
	 * Delete PROJECT_ROOT
	 */
	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		support.deleteSupplementalDirectory(PROJECT_ROOT);
		return new TaskStatus();
	}

	/**
	 * Run once.
	 */

	@Override
	public boolean isRunOnce() {
		return true;
	}

	@Override
	public boolean isAlwaysExecute() {
		return true;
	}

}
