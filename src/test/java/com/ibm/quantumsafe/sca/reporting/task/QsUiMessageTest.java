/*
 * Runs the analyze-qs-ui-message step and parses the HTML page it writes under out/report with
 * jsoup, checking its header cells and row cells. One test instead builds the decision table
 * directly from a findings JSON, to check the rules the page rests on. Each test works in its own
 * temporary folder dir, and page() reads the file that the last run left there. Every run goes
 * through quietly, so the console output of the runs is discarded.
 */
package com.ibm.quantumsafe.sca.reporting.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.quantumsafe.lang.driver.CryptoCli;
import com.ibm.quantumsafe.lang.driver.DriverImpl;
import com.ibm.quantumsafe.sca.reporting.qs.CryptoDecisionRow;
import com.ibm.quantumsafe.sca.reporting.qs.CryptoDecisionTable;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings;
import com.turandot.framework.enumeration.DebugLevel;
import com.turandot.framework.gson.GsonHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Step analyze-qs-ui-message: the decision table of a findings file as an HTML page, and the
 * decision-table rules the page rests on.
 */
class QsUiMessageTest {
	/**
	 * Test resources: the Java sample under scan/p and the findings.json that two tests read
	 * directly.
	 */
	static final Path RES = Path.of("src/test/resources/tasks").toAbsolutePath();

	/**
	 * JUnit gives each test a fresh folder and removes it afterwards. It is the input root of
	 * every run, and through "out" it is also the parent of the output tree.
	 */
	@TempDir
	Path dir;

	/**
	 * Replaces System.out with a stream that discards everything while r runs. The finally block
	 * restores the old stream even when r throws, so later output is not lost.
	 */
	static void quietly(ThrowingRunnable r) throws Exception {
		PrintStream out = System.out;
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		try {
			r.run();
		} finally {
			System.setOut(out);
		}
	}

	/**
	 * Runnable with a checked exception, so CryptoCli.main and a throwing constructor can be
	 * passed as lambdas.
	 */
	interface ThrowingRunnable {
		void run() throws Exception;
	}

	/**
	 * Text of every element that the CSS selector matches, in document order. If nothing matches,
	 * the list is empty.
	 */
	static List<String> texts(Document page, String css) {
		return page.select(css).stream().map(Element::text).collect(Collectors.toList());
	}

	/**
	 * Parses the file again on every call, so a page read after a second run shows that run's
	 * output.
	 */
	Document page() throws IOException {
		return Jsoup.parse(dir.resolve("out/report/qs-ui-message.html").toFile());
	}

	@Test
	void javaScanGivesOneRowPerFindingAndNoFindingsAnEmptyTable() throws Exception {
		// One Java source in dir/p gives the scan something to find.
		Files.createDirectories(dir.resolve("p"));
		Files.copy(RES.resolve("scan/p/Crypto.java"), dir.resolve("p/Crypto.java"));
		String[] scan = { "-i", dir.toString(), "-o", "out" };
		String[] step = { "-i", dir.toString(), "-o", "out", "-ssp", "analyze-qs-ui-message" };

		// The step runs before any scan has produced findings. The assertions show it still writes
		// a page, with one table and no header or data cells.
		quietly(() -> CryptoCli.main(step));
		Document empty = page();
		assertEquals(1, empty.select("table").size());
		assertEquals(0, empty.select("th, td").size());

		// The scan writes report/findings.json under out, and the next step run reads it; the page
		// title names that file.
		quietly(() -> CryptoCli.main(scan));
		quietly(() -> CryptoCli.main(step));
		Document page = page();
		assertEquals("Crypto Decision Table for report/findings.json", page.title());
		// Header cells are prefixed decision: or outcome: by the kind of variable.
		assertEquals(List.of("decision:title", "decision:tool_tip", "outcome:assetType", "outcome:library"),
				texts(page, "th"));
		// td:eq(0) takes the first cell of each row. The list is sorted because only the set of
		// titles is checked, not the row order.
		List<String> titles = texts(page, "tr td:eq(0)");
		titles.sort(null);
		assertEquals(List.of("EQUALS java.security.MessageDigest.digest", "EQUALS java.security.MessageDigest.getInstance",
				"EQUALS javax.crypto.Cipher.getInstance"), titles);
		// The fourth column is outcome:library, and it reads JCA in all three rows.
		assertEquals(List.of("JCA", "JCA", "JCA"), texts(page, "tr td:eq(3)"));
	}

