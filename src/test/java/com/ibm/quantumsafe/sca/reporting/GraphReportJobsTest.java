/*
 * Runs the scanner's command line end to end on sample sources copied into a fresh temporary
 * folder, then checks the JSON reports it writes under qs_scan_result. The scan helper copies
 * samples, puts the input folder first among the arguments and silences standard output. The
 * findings, dashboardCalls and start helpers reduce report JSON to sorted strings, per-language
 * counts or one position, so tests compare plain values. Several tests scan the same folder more
 * than once and rely on the earlier run's files, clearing CryptoFindings.getInstance() before some
 * reruns; one test drives DriverImpl directly through a ConfigContainer instead.
 */
package com.ibm.quantumsafe.sca.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.quantumsafe.lang.driver.CryptoCli;
import com.ibm.quantumsafe.lang.driver.DriverImpl;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings;
import com.turandot.framework.standalone.ConfigContainer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The scan jobs through the command line and the driver, on the sample sources of
 * src/test/resources/graph: findings, CBOM and dashboard of Java, Python, Dart and C scans, the
 * report variants (-nmo, -clean, -rt, -da), the single steps and the external targets.
 */
class GraphReportJobsTest {
	/**
	 * Resolved against the working directory once at class load, so the tests must run from the
	 * project root for the samples to be found.
	 */
	static final Path RES = Path.of("src/test/resources/graph").toAbsolutePath();

	/**
	 * Kept in the sorted order findings() produces, so it can be compared with assertEquals
	 * directly. It holds 12 Vault.java entries followed by 8 Hasher.java entries; later counts
	 * (12, 8, 20) and subList(0, 12) depend on that split.
	 */
	static final List<String> JAVA = List.of("com/acme/app/Vault.java:12 javax.crypto.Cipher.getInstance JCA blockcipher",
			"com/acme/app/Vault.java:13 javax.crypto.spec.SecretKeySpec.SecretKeySpec JCA blockcipher",
			"com/acme/app/Vault.java:14 javax.crypto.Cipher.init JCA blockcipher",
			"com/acme/app/Vault.java:14 javax.crypto.spec.GCMParameterSpec.GCMParameterSpec JCA ae",
			"com/acme/app/Vault.java:15 javax.crypto.Cipher.doFinal JCA blockcipher",
			"com/acme/app/Vault.java:19 java.security.KeyPairGenerator.getInstance JCA pke",
			"com/acme/app/Vault.java:20 java.security.KeyPairGenerator.initialize JCA pke",
			"com/acme/app/Vault.java:21 java.security.KeyPairGenerator.generateKeyPair JCA pke",
			"com/acme/app/Vault.java:22 java.security.Signature.getInstance JCA signature",
			"com/acme/app/Vault.java:23 java.security.Signature.initSign JCA signature",
			"com/acme/app/Vault.java:24 java.security.Signature.update JCA signature",
			"com/acme/app/Vault.java:25 java.security.Signature.sign JCA signature",
			"com/acme/crypto/Hasher.java:11 java.security.MessageDigest.getInstance JCA hash",
			"com/acme/crypto/Hasher.java:15 java.security.MessageDigest.digest JCA hash",
			"com/acme/crypto/Hasher.java:19 javax.crypto.Mac.getInstance JCA mac",
			"com/acme/crypto/Hasher.java:20 javax.crypto.Mac.init JCA mac",
			"com/acme/crypto/Hasher.java:20 javax.crypto.spec.SecretKeySpec.SecretKeySpec JCA blockcipher",
			"com/acme/crypto/Hasher.java:21 javax.crypto.Mac.doFinal JCA mac",
			"com/acme/crypto/Hasher.java:25 java.security.MessageDigest.digest JCA hash",
			"com/acme/crypto/Hasher.java:25 java.security.MessageDigest.getInstance JCA hash");

	/**
	 * JUnit gives each test method a new empty folder, which serves both as the scan input and,
	 * through qs_scan_result, as the output root.
	 */
	@TempDir
	Path dir;

