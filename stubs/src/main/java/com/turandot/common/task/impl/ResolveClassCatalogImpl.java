/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.common.task.impl;

import com.turandot.common.task.impl.BuildLocalClassCatalogImpl.CatalogStatus;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.ClassCatalog;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;

/**
 * Resolves the types of a class catalog ("source-path") and the ancestor lists of its classes,
 * and saves it to "target-path" (the same file for the local catalog). The result becomes the
 * language's catalog for the later tasks of the run.
 */
public class ResolveClassCatalogImpl implements IStandaloneTask {

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		final String language = support.getParameterValue("parameter-language");
		final ClassCatalog catalog = BuildLocalClassCatalogImpl.readCatalog(support, "source-path",
				new CatalogStatus(language));
		catalog.resolveTypes(support);
		catalog.buildSuperList();
		ClassCatalog.register(language, catalog);
		support.saveToJson("target-path", catalog);
		return new TaskStatus();
	}

	@Override
	public boolean isRunOnce() {
		return true;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}
}
