/*
 * Drives the command line end to end against a temporary directory. Help and parse errors run in a
 * child JVM. The clean, utilities and unknown-step jobs run in process with System.out captured,
 * and DriverImpl is given its properties as key=value arguments. Each test then checks the files
 * on disk and the printed text.
 */
package com.ibm.quantumsafe.lang.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the command line and of DriverImpl started with raw properties.
 */
class CryptoCliTest {
	@TempDir
	Path dir;

	/**
	 * Swaps System.out for an in-memory stream while r runs and restores it in finally, so a
	 * failing run cannot leave later output captured. The captured text is decoded with the
	 * default charset.
	 */
	static String run(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return bytes.toString();
	}

	/** Runs CryptoCli in its own JVM, since a parse error ends the process. */
	static String runProcess(int exit, String... args) throws Exception {
		List<String> cmd = new java.util.ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), CryptoCli.class.getName()));
		cmd.addAll(List.of(args));
		// Stderr is merged into stdout so the parse error shows up in the returned text. All
		// output is read before waitFor so the child cannot block on a full pipe.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(exit, p.waitFor());
		return out;
	}

	@Test
	void helpListsEveryOptionAndAnUnknownOptionShowsTheParseError() throws Exception {
		String help = runProcess(0, "-h");
		for (String option : List.of("-i", "-o", "-l", "-ssp", "-clean", "-nmo", "-da", "-rt", "-buildcc", "-em", "-pf",
				"-sf", "-tab", "-ccdir", "-jcc", "-dcc", "-pcc", "-utilities", "-mine_dart_html", "-mine_python_html",
				"-mine_java_html", "-completecc")) {
			// Matching the option together with its trailing comma keeps one option from matching
			// the start of a longer one.
			assertTrue(help.contains(option + ","), option);
		}
		String unknown = runProcess(1, "-nosuch");
		assertTrue(unknown.contains("usage:") && unknown.contains("Unrecognized option: -nosuch"), unknown);
	}

	@Test
	void cleanRemovesEarlierResultsAndWritesTheLogs() throws Exception {
		Path old = Files.createDirectories(dir.resolve("out/report")).resolve("findings.json");
		Files.writeString(old, "{}");
		// The -o path is resolved under the -i directory, which is why the old report sits at
		// dir/out/report and the logs are read from dir/out/log.
		String out = run(() -> CryptoCli.main(new String[] { "-i", dir.toString(), "-o", "out", "-clean", "-ssp", "default" }));
		assertTrue(out.contains("single_steps         : default"), out);
		assertTrue(out.contains("PARAMETERS SENT TO SCA AND ANALYTICS"), out);
		// -clean puts delete-project-root ahead of the step given with -ssp.
		assertTrue(out.contains("parameter-run-single-step               : delete-project-root,default"), out);
		assertFalse(Files.exists(old));
		assertTrue(Files.readString(dir.resolve("out/log/multi-language.log")).contains("DeleteProjectRootDirectoryImpl"));
		assertTrue(Files.exists(dir.resolve("out/log/multi-language-err.log")));
	}

	@Test
	void utilitiesMergeEachListedTargetWithItsSource() throws Exception {
		Files.createDirectories(dir.resolve("merge"));
		Files.createDirectories(dir.resolve("src"));
		Files.createDirectories(dir.resolve("dst"));
		Files.writeString(dir.resolve("merge/source.txt"), "/src/A.java\n");
		Files.writeString(dir.resolve("merge/target.txt"), "/dst/A.java\n/dst/B.java\n");
		Files.writeString(dir.resolve("src/A.java"), "// new header\npackage a;\nclass A { int x; }\n");
		Files.writeString(dir.resolve("dst/A.java"), "// old header\npackage b;\nclass Old {}\n");
		Files.writeString(dir.resolve("dst/B.java"), "package b;\nclass B {}\n");
		// Both list files give paths under the -utilities root. A.java keeps its old header and
		// package line and takes the rest from its source. B.java has no listed source, so it
		// stays as it was.
		String out = run(() -> CryptoCli.main(new String[] { "-utilities", dir.toString(), "-i", dir.toString() }));
		assertEquals("// old header\npackage b;\nclass A { int x; }\n", Files.readString(dir.resolve("dst/A.java")));
		assertEquals("package b;\nclass B {}\n", Files.readString(dir.resolve("dst/B.java")));
		assertTrue(out.contains("No Corresponding Source File : B.java"), out);
	}

	@Test
	void driverImplRunsTheStepNamedInItsProperties() throws Exception {
		Path out = Files.createDirectories(dir.resolve("out/java"));
		// The step deletes project-root under root, here dir/out, so its out/java subdirectory
		// must be gone afterwards.
		DriverImpl.main(new String[] { "parameter-run-single-step=delete-project-root", "project-root=out",
				"root=" + dir });
		assertFalse(Files.exists(out));
	}

	@Test
	void anUnknownStepDoesNothing() throws Exception {
		Path kept = Files.createDirectories(dir.resolve("out/report"));
		String out = run(() -> CryptoCli.main(new String[] { "-i", dir.toString(), "-o", "out", "-ssp", "no-such-step" }));
		assertTrue(Files.exists(kept));
		// An unknown step is skipped quietly: nothing is deleted, no error is printed and no task
		// is reported.
		assertFalse(out.contains("ERROR") || out.contains("Task :"), out);
	}
}