	/** Copies the samples (if any) into the input folder, runs the command line on it quietly. */
	Path scan(String samples, String... args) throws IOException {
		// A null samples argument rescans whatever an earlier call or the test itself already put
		// in the folder.
		if (samples != null) {
			// Copied into the folder root, so sample-relative paths such as
			// com/acme/app/Vault.java become the file paths in the reports.
			copy(RES.resolve(samples), dir);
		}
		// The input folder always leads; callers pass only the remaining flags.
		List<String> all = new ArrayList<String>(List.of("-i", dir.toString()));
		all.addAll(List.of(args));
		PrintStream out = System.out;
		// Output is swallowed only for the duration of the run; the finally block restores the
		// original stream even when main throws.
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		try {
			CryptoCli.main(all.toArray(new String[0]));
		} finally {
			System.setOut(out);
		}
		// The default output location under the input folder is returned, whether or not the run
		// wrote anything there.
		return dir.resolve("qs_scan_result");
	}

	/**
	 * Copies regular files recursively, creating missing parent folders. Files.copy without
	 * REPLACE_EXISTING throws if a target exists, so two sample sets copied into one folder must
	 * not share a relative path.
	 */
	static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Maps from/x/y onto to/x/y.
				Path target = to.resolve(from.relativize(f).toString());
				Files.createDirectories(target.getParent());
				Files.copy(f, target);
			}
		}
	}

	/**
	 * Throws if the file's top-level JSON value is not an object.
	 */
	static JsonObject json(Path file) throws IOException {
		return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
	}

	/** "path:line name library primitive" of every finding of a language, sorted. */
	static List<String> findings(JsonObject findings, String language) {
		// Walks the tree of report languages (file_type), then their files, then each file's
		// crypto_info entries. Each finding becomes one string, e.g.
		// "com/acme/crypto/Hasher.java:11 java.security.MessageDigest.getInstance JCA hash".
		List<String> list = new ArrayList<String>();
		for (JsonElement lang : findings.getAsJsonArray("children")) {
			// A language entry without a children array adds nothing instead of failing, so an
			// empty scan yields an empty list.
			if (lang.getAsJsonObject().get("file_type").getAsString().equals(language)
					&& lang.getAsJsonObject().has("children")) {
				for (JsonElement file : lang.getAsJsonObject().getAsJsonArray("children")) {
					for (JsonElement info : file.getAsJsonObject().getAsJsonArray("crypto_info")) {
						JsonObject i = info.getAsJsonObject();
						JsonObject p = i.getAsJsonObject("crypto_properties");
						list.add(i.get("file_path").getAsString() + ":" + i.get("call_line").getAsInt() + " "
								+ i.get("title").getAsString() + " " + p.get("library").getAsString() + " "
								+ p.get("primitive").getAsString());
					}
				}
			}
		}
		// The sort makes the result independent of report order. It is a string sort, so
		// "py/digests.py:12" comes before "py/digests.py:7".
		Collections.sort(list);
		return list;
	}

	/** Per language of the dashboard: its crypto calls. */
	static Map<String, Integer> dashboardCalls(JsonObject dashboard) {
		// Map equality is content-based, so the result compares equal to Map.of literals. If
		// file_type repeated, the last entry would win.
		Map<String, Integer> calls = new TreeMap<String, Integer>();
		for (JsonElement r : dashboard.getAsJsonArray("children")) {
			// Each dashboard child is one language; its statistics.Crypto_calls value is the count
			// kept.
			calls.put(r.getAsJsonObject().get("file_type").getAsString(),
					r.getAsJsonObject().getAsJsonObject("statistics").get("Crypto_calls").getAsInt());
		}
		return calls;
	}

	@Test
	void javaScanReportsEachCryptoCallUnderItsFileWithCbomDashboardAndMetrics() throws Exception {
		Path out = scan("java", "-l", ".java");
		JsonObject findings = json(out.resolve("report/findings.json"));
		assertEquals(JAVA, findings(findings, "java"));
		// 20 artifacts, one per entry of JAVA.
		assertEquals(20, findings.get("num_artifacts").getAsInt());
		// The third scanned file (Files_scanned is 3 below) yields no finding and must not appear
		// in the report at all.
		assertFalse(findings.toString().contains("Plain.java"));

		JsonObject cbom = json(out.resolve("report/cbom.json"));
		assertEquals("1.4-cbom-1.0", cbom.get("specVersion").getAsString());
		assertEquals(20, cbom.getAsJsonArray("components").size());
		JsonObject component = cbom.getAsJsonArray("components").get(0).getAsJsonObject();
		JsonObject context = component.getAsJsonObject("cryptoProperties").getAsJsonArray("detectionContext").get(0)
				.getAsJsonObject();
		// Each component is named after the file of its detection context and carries one line
		// number, matching one component per call (20 in all).
		assertEquals(component.get("name").getAsString(), context.get("filePath").getAsString());
		assertEquals(1, context.getAsJsonArray("lineNumbers").size());

		JsonObject stats = json(out.resolve("report/dashboard.json")).getAsJsonArray("children").get(0).getAsJsonObject()
				.getAsJsonObject("statistics");
		assertEquals(20, stats.get("Crypto_calls").getAsInt());
		assertEquals(3, stats.get("Files_scanned").getAsInt());
		assertEquals(20, stats.getAsJsonObject("Libraries").get("JCA").getAsInt());
		// 12 matches the Vault.java entries of JAVA.
		assertEquals(12, stats.getAsJsonObject("Files").get("com/acme/app/Vault.java").getAsInt());
		JsonObject metrics = json(out.resolve("report/metrics-summary.json")).getAsJsonObject("languages")
				.getAsJsonObject("java").getAsJsonObject("files");
		assertEquals(3, metrics.size());
		// A lower bound only, since the exact line count depends on the sample's layout.
		assertTrue(metrics.getAsJsonObject("com/acme/app/Vault.java").get("totalLinesOfCode").getAsInt() > 20);
	}

	@Test
	void nameMatchingOnlyReportsFromTheSimpleNameMatchingGraph() throws Exception {
		// Name-matching mode must give the same findings while writing only the
		// simple-name-matching graph, never the integrated one.
		Path out = scan("java", "-l", ".java", "-nmo");
		assertEquals(JAVA, findings(json(out.resolve("report/findings.json")), "java"));
		assertTrue(Files.exists(out.resolve("java/graph/simple-name-matching.rdf")));
		assertFalse(Files.exists(out.resolve("java/graph/global-integrated.rdf")));
	}

	@Test
	void cleanRemovesEarlierResultsFirst() throws Exception {
		// A stale file is planted where the scan writes, so its absence afterwards shows -clean
		// emptied the output before running.
		Path stale = Files.createDirectories(dir.resolve("qs_scan_result/java/graph")).resolve("stale.rdf");
		Files.writeString(stale, "");
		Path out = scan("java", "-l", ".java", "-clean");
		assertFalse(Files.exists(stale));
		// The cleaned run must still produce the full report.
		assertEquals(20, json(out.resolve("report/findings.json")).get("num_artifacts").getAsInt());
	}

	@Test
	void regressionTestKeepsTimestampedCopiesOfFindingsDashboardAndCbom() throws Exception {
		// Each test gets a fresh folder, so each regression subfolder must hold exactly one
		// timestamped copy.
		Path out = scan("java", "-l", ".java", "-rt");
		Map<String, JsonObject> copies = new TreeMap<String, JsonObject>();
		for (String kind : List.of("findings", "dashboard", "cbom")) {
			File[] files = out.resolve("regression/" + kind).toFile().listFiles();
			assertEquals(1, files.length, kind);
			copies.put(kind, json(files[0].toPath()));
		}
		assertEquals("dynamic", copies.get("findings").get("id").getAsString());
		assertEquals(20, copies.get("cbom").getAsJsonArray("components").size());
		assertEquals(Map.of("java", 20), dashboardCalls(copies.get("dashboard")));
	}

	@Test
	void dataAnalyticsWritesTheCallSitesOfEachCryptoCallAndTheirCountPerFile() throws Exception {
		Path out = scan("java", "-l", ".java", "-da");
		JsonObject targets = json(out.resolve("java/transfer-target-map.json"));
		assertEquals("[\"com/acme/app/Vault.java:12\"]", targets.get("javax.crypto.Cipher.getInstance").toString());
		assertEquals(2, targets.getAsJsonArray("java.security.MessageDigest.getInstance").size());
		JsonObject perFile = json(out.resolve("java/files-by-frequency.json"));
		assertEquals(12, perFile.get("com/acme/app/Vault.java").getAsInt());
		assertEquals(8, perFile.get("com/acme/crypto/Hasher.java").getAsInt());
	}

	@Test
	void singleStepsRunOnTheFilesAnEarlierRunLeft() throws Exception {
		// The full first run leaves every intermediate file that the single steps read.
		Path out = scan("java", "-l", ".java");
		// The TreeMap runs the steps in key order (analyze-model, build-rcg-from-rdf,
		// complete-dependencies, and so on), not pipeline order. This works because each step
		// reads only files that the first run left.
		Map<String, String> outputs = new TreeMap<String, String>(Map.of("java-parser", "java/tokenize/com/acme/app/Vault.java",
				"process-model", "java/nested-calls-resolved/com/acme/app/Vault.java", "analyze-model",
				"java/graph/global-isolated-data-trace-collapsed.rdf", "java-build-graph-model",
				"java/graph/local-combined.rdf", "merge-dependencies", "java/graph/global-integrated.rdf",
				"complete-dependencies", "java/graph/global-integrated-complete.rdf", "isolate-dependencies",
				"java/graph/global-integrated-isolated-complete.rdf", "propagate-constants",
				"java/graph/global-isolated-data-trace.rdf", "isolate-graph-model", "java/graph/traced-calls.rdf"));
		outputs.put("build-rcg-from-rdf", "report/findings.json");
		for (Map.Entry<String, String> step : outputs.entrySet()) {
			// Only that step's own output is removed, so its presence afterwards proves that this
			// step wrote it.
			Files.deleteIfExists(out.resolve(step.getValue()));
			CryptoFindings.getInstance().clear();
			// Null samples: the step reruns on the folder as left, without copying again.
			scan(null, "-l", ".java", "-ssp", step.getKey());
			assertTrue(Files.exists(out.resolve(step.getValue())), step.getKey());
		}
		// The findings.json rebuilt by build-rcg-from-rdf must still equal the first run's
		// findings.
		assertEquals(JAVA, findings(json(out.resolve("report/findings.json")), "java"));
		assertTrue(Files.readString(out.resolve("java/graph/traced-calls.rdf")).contains("<p:PATH> \"javax.crypto.Mac.init\""));
	}

	@Test
	void externalTargetsReceiveTheResultsOfAScanAndOfTheCbomAndSummaryReportSteps() throws Exception {
		// Here the driver runs from a ConfigContainer, so the samples must be copied in by hand.
		copy(RES.resolve("java"), dir);
		// Slots 0 to 2 back target-external-1 to -3, which receive the findings, the CBOM and the
		// dashboard, as the assertions below show.
		StringWriter[] sent = { new StringWriter(), new StringWriter(), new StringWriter() };
		ConfigContainer cc = config("multi-language-selection");
		for (int i = 0; i < 3; i++) {
			cc.setTarget("target-external-" + (i + 1), new PrintWriter(sent[i]));
		}
		// One execute runs the whole multi-language-selection step and writes to all three
		// targets.
		new DriverImpl(cc).execute();
		assertEquals(JAVA, findings(JsonParser.parseString(sent[0].toString()).getAsJsonObject(), "java"));
		assertEquals(20, JsonParser.parseString(sent[1].toString()).getAsJsonObject().getAsJsonArray("components").size());
		assertEquals(Map.of("java", 20), dashboardCalls(JsonParser.parseString(sent[2].toString()).getAsJsonObject()));

		StringWriter cbom = new StringWriter();
		// The cbom and summary-report steps run alone on the files the first execute left under
		// out, each sending to a single target-external.
		cc = config("cbom");
		cc.setTarget("target-external", new PrintWriter(cbom));
		new DriverImpl(cc).execute();
		assertEquals(20, JsonParser.parseString(cbom.toString()).getAsJsonObject().getAsJsonArray("components").size());
		StringWriter summary = new StringWriter();
		cc = config("summary-report");
		cc.setTarget("target-external", new PrintWriter(summary));
		new DriverImpl(cc).execute();
		assertEquals(Map.of("java", 20), dashboardCalls(JsonParser.parseString(summary.toString()).getAsJsonObject()));
	}

	/**
	 * The step name goes into parameter-run-single-step; the output lands in the out folder under
	 * the temporary root, and only .java files are processed.
	 */
	ConfigContainer config(String steps) throws IOException {
		return new ConfigContainer(new String[] { "root=" + dir, "project-root=out", "parameter-run-single-step=" + steps,
				"parameter-language-processing-list=.java" });
	}

	@Test
	void aFolderWithoutJavaFilesGivesEmptyFindingsAndValidEmptyCbomAndDashboard() throws Exception {
		// The folder holds no source file of the selected language.
		Files.writeString(dir.resolve("readme.txt"), "no code");
		Path out = scan(null, "-l", ".java");
		JsonObject findings = json(out.resolve("report/findings.json"));
		assertEquals(0, findings.get("num_artifacts").getAsInt());
		// Empty because the java entry has no children, which findings() skips.
		assertEquals(List.of(), findings(findings, "java"));
		JsonObject cbom = json(out.resolve("report/cbom.json"));
		// Even with nothing found, the CBOM keeps its format field and an empty components array,
		// and the dashboard still lists java with 0.
		assertEquals("CycloneDX", cbom.get("bomFormat").getAsString());
		assertEquals(0, cbom.getAsJsonArray("components").size());
		assertEquals(Map.of("java", 0), dashboardCalls(json(out.resolve("report/dashboard.json"))));
		// An empty error log shows the empty scan raised no logged error.
		assertEquals("", Files.readString(out.resolve("log/multi-language-err.log")));
	}

	// ===== issue 6: Python, Dart and C, and the mixed default scan ===============================

	@Test
	void pythonScanResolvesImportsAliasesFromImportsAndModuleCalls() throws Exception {
		// The mixed folder holds several languages; -l .py restricts this run to Python.
		Path out = scan("mixed", "-l", ".py");
		assertEquals(List.of("py/digests.py:12 Crypto.Cipher.AES.new PyCryptodome blockcipher",
				"py/digests.py:17 hmac.new hmac mac", "py/digests.py:7 hashlib.sha256 hashlib hash",
				"py/tokens.py:11 cryptography.fernet.Fernet.encrypt cryptography ae",
				"py/tokens.py:15 cryptography.hazmat.primitives.ciphers.Cipher cryptography blockcipher",
				"py/tokens.py:15 cryptography.hazmat.primitives.ciphers.Cipher.encryptor cryptography blockcipher",
				"py/tokens.py:15 cryptography.hazmat.primitives.ciphers.algorithms.AES cryptography blockcipher",
				"py/tokens.py:15 cryptography.hazmat.primitives.ciphers.modes.CBC cryptography blockcipher",
				"py/tokens.py:7 cryptography.fernet.Fernet.generate_key cryptography ae",
				"py/tokens.py:8 cryptography.fernet.Fernet cryptography ae"),
				findings(json(out.resolve("report/findings.json")), "python"));
		// One CBOM component and one dashboard call per finding: 10.
		assertEquals(10, json(out.resolve("report/cbom.json")).getAsJsonArray("components").size());
		assertEquals(Map.of("python", 10), dashboardCalls(json(out.resolve("report/dashboard.json"))));
	}

	@Test
	void dartScanResolvesImportsPrefixesConstructorsAndMethodsOfTypedVariables() throws Exception {
		Path out = scan("mixed", "-l", ".dart");
		assertEquals(List.of("dart/hashing.dart:10 cryptography.AesGcm.with256bits package:cryptography ae",
				"dart/hashing.dart:11 cryptography.AesGcm.newSecretKey package:cryptography ae",
				"dart/hashing.dart:12 cryptography.AesGcm.encrypt package:cryptography ae",
				"dart/hashing.dart:4 cryptography.Sha256 package:cryptography hash",
				"dart/hashing.dart:5 cryptography.Sha256.hash package:cryptography hash",
				"dart/signing.dart:13 crypto.md5.convert package:crypto hash",
				"dart/signing.dart:5 cryptography.Ed25519 package:cryptography signature",
				"dart/signing.dart:8 cryptography.Ed25519.newKeyPair package:cryptography signature",
				"dart/signing.dart:9 cryptography.Ed25519.sign package:cryptography signature"),
				findings(json(out.resolve("report/findings.json")), "dart"));
		assertEquals(9, json(out.resolve("report/cbom.json")).getAsJsonArray("components").size());
	}

	@Test
	void cScanReportsOpenSslFunctionsByName() throws Exception {
		// Functions such as MD5 and SHA256 are reported by their bare C names.
		Path out = scan("mixed", "-l", ".c");
		assertEquals(List.of("c/digest.c:10 MD5 OpenSSL hash", "c/digest.c:11 EVP_DigestFinal_ex OpenSSL hash",
				"c/digest.c:6 EVP_MD_CTX_new OpenSSL hash", "c/digest.c:7 EVP_DigestInit_ex OpenSSL hash",
				"c/digest.c:7 EVP_sha256 OpenSSL hash", "c/digest.c:8 EVP_DigestUpdate OpenSSL hash",
				"c/digest.c:9 SHA256 OpenSSL hash", "c/keys.c:5 RSA_generate_key_ex OpenSSL pke",
				"c/keys.c:9 EVP_EncryptInit_ex OpenSSL blockcipher", "c/keys.c:9 EVP_aes_256_gcm OpenSSL ae"),
				findings(json(out.resolve("report/findings.json")), "c"));
		assertEquals(Map.of("c", 10), dashboardCalls(json(out.resolve("report/dashboard.json"))));
	}

	@Test
	void defaultScanOfAMixedFolderJoinsEveryLanguageInOneReport() throws Exception {
		// Java samples plus the mixed set, with no -l, so every language is scanned.
		copy(RES.resolve("java"), dir);
		Path out = scan("mixed");
		// 49 = 10 + 9 + 0 + 20 + 10; the jar row appears even with no calls.
		Map<String, Integer> expected = Map.of("c", 10, "dart", 9, "jar", 0, "java", 20, "python", 10);
		assertEquals(expected, dashboardCalls(json(out.resolve("report/dashboard.json"))));
		assertEquals(49, json(out.resolve("report/findings.json")).get("num_artifacts").getAsInt());
		assertEquals(49, json(out.resolve("report/cbom.json")).getAsJsonArray("components").size());
		CryptoFindings.getInstance().clear();
		// A name-matching rerun with -clean keeps the same counts but leaves no Python data-trace
		// graph.
		scan(null, "-nmo", "-clean");
		assertEquals(expected, dashboardCalls(json(out.resolve("report/dashboard.json"))));
		assertFalse(Files.exists(out.resolve("python/graph/global-isolated-data-trace.rdf")));
	}

	@Test
	void pathAndSourceFiltersRestrictTheFilesAndTabSizeMovesPositions() throws Exception {
		// Both sample sets together; their relative paths must not overlap, or copy throws.
		copy(RES.resolve("java"), dir);
		copy(RES.resolve("mixed"), dir);
		// The path filter keeps only Vault.java, whose findings are the first 12 of JAVA; no
		// Python path contains acme/app.
		Path out = scan(null, "-l", ".java,.py", "-pf", "acme/app");
		assertEquals(JAVA.subList(0, 12), findings(json(out.resolve("report/findings.json")), "java"));
		assertEquals(List.of(), findings(json(out.resolve("report/findings.json")), "python"));
		// A comma-separated source filter selects digest.c (7 calls) and digests.py (3 calls).
		scan(null, "-l", ".py,.c", "-sf", "digest.c,digests.py");
		assertEquals(Map.of("c", 7, "python", 3), dashboardCalls(json(out.resolve("report/dashboard.json"))));
		// The single string "digest" selects the same two files, so a cleaned run gives the same
		// counts.
		scan(null, "-clean", "-l", ".py,.c", "-sf", "digest");
		assertEquals(Map.of("c", 7, "python", 3), dashboardCalls(json(out.resolve("report/dashboard.json"))));
		// Vault.java has tab-indented lines, so a tab size of 8 must move the reported start of
		// the call further.
		int start = start(scan(null, "-l", ".java"));
		assertTrue(start(scan(null, "-l", ".java", "-tab", "8")) > start);
	}

	/** The start of the Cipher.getInstance call in Vault.java (line 12, after tab-indented lines). */
	int start(Path out) throws IOException {
		// Takes the first language entry; callers scan only Java, so that entry is java.
		JsonObject lang = json(out.resolve("report/findings.json")).getAsJsonArray("children").get(0).getAsJsonObject();
		for (JsonElement file : lang.getAsJsonArray("children")) {
			for (JsonElement info : file.getAsJsonObject().getAsJsonArray("crypto_info")) {
				if (info.getAsJsonObject().get("title").getAsString().equals("javax.crypto.Cipher.getInstance")) {
					return info.getAsJsonObject().get("start").getAsInt();
				}
			}
		}
		// Fails the test if the report lacks the expected call.
		throw new AssertionError("no Cipher.getInstance");
	}

	@Test
	void dartStepsRunTheDartChainAlone() throws Exception {
		// Running the dart chain alone gives the 9 Dart findings and creates no python output
		// folder, though Python sources are present.
		Path out = scan("mixed", "-ssp", "dart");
		assertEquals(9, findings(json(out.resolve("report/findings.json")), "dart").size());
		assertFalse(Files.exists(out.resolve("python")));
		// Deleting one intermediate graph lets the lone dart-build-graph-model step prove that it
		// recreates it; the report from the first run still counts 9.
		Files.delete(out.resolve("dart/graph/local-combined.rdf"));
		CryptoFindings.getInstance().clear();
		scan(null, "-ssp", "dart-build-graph-model");
		assertTrue(Files.exists(out.resolve("dart/graph/local-combined.rdf")));
		assertEquals(9, json(out.resolve("report/findings.json")).get("num_artifacts").getAsInt());
	}
}