	/** Variables once each, sorted; a decision's values once each; identical findings one row. */
	@Test
	void decisionTableHasDistinctVariablesValuesAndRows() throws Exception {
		CryptoFindings findings = GsonHelper.fromJson(Files.readString(RES.resolve("findings.json")), CryptoFindings.class);
		// A one-element array lets the lambda hand the constructed table back out, since a lambda
		// cannot assign to a local variable.
		CryptoDecisionTable[] table = new CryptoDecisionTable[1];
		quietly(() -> table[0] = new CryptoDecisionTable(findings, DebugLevel.NONE));

		// List.copyOf keeps the order the table returns. The expected lists are alphabetical, so
		// variables come back sorted.
		assertEquals(List.of("title", "tool_tip"), List.copyOf(table[0].getDecisionVariables()));
		assertEquals(List.of("assetType", "description", "library", "name", "severity"),
				List.copyOf(table[0].getOutcomeVariables()));
		// findings.json gives two rules because identical findings merge into one row.
		assertEquals(2, table[0].getRuleCount());
		// The MD5 row is picked as the one whose outcome variables include library. The Cipher row
		// has no library value, as the missing-values test shows.
		CryptoDecisionRow md5 = table[0].getDecisionRows().stream()
				.filter(r -> r.getOutcomeVariables().contains("library")).findFirst().get();
		String toolTips = md5.getDecisions().stream().filter(d -> d.getVariable().equals("tool_tip")).findFirst().get()
				.getText();
		// Distinct tool_tip values of a merged row are joined with " OR ", so splitting gives back
		// the two values.
		assertEquals(2, toolTips.split(" OR ").length);
		assertTrue(toolTips.contains("EQUALS \"MD5\""));
		// Outcome values keep every non-null value in order: both vulnerabilities, one description.
		assertEquals("weak-hash, quantum", md5.getOutcomes().stream().filter(o -> o.getVariable().equals("name"))
				.findFirst().get().getText());
	}

	/** A row without a value for a column gets an empty cell, so every row has all columns. */
	@Test
	void missingValuesGiveEmptyCells() throws Exception {
		// DriverImpl takes key=value arguments. project-root=out puts the output under dir/out,
		// where page() looks. source-qs-ui-message-json points the step at findings.json directly,
		// so no scan is needed.
		String[] args = { "root=" + dir, "project-root=out", "parameter-run-single-step=analyze-qs-ui-message",
				"source-qs-ui-message-json=" + RES.resolve("findings.json") };
		quietly(() -> DriverImpl.main(args));
		Document page = page();
		// Seven columns: the two decision variables plus the five outcome variables.
		assertEquals(7, page.select("th").size());
		// Cells are trimmed before comparing. Columns without a value are written as &nbsp; cells,
		// as the raw-file check below confirms.
		List<String> cipherRow = texts(page, "tr:has(td:contains(Cipher)) td");
		assertEquals(List.of("EQUALS javax.crypto.Cipher.getInstance", "EQUALS javax.crypto.Cipher.getInstance",
				"algorithm", "", "", "", ""), cipherRow.stream().map(String::trim).collect(Collectors.toList()));
		assertTrue(Files.readString(dir.resolve("out/report/qs-ui-message.html")).contains("<td>&nbsp;</td>"));
		// subList(2, 7) skips the two decision cells and keeps the five outcome cells. Several
		// values are joined with ", ", and a repeated value is kept, as in "3, 3".
		assertEquals(List.of("algorithm", "MD5 is broken", "JCA", "weak-hash, quantum", "3, 3"),
				texts(page, "tr:has(td:contains(MD5)) td").subList(2, 7));
	}
}
