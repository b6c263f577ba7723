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
 * Builds a class catalog from the ASTs under "source-path" (classes, methods, return and
 * parameter types, super classes). With a "target-path" the catalog is a new one saved there;
 * without one the classes are added to the catalog "source-json" (the local catalog), which is
 * saved again. Writes a status JSON ("target-json"). The Dart and Python builders do the same.
 */
public class BuildJavaClassCatalogImpl implements IStandaloneTask {

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		final String language = support.getParameterValue("parameter-language");
		final CatalogStatus status = new CatalogStatus(language);
		final boolean separate = !support.getParameterValue("target-path").isEmpty();
		final ClassCatalog catalog = separate ? new ClassCatalog(language)
				: BuildLocalClassCatalogImpl.readCatalog(support, "source-json", status);
		BuildLocalClassCatalogImpl.addSourceFiles(support, catalog, status);
		catalog.buildSuperList();
		status.count(catalog);
		support.saveToJson(separate ? "target-path" : "source-json", catalog);
		support.saveToJson("target-json", status);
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
