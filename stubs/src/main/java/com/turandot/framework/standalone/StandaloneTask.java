/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.standalone;

import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.log.CoreLogger;
import com.turandot.framework.runtime.DriverStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A driver: holds the configuration and the global parameters, keeps the list of steps and runs
 * tasks, once or once per file of their "source-path".
 */
public abstract class StandaloneTask<E extends Enum<E> & IParameterName> {
	private static final String DEFAULT_PROJECT_ROOT = "qs_scan_result";

	protected final ConfigContainer cc;
	protected final UserParameters<E> uparms;
	private final List<String> steps = new ArrayList<String>();
	private final DriverStatus driverStatus = new DriverStatus();

	protected StandaloneTask(Class<E> enumClass, ConfigContainer cc, StandaloneParameters defaults)
			throws FileNotFoundException, IOException {
		this.cc = cc;
		this.uparms = new UserParameters<E>(enumClass, cc);
		CoreLogger.configure(getLogFile(CoreConstants.RUN_LOG_FILE, "log/run.log"),
				getLogFile(CoreConstants.ERROR_LOG_FILE, "log/run-err.log"));
	}

	/** A blank step list selects the given default step. */
	protected <S extends Enum<S>> void validate(E key, S defaultStep) {
		if (uparms.getValue(key).isBlank()) {
			uparms.addEntry(key.getName(), defaultStep.name().toLowerCase().replace('_', '-'));
		}
	}

	protected void addSingleStep(String step) {
		steps.add(step);
	}

	protected List<String> getSingleSteps() {
		return steps;
	}

	protected DriverStatus getDriverStatus() {
		return driverStatus;
	}

	/**
	 * Creates the task and runs it once if it is run-once, else once per file of its source-path.
	 * A failure is logged and recorded, and the run goes on. The result is keyed by the raw
	 * project-root value.
	 */
	protected SortedMap<String, StandaloneConnector> runTask(Class<? extends IStandaloneTask> taskClass,
			LocalParameterList lpl) {
		String name = taskClass.getSimpleName();
		LocalParameters lparms = new LocalParameters();
		lpl.addLocalPrameters(lparms);
		TaskSupport support = new TaskSupport(this, lparms, name);
		try {
			IStandaloneTask task = taskClass.getDeclaredConstructor().newInstance();
			CoreLogger.showStatus("Task", name);
			int failures = driverStatus.getFailures().size();
			List<String[]> files = new ArrayList<String[]>();
			if (task.isRunOnce()) {
				execute(task, support, name);
			} else {
				files = walk(support.getParameterValue("source-path"));
				for (int i = 0; i < files.size(); i++) {
					support.setCurrent(new File(files.get(i)[0]), files.get(i)[1], i == files.size() - 1);
					execute(task, support, name + " [" + files.get(i)[1] + "]");
				}
			}
			CoreLogger.showStatus("Task done", name + " (" + (task.isRunOnce() ? "run once" : "files: " + files.size())
					+ ", failures: " + (driverStatus.getFailures().size() - failures) + ")");
		} catch (ReflectiveOperationException | RuntimeException e) {
			CoreLogger.showException(name, e);
			driverStatus.addFailure(name);
		}
		SortedMap<String, StandaloneConnector> result = new TreeMap<String, StandaloneConnector>();
		String projectRoot = cc.getParameterValue(CoreConstants.PROJECT_ROOT);
		if (projectRoot != null) {
			result.put(projectRoot, new StandaloneConnector(new TaskSource(getProjectRootDirectory(), null)));
		}
		return result;
	}

	private void execute(IStandaloneTask task, TaskSupport support, String where) {
		TaskSupport.setCurrent(support);
		try {
			task.execute(support);
		} catch (Throwable t) {
			CoreLogger.showException(where, t);
			driverStatus.addFailure(where);
		} finally {
			TaskSupport.setCurrent(null);
		}
	}

	/** Global value of a parameter (added entry, property, default), or null. */
	public String getGlobalValue(String name) {
		return uparms.getGlobal(name);
	}

	public ConfigContainer getConfig() {
		return cc;
	}

