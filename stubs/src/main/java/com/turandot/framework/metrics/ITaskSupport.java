/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.metrics;

import com.turandot.framework.enumeration.ViewMode;
import com.turandot.framework.standalone.TaskSource;
import com.turandot.framework.vertex.Graph;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;

/**
 * What a running task sees: its parameters, the current file, and the files, JSON, graphs and
 * logs it reads and writes. A key names a local parameter, falling back to the global one; its
 * value names a file or folder, relative to the output folder unless it is absolute.
 */
public interface ITaskSupport {
	/** Local value, then global value, then the driver default, then "". */
	String getParameterValue(String key);

	int getParameterValueAsInt(String key, int dflt);

	TaskSource getSource();

	/** The current file's path relative to the walked folder, with '/' turned into '.'. */
	String getFileName();

	/** The current file's path relative to the walked folder, '/'-separated. */
	String getShortFilePath();

	boolean isLastFile();

	/** Writer on target-path/the current file's relative path. */
	PrintWriter getMirroredPrintWriter() throws IOException;

	/** Writer on the single file target-path. */
	PrintWriter getPrintWriter() throws IOException;

	PrintWriter getSupplementalPrintWriter(String key) throws IOException;

	PrintWriter getNamedSupplementalPrintWriter(String key, String name) throws IOException;

	OutputStream getNamedSupplementalFileOutputStream(String key, String name) throws IOException;

	File getNamedSupplementalFile(String key, String name);

	File getNamedSupplementalFile1(String key, String name);

	/** The writer a caller registered under the key's local value (or the key); never closed. */
	PrintWriter getSupplementalExternalPrintWriter(String key);

	void flushAndClose(PrintWriter out);

	void flushAndClose(OutputStream out);

	<T> T getOrCreateSupplementalJsonSource(String key, Class<T> type) throws IOException;

	<T> T getOrCreateSupplementalJsonSourceWithAbsolutePath(String key, Class<T> type) throws IOException;

	void saveToJson(String key, Object o) throws IOException;

	void saveToNamedJson(String key, Object o, String name) throws IOException;

	void savetoExternal(Object o, String target);

	Graph getLocalGraph(String name);

	Graph getLocalNamedGraph(String prefix, String name);

	void removeGraph(Graph graph);

	Graph getOrCreateSupplementalGraph(String key, String graphName) throws IOException;

	void saveToGraphmlAndRdf(String graphmlKey, String rdfKey, Graph graph, ViewMode mode) throws IOException;

	void deleteSupplementalDirectory(String key) throws IOException;

	/** The file or folder the key's value names; null when the key has no value. */
	File getSupplementalFile(String key);

	/** The file under the key's folder that mirrors the current file. */
	File getMirroredFile(String key);

	/** Opens the file under the key's folder that mirrors the current file. */
	InputStream getMirroredSource(String key) throws IOException;

	/** The files a key names: a pattern walked under the input folder, a folder, or one file. */
	List<File> getSourceFiles(String key);

	void showError(String label, Object value);

	void showStatus(String label, Object value);

	void showWarning(String label, Object value);

	void error(String message);

	void println(String s);
}
