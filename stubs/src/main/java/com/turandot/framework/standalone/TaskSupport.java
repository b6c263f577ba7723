/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.standalone;

import com.google.gson.JsonParseException;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.enumeration.ViewMode;
import com.turandot.framework.graphml.GraphFilterDefault;
import com.turandot.framework.graphml.GraphmlUtils;
import com.turandot.framework.gson.GsonHelper;
import com.turandot.framework.log.CoreLogger;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.vertex.Graph;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The support of one task run: local parameters over the driver's global ones, the current file of
 * the walk, and the graphs the run keeps in memory.
 */
public class TaskSupport implements ITaskSupport {
	private static final String[][] FILE_TYPES = { { "java", "java" }, { "dart", "dart" }, { "py", "python" },
			{ "c", "c" }, { "h", "c" }, { "cpp", "c" }, { "cc", "c" }, { "hpp", "c" }, { "jar", "jar" },
			{ "html", "html" }, { "htm", "html" } };

	private static final ThreadLocal<ITaskSupport> CURRENT = new ThreadLocal<ITaskSupport>();

	private final StandaloneTask<?> driver;
	private final LocalParameters lparms;
	private final String taskName;
	private final Map<String, Graph> localGraphs = new LinkedHashMap<String, Graph>();
	private File currentFile;
	private String shortFilePath = "";
	private boolean lastFile = true;

	public TaskSupport(StandaloneTask<?> driver, LocalParameters lparms, String taskName) {
		this.driver = driver;
		this.lparms = lparms;
		this.taskName = taskName;
	}

	/** The support of the task running on this thread, null outside a task. */
	public static ITaskSupport getCurrent() {
		return CURRENT.get();
	}

	static void setCurrent(ITaskSupport support) {
		CURRENT.set(support);
	}

	/** Makes the given file, at the given path relative to its walked folder, the current one. */
	public void setCurrent(File file, String shortFilePath, boolean lastFile) {
		this.currentFile = file;
		this.shortFilePath = shortFilePath;
		this.lastFile = lastFile;
	}

	@Override
	public String getParameterValue(String key) {
		String value = lparms.get(key);
		if (value == null && key.equals("file-type")) {
			value = getFileType();
		}
		if (value == null) {
			value = driver.getGlobalValue(key);
		}
		return value == null ? "" : value;
	}

	private String getFileType() {
		String ext = shortFilePath.contains(".") ? shortFilePath.substring(shortFilePath.lastIndexOf('.') + 1) : "";
		for (String[] type : FILE_TYPES) {
			if (type[0].equalsIgnoreCase(ext)) {
				return type[1];
			}
		}
		return ext.toLowerCase();
	}