	/** The canonical input folder, the working directory when none is set. */
	public File getRootDirectory() {
		String root = getGlobalValue(CoreConstants.ROOT);
		return canonical(new File(root == null || root.isBlank() ? "." : root));
	}

	/** The output folder; a relative one lies under the input folder. */
	public File getProjectRootDirectory() {
		String value = getGlobalValue(CoreConstants.PROJECT_ROOT);
		return underRoot(value == null || value.isBlank() ? DEFAULT_PROJECT_ROOT : value);
	}

	/** A log file follows the output folder: a relative one lies under the input folder. */
	private File getLogFile(String name, String dflt) {
		String value = getGlobalValue(name);
		return value == null || value.isBlank() ? new File(getProjectRootDirectory(), dflt) : underRoot(value);
	}

	private File underRoot(String value) {
		File f = new File(value);
		return canonical(f.isAbsolute() ? f : new File(getRootDirectory(), value));
	}

	private static File canonical(File f) {
		try {
			return f.getCanonicalFile();
		} catch (IOException e) {
			return f.getAbsoluteFile();
		}
	}

	/**
	 * The files a source value names, as {absolute path, path relative to the walked folder},
	 * sorted. A value of file patterns ("*.c,*.h") is walked under the input folder, leaving out
	 * the output folder and any other folder holding a run log, the output of an earlier run; any
	 * other value is a folder walked whole or a single file, relative to the output folder. Folder
	 * walks keep only the files the path and source filters accept.
	 */
	public List<String[]> walk(String value) {
		List<String[]> files = new ArrayList<String[]>();
		if (value == null || value.isBlank()) {
			return files;
		}
		boolean pattern = value.contains("*") && !value.contains("/");
		Path base = (pattern ? getRootDirectory() : new File(value).isAbsolute() ? new File(value)
				: new File(getProjectRootDirectory(), value)).toPath();
		if (Files.isRegularFile(base)) {
			files.add(new String[] { base.toString(), base.getFileName().toString() });
			return files;
		}
		if (!Files.isDirectory(base)) {
			return files;
		}
		List<String> globs = new ArrayList<String>();
		for (String glob : value.split(",")) {
			globs.add("\\Q" + glob.trim().replace("*", "\\E.*\\Q") + "\\E");
		}
		Path output = getProjectRootDirectory().toPath();
		Path runLog = output.relativize(getLogFile(CoreConstants.RUN_LOG_FILE, "log/run.log").toPath());
		List<Path> found = new ArrayList<Path>();
		try {
			Files.walkFileTree(base, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
					return pattern && (dir.equals(output) || Files.isRegularFile(dir.resolve(runLog)))
							? FileVisitResult.SKIP_SUBTREE : FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFile(Path p, BasicFileAttributes attrs) {
					String name = p.getFileName().toString();
					if (attrs.isRegularFile() && (!pattern || globs.stream().anyMatch(name::matches))) {
						found.add(p);
					}
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException e) {
			CoreLogger.showError("Cannot walk", base);
		}
		Collections.sort(found);
		for (Path p : found) {
			String rel = base.relativize(p).toString().replace(File.separatorChar, '/');
			if (accepted(rel, p.getFileName().toString())) {
				files.add(new String[] { p.toString(), rel });
			}
		}
		return files;
	}

	private boolean accepted(String rel, String name) {
		String pathFilter = getGlobalValue(CoreConstants.PARAMETER_PATH_FILTER);
		if (pathFilter != null && !pathFilter.isBlank() && !matchesAny(pathFilter, rel, false)) {
			return false;
		}
		String sourceFilter = getGlobalValue(CoreConstants.PARAMETER_SOURCE_FILTER);
		boolean exact = "true".equalsIgnoreCase(getGlobalValue("parameter-source-filter-exact-match"));
		return sourceFilter == null || sourceFilter.isBlank() || matchesAny(sourceFilter, name, exact);
	}

	private static boolean matchesAny(String list, String text, boolean exact) {
		for (String item : list.split(",")) {
			String s = item.trim();
			if (!s.isEmpty() && (exact ? text.equals(s) : text.contains(s))) {
				return true;
			}
		}
		return false;
	}
}
