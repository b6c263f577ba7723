package com.ibm.quantumsafe.sca.lang.general.task.impl;

import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.ClassCatalog;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;

/**
 * Clear a ClassCatalog by saving an empty one for the configured language.
 * 
 *
 */
public class ClearLocalClassCatalogImpl implements CoreConstants, IStandaloneTask {

	/**
	 * Clear out the class catalog.
	 */
	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		// A new catalog for the configured language is written to the "source-path" JSON, which is
		// how the stored catalog gets cleared.
		ClassCatalog cc = new ClassCatalog(
				support.getParameterValue("parameter-language"));
		support.saveToJson("source-path", cc);
		return new TaskStatus();
	}

	/**
	 * Do not run once.
	 */
	@Override
	public boolean isRunOnce() {
		// Not run-once, so the catalog can be cleared again each time the task is scheduled.
		return false;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}

}
