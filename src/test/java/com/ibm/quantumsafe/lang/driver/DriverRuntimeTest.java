/*
 * Drives a probe task through the driver's per-file walk. It checks what the task sees for each
 * file, what lands in the mirrored output tree, how a failing file is counted and logged, and how
 * the single-step parameter is split. ProbeDriver gives the tests three ways into the driver:
 * running one task with local parameters, reading the step list, and reading the failure count.
 * ProbeTask appends one pipe-joined record per file to the static list seen, which each test
 * clears before the walk it inspects.
 */
package com.ibm.quantumsafe.lang.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.turandot.framework.TaskStatus;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.ConfigContainer;
import com.turandot.framework.standalone.IStandaloneTask;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The runtime rules the driver's steps rest on: parameter fallback, the per-file walk with its
 * mirrored writer, and the step list.
 */
class DriverRuntimeTest {
	/**
	 * JUnit creates a fresh folder for each test; it is the driver's root, so the inputs and the
	 * out project root both live under it.
	 */
	@TempDir
	Path dir;

	/**
	 * runTask receives only the task's class, so records go to a static list the test can read
	 * afterwards.
	 */
	static final List<String> seen = new ArrayList<>();

	/** Records what a task sees for each file and mirrors the file upper-cased. */
	public static class ProbeTask implements IStandaloneTask {
		@Override
		public TaskStatus execute(ITaskSupport support) throws Exception {
			// One record per file: short path, file name, file-type, last-file flag, tab size,
			// preprocessed target and an unknown key, which the expected strings show comes back
			// empty.
			seen.add(support.getShortFilePath() + "|" + support.getFileName() + "|" + support.getParameterValue("file-type")
					+ "|" + support.isLastFile() + "|" + support.getParameterValue("parameter-tab-size") + "|"
					+ support.getParameterValue("target-java-preprocessed") + "|" + support.getParameterValue("no-such-key"));
			// Throwing on this file lets the test check that the walk still records it, counts one
			// failure and logs its path to run-err.log.
			if (support.getShortFilePath().equals("b/Bad.java")) {
				throw new IllegalStateException("broken file");
			}
			// The mirrored writer puts output at the file's short path under the target folder, so
			// a/A.java ends up at out/probe/a/A.java.
			PrintWriter out = support.getMirroredPrintWriter();
			out.print(new String(support.getSource().getStream().readAllBytes()).toUpperCase());
			support.flushAndClose(out);
			return new TaskStatus();
		}

		@Override
		public boolean isRunOnce() {
			return false;
		}

		@Override
		public boolean isAlwaysExecute() {
			return false;
		}
	}

	/**
	 * Gives the tests three entry points into the driver: probe, steps and failures.
	 */
	static class ProbeDriver extends DriverImpl {
		ProbeDriver(ConfigContainer cc) throws Exception {
			super(cc);
		}

		void probe(String source) {
			// The lambda fills the task's local parameters; source-path may be a glob or a folder,
			// and target-path is a folder under the project root.
			runTask(ProbeTask.class, lparms -> {
				lparms.addParm("source-path", source);
				lparms.addParm("target-path", "probe");
			});
		}

		List<String> steps() {
			return getSingleSteps();
		}

		int failures() {
			return getDriverStatus().getFailures().size();
		}
	}

	@Test
	void perFileWalkMirrorsEachSourceAndFallsBackToDefaults() throws Exception {
		Files.createDirectories(dir.resolve("a"));
		Files.createDirectories(dir.resolve("b"));
		Files.createDirectories(dir.resolve("out/old"));
		Files.writeString(dir.resolve("a/A.java"), "class a {}");
		Files.writeString(dir.resolve("b/Bad.java"), "x");
		Files.writeString(dir.resolve("b/c.py"), "y");
		Files.writeString(dir.resolve("out/old/Old.java"), "not an input");
		seen.clear();
		// project-root=out is relative to root, so out/old/Old.java lies inside the project root
		// and, as the expected records show, the walk skips it.
		ProbeDriver driver = new ProbeDriver(new ConfigContainer(new String[] { "root=" + dir, "project-root=out",
				"parameter-tab-size=8", "parameter-run-single-step=default" }));
		// The glob matches A.java and Bad.java; c.py does not match, and nothing under out is
		// visited.
		driver.probe("*.java");
		// A.java is not the last file and Bad.java is. Tab size 8 comes from the config, while
		// file-type java and java/preprocessed are filled in without being set.
		assertEquals(List.of("a/A.java|a.A.java|java|false|8|java/preprocessed|", "b/Bad.java|b.Bad.java|java|true|8|java/preprocessed|"),
				seen);
		assertEquals("CLASS A {}", Files.readString(dir.resolve("out/probe/a/A.java")));
		assertEquals(1, driver.failures());
		assertTrue(Files.readString(dir.resolve("out/log/run-err.log")).contains("b/Bad.java"));

		seen.clear();
		// A folder name under the project root is walked too; out/probe holds only the mirrored
		// A.java, which is therefore also the last file.
		driver.probe("probe");
		assertEquals(List.of("a/A.java|a.A.java|java|true|8|java/preprocessed|"), seen);
		seen.clear();
		// A folder that does not exist runs the task on no file.
		driver.probe("no/such/folder");
		assertTrue(seen.isEmpty());
	}

	@Test
	void stepListIsSplitOnCommasAndUnknownNamesMapToDefault() throws Exception {
		// The expected split keeps the empty entry and the leading blank of the last name, so
		// names are not trimmed.
		ProbeDriver driver = new ProbeDriver(new ConfigContainer(new String[] { "root=" + dir,
				"parameter-run-single-step=delete-project-root,,crypto-name-matching-only, no-such-step" }));
		driver.execute();
		assertEquals(List.of("delete-project-root", "", "crypto-name-matching-only", " no-such-step"),
				driver.steps());
		assertEquals(DriverSingelStepEnum.JAVA_PARSER, DriverSingelStepEnum.DEFAULT.getEnum("java-parser"));
		// A name with no matching step maps to DEFAULT rather than throwing.
		assertEquals(DriverSingelStepEnum.DEFAULT, DriverSingelStepEnum.DEFAULT.getEnum("no-such-step"));
	}
}
