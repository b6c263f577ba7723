/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.common.task.impl;

import com.turandot.common.task.impl.BuildLocalClassCatalogImpl.CatalogStatus;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.ClassCatalog;
import com.turandot.framework.ast.ClassProperties;
import com.turandot.framework.ast.MethodDeclaration;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Lists the jar files found under the input folder ("source-path", e.g. "*.jar") into
 * "target-path"/jar-files.txt, and catalogs the classes each one holds ("target-json"), with the
 * jar as their file. A jar that cannot be read is reported and skipped.
 */
public class GenerateJarFileListImpl implements IStandaloneTask {

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		final ClassCatalog catalog = new ClassCatalog("java");
		final CatalogStatus status = new CatalogStatus("java");
		final PrintWriter out = support.getNamedSupplementalPrintWriter("target-path", "jar-files.txt");
		for (File jar : support.getSourceFiles("source-path")) {
			out.println(jar.getAbsolutePath());
			status.files.add(jar.getAbsolutePath());
			try (JarFile jf = new JarFile(jar)) {
				for (Enumeration<JarEntry> en = jf.entries(); en.hasMoreElements();) {
					final String name = en.nextElement().getName();
					if (name.endsWith(".class") && !name.endsWith("module-info.class")) {
						final String path = name.substring(0, name.length() - ".class".length()).replace('/', '.');
						final ClassProperties cp = new ClassProperties();
						cp.addFilePath(jar.getAbsolutePath());
						catalog.addPath("", path, new ArrayList<MethodDeclaration>(), cp, support);
					}
				}
			} catch (IOException e) {
				status.message(support, "Unreadable jar file", jar.getPath());
			}
		}
		support.flushAndClose(out);
		if (status.files.isEmpty()) {
			status.message(support, "No jar files found", support.getParameterValue("source-path"));
		}
		support.saveToJson("target-json", catalog);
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
