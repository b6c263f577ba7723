/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.standalone;

import com.turandot.framework.vertex.Graph;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The file a task is working on, and the output folder its relative paths resolve against.
 */
public class TaskSource {
	private final File root;
	private final File file;

	public TaskSource(File root, File file) {
		this.root = root;
		this.file = file;
	}

	/** The absolute output folder. */
	public String getRoot() {
		return root.getAbsolutePath();
	}

	public InputStream getStream() throws IOException {
		if (file == null) {
			throw new FileNotFoundException("no current file");
		}
		return new FileInputStream(file);
	}

	public String getFullPath() {
		return file == null ? "" : file.getAbsolutePath();
	}

	public Graph loadAsGraph(String projectRoot, InputStream in, StandaloneConnector c) throws FileNotFoundException {
		try (InputStream stream = in) {
			return Graph.fromRDF(stream, "named-graph");
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
	}
}
