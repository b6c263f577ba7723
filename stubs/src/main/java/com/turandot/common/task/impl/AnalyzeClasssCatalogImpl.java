/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.common.task.impl;

import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.ClassCatalog;
import com.turandot.framework.log.CoreLogger;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;

import java.io.File;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Lists the classes of a class catalog ("source-path") that have no method, as a JSON array
 * ("target-path"). A missing catalog gives an empty list.
 */
public class AnalyzeClasssCatalogImpl implements IStandaloneTask {

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		final File f = support.getSupplementalFile("source-path");
		if (f == null || !f.isFile()) {
			support.showWarning("Class catalog not found", String.valueOf(f));
		}
		final ClassCatalog catalog = support.getOrCreateSupplementalJsonSource("source-path", ClassCatalog.class);
		final SortedSet<String> methodless = new TreeSet<String>();
		for (String path : catalog.getClassPaths()) {
			if (catalog.getMethods(path).isEmpty()) {
				methodless.add(path);
			}
		}
		CoreLogger.showStatus("Classes without methods", methodless.size() + " of " + catalog.getClassPaths().size());
		support.saveToJson("target-path", methodless);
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
