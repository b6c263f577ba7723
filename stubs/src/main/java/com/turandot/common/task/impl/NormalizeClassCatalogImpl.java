/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.common.task.impl;

import com.turandot.common.task.impl.BuildLocalClassCatalogImpl.CatalogStatus;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.ClassCatalog;
import com.turandot.framework.ast.MethodDeclaration;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Normalizes a class catalog ("source-path") into "target-path": keeps only classes whose path
 * is a dotted name and methods whose name is a plain name, each signature once, with every
 * type resolved that can be. The status ("target-json") lists the classes dropped.
 */
public class NormalizeClassCatalogImpl implements IStandaloneTask {
	private static final String NAME = "[\\p{L}_$][\\p{L}\\p{N}_$]*";

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		final String language = support.getParameterValue("parameter-language").isEmpty() ? "java"
				: support.getParameterValue("parameter-language");
		final CatalogStatus status = new CatalogStatus(language);
		final ClassCatalog source = BuildLocalClassCatalogImpl.readCatalog(support, "source-path", status);
		final ClassCatalog normalized = new ClassCatalog(source.getLanguage());
		for (String path : source.getClassPaths()) {
			if (!path.matches(NAME + "(\\." + NAME + ")*")) {
				status.messages.add("Dropped class: " + path);
				continue;
			}
			final List<MethodDeclaration> methods = new ArrayList<MethodDeclaration>();
			for (MethodDeclaration md : source.getMethods(path)) {
				if (md.getName() != null && md.getName().matches(NAME)) {
					methods.add(md);
				}
			}
			normalized.addPath("", path, methods, source.getClassProperties(path), support);
		}
		normalized.resolveTypes(support);
		normalized.buildSuperList();
		status.count(normalized);
		status.sourceCatalogClasses = source.getClassPaths().size();
		support.saveToJson("target-path", normalized);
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