	@Override
	public int getParameterValueAsInt(String key, int dflt) {
		try {
			return Integer.parseInt(getParameterValue(key).trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	@Override
	public TaskSource getSource() {
		return new TaskSource(driver.getProjectRootDirectory(), currentFile);
	}

	@Override
	public String getFileName() {
		return shortFilePath.replace('/', '.');
	}

	@Override
	public String getShortFilePath() {
		return shortFilePath;
	}

	@Override
	public boolean isLastFile() {
		return lastFile;
	}

	@Override
	public PrintWriter getMirroredPrintWriter() throws IOException {
		return open(getMirroredFile("target-path"));
	}

	@Override
	public PrintWriter getPrintWriter() throws IOException {
		return getSupplementalPrintWriter("target-path");
	}

	@Override
	public PrintWriter getSupplementalPrintWriter(String key) throws IOException {
		File f = getSupplementalFile(key);
		if (f == null) {
			showWarning("No value for parameter", key);
		}
		return open(f);
	}

	@Override
	public PrintWriter getNamedSupplementalPrintWriter(String key, String name) throws IOException {
		return open(getNamedSupplementalFile(key, name));
	}

	@Override
	public OutputStream getNamedSupplementalFileOutputStream(String key, String name) throws IOException {
		File f = getNamedSupplementalFile(key, name);
		if (f == null) {
			return OutputStream.nullOutputStream();
		}
		f.getAbsoluteFile().getParentFile().mkdirs();
		return new FileOutputStream(f);
	}

	/** A '*' in the key's value stands for the name; otherwise the name is a file under it. */
	@Override
	public File getNamedSupplementalFile(String key, String name) {
		String value = getParameterValue(key);
		if (value.isBlank()) {
			showWarning("No value for parameter", key);
			return null;
		}
		return resolve(value.contains("*") ? value.replace("*", name) : value + "/" + name);
	}

	@Override
	public File getNamedSupplementalFile1(String key, String name) {
		return getNamedSupplementalFile(key, name);
	}

	@Override
	public PrintWriter getSupplementalExternalPrintWriter(String key) {
		String name = lparms.get(key) == null ? key : lparms.get(key);
		PrintWriter out = driver.getConfig().getTarget(name);
		return out == null ? new PrintWriter(Writer.nullWriter()) : out;
	}

	@Override
	public void flushAndClose(PrintWriter out) {
		if (out != null) {
			out.flush();
			out.close();
		}
	}

	@Override
	public void flushAndClose(OutputStream out) {
		if (out != null) {
			try {
				out.flush();
			} catch (IOException e) {
				// already closed
			}
			try {
				out.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	@Override
	public <T> T getOrCreateSupplementalJsonSource(String key, Class<T> type) throws IOException {
		return readJson(getSupplementalFile(key), type);
	}

	@Override
	public <T> T getOrCreateSupplementalJsonSourceWithAbsolutePath(String key, Class<T> type) throws IOException {
		String value = getParameterValue(key);
		return readJson(value.isBlank() ? null : new File(value), type);
	}

	private <T> T readJson(File f, Class<T> type) throws IOException {
		if (f != null && f.isFile() && f.length() > 0) {
			try {
				T result = GsonHelper.fromJson(Files.readString(f.toPath(), StandardCharsets.UTF_8), type);
				if (result != null) {
					return result;
				}
			} catch (JsonParseException | IllegalStateException e) {
				showWarning("Unreadable JSON, starting empty", f.getPath());
			}
		}
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IOException("Cannot create " + type.getName(), e);
		}
	}

	@Override
	public void saveToJson(String key, Object o) throws IOException {
		write(getSupplementalFile(key), o);
	}

	@Override
	public void saveToNamedJson(String key, Object o, String name) throws IOException {
		write(getNamedSupplementalFile(key, name), o);
	}

	private void write(File f, Object o) throws IOException {
		PrintWriter out = open(f);
		out.print(GsonHelper.toJsonFormatted(o));
		flushAndClose(out);
	}

	@Override
	public void savetoExternal(Object o, String target) {
		PrintWriter out = getSupplementalExternalPrintWriter(target);
		out.print(GsonHelper.toJsonFormatted(o));
		out.flush();
	}

	@Override
	public Graph getLocalGraph(String name) {
		return localGraphs.computeIfAbsent(name, n -> new Graph(n));
	}

	@Override
	public Graph getLocalNamedGraph(String prefix, String name) {
		return localGraphs.computeIfAbsent(prefix + "/" + name, n -> new Graph(name));
	}

	@Override
	public void removeGraph(Graph graph) {
		localGraphs.values().removeIf(g -> g == graph);
	}

	/** Reads the graph file the key names; the name is only the label of the graph. */
	@Override
	public Graph getOrCreateSupplementalGraph(String key, String graphName) throws IOException {
		String value = getParameterValue(key);
		File f = value.isBlank() ? null : resolve(value.replace("*", "default/" + graphName));
		if (f == null || !f.isFile()) {
			return new Graph(graphName);
		}
		try (InputStream in = new FileInputStream(f)) {
			return Graph.fromRDF(in, graphName);
		}
	}

	@Override
	public void saveToGraphmlAndRdf(String graphmlKey, String rdfKey, Graph graph, ViewMode mode) throws IOException {
		PrintWriter graphml = getSupplementalPrintWriter(graphmlKey);
		GraphFilterDefault filter = new GraphFilterDefault();
		filter.setViewMode(mode);
		GraphmlUtils.buildGraphmlForwardFromGraph(graph, graphml, filter);
		flushAndClose(graphml);
		PrintWriter rdf = getSupplementalPrintWriter(rdfKey);
		graph.toRDF(rdf);
		flushAndClose(rdf);
	}

	@Override
	public void deleteSupplementalDirectory(String key) throws IOException {
		File dir = getSupplementalFile(key);
		if (dir == null || !dir.exists()) {
			return;
		}
		try (Stream<Path> paths = Files.walk(dir.toPath())) {
			for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(p);
			}
		}
	}

	@Override
	public File getSupplementalFile(String key) {
		if (key.equals(CoreConstants.PROJECT_ROOT)) {
			return driver.getProjectRootDirectory();
		}
		String value = getParameterValue(key);
		return value.isBlank() ? null : resolve(value);
	}

	@Override
	public File getMirroredFile(String key) {
		File dir = getSupplementalFile(key);
		return dir == null ? null : new File(dir, shortFilePath);
	}

	@Override
	public InputStream getMirroredSource(String key) throws IOException {
		return new FileInputStream(getMirroredFile(key));
	}

	@Override
	public List<File> getSourceFiles(String key) {
		List<File> files = new ArrayList<File>();
		for (String[] entry : driver.walk(getParameterValue(key))) {
			files.add(new File(entry[0]));
		}
		return files;
	}

	/** An absolute value as given, a relative one under the output folder. */
	public File resolve(String value) {
		File f = new File(value);
		return f.isAbsolute() ? f : new File(driver.getProjectRootDirectory(), value);
	}

	private PrintWriter open(File f) throws IOException {
		if (f == null) {
			return new PrintWriter(Writer.nullWriter());
		}
		f.getAbsoluteFile().getParentFile().mkdirs();
		return new PrintWriter(new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8));
	}

	private String where() {
		return taskName + (shortFilePath.isEmpty() ? "" : " [" + shortFilePath + "]");
	}

	@Override
	public void showError(String label, Object value) {
		CoreLogger.showError(where() + " " + label, value);
	}

	@Override
	public void showStatus(String label, Object value) {
		CoreLogger.showStatus(label, value);
	}

	@Override
	public void showWarning(String label, Object value) {
		CoreLogger.showWarning(where() + " " + label, value);
	}

	@Override
	public void error(String message) {
		CoreLogger.showError(where(), message);
	}

	@Override
	public void println(String s) {
		CoreLogger.showStatus(s, "");
	}
}
