/*
 * Serves saved documentation pages on a loopback port and runs the command line's HTML mining mode
 * for Dart, Java and Python. It then checks which pages were saved, the status recorded for each
 * URL, and the class catalog built from them. The second half skips the crawl: saved pages are fed
 * straight to each page processor through a TaskSupport, and the catalog it writes is read back.
 * Both halves read catalogs through classes and compare return types as declared>resolved strings.
 * One server is started before all tests and shared, so saved paths and statistics keys carry its
 * port.
 */
package com.ibm.quantumsafe.sca.lang.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.quantumsafe.lang.driver.CryptoCli;
import com.ibm.quantumsafe.lang.driver.DriverImpl;
import com.ibm.quantumsafe.sca.lang.html.impl.ProcessDartHtmlDataMinerImpl;
import com.ibm.quantumsafe.sca.lang.html.impl.ProcessJavaHtmlDataMinerImpl;
import com.ibm.quantumsafe.sca.lang.html.impl.ProcessPythonHtmlDataMinerImpl;
import com.sun.net.httpserver.HttpServer;
import com.turandot.framework.standalone.ConfigContainer;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.standalone.LocalParameters;
import com.turandot.framework.standalone.TaskSupport;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The three -mine_*_html jobs against documentation pages served on loopback from
 * src/test/resources/html, then the parsing rules of the three page processors.
 */
class HtmlDataMinerTest {
	/**
	 * Shared by every test; started once in serve and stopped in stop.
	 */
	static HttpServer server;
	/**
	 * Host and port the pages are fetched from; statistics strips it off again.
	 */
	static String host;

	@TempDir
	Path dir;

	/** Serves the test resources under /html; anything else is a 404. */
	@BeforeAll
	static void serve() throws Exception {
		// Port 0 lets the system choose a free port, read back after start; a backlog of 0 uses
		// the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// A request path maps to a classpath resource under /html, so /1.52/x serves the
			// resource /html/1.52/x.
			try (InputStream in = HtmlDataMinerTest.class.getResourceAsStream("/html" + ex.getRequestURI().getPath())) {
				byte[] body = in == null ? new byte[0] : in.readAllBytes();
				// A missing resource gets 404 with length -1, meaning no body; otherwise 200 with
				// the exact length. The mining tests see such a URL recorded as EXCEPTION.
				ex.sendResponseHeaders(in == null ? 404 : 200, in == null ? -1 : body.length);
				ex.getResponseBody().write(body);
			}
			// Closing the exchange ends the response in both cases.
			ex.close();
		});
		server.start();
		host = "127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	/** Runs the mining mode on the page and returns the classes of the generated catalog. */
	JsonObject mine(String lang, String page) throws Exception {
		// -ccdir names a folder the test never creates, and the start page is addressed under the
		// server's /1.52 path.
		CryptoCli.main(new String[] { "-i", dir.toString(), "-o", "out", "-ccdir", dir.resolve("none").toString(),
				"-mine_" + lang + "_html", "http://" + host + "/1.52/" + page });
		// The generated catalog is written under the language's folder in the output.
		return classes(dir.resolve("out/" + lang + "/class-catalog/generated-" + lang + "-class-catalog.json"));
	}

	static JsonObject classes(Path catalog) throws Exception {
		return JsonParser.parseString(Files.readString(catalog)).getAsJsonObject().getAsJsonObject("classes");
	}

	/** The fetch status of each URL in the statistics JSON (the file outside the pages folder). */
	Map<String, String> statistics(String lang) throws Exception {
		List<Path> files;
		try (Stream<Path> s = Files.walk(dir.resolve("out/" + lang))) {
			// Keeps regular files whose path contains data-miner but not /html/, which excludes
			// the saved pages; exactly one file, the statistics JSON, must remain.
			files = s.filter(p -> Files.isRegularFile(p) && p.toString().contains("data-miner")
					&& !p.toString().contains("/html/")).collect(Collectors.toList());
		}
		assertEquals(1, files.size(), files.toString());
		// A TreeMap keeps keys sorted, and Map equality compares entries only, so it can be
		// compared with Map.of.
		Map<String, String> status = new TreeMap<>();
		for (JsonElement e : JsonParser.parseString(Files.readString(files.get(0))).getAsJsonObject().getAsJsonArray("itemList")) {
			// The server prefix is cut off, so keys are page paths relative to /1.52/.
			status.put(e.getAsJsonObject().get("uri").getAsString().replace("http://" + host + "/1.52/", ""),
					e.getAsJsonObject().get("status").getAsString());
		}
		return status;
	}

	boolean saved(String lang, String page) {
		// Saved pages mirror the URL: host with port, then the URL path.
		return Files.isRegularFile(dir.resolve("out/" + lang + "/data-miner/html/" + host + "/1.52/" + page));
	}

	/** "declared>resolved" of each declaration of the method (no ">" while unresolved). */
	static List<String> returns(JsonObject classes, String cls, String method) {
		List<String> result = new ArrayList<>();
		for (JsonElement e : classes.getAsJsonObject(cls).getAsJsonArray("methods")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("name").getAsString().equals(method)) {
				JsonObject t = m.getAsJsonObject("returnType");
				// A resolved int gives int>int, while an unresolved SecretBox gives just
				// SecretBox.
				result.add(t.get("declaredName").getAsString() + (t.has("resolvedName") ? ">" + t.get("resolvedName").getAsString() : ""));
			}
		}
		return result;
	}

	static String list(JsonObject classes, String cls, String member) {
		// Returns the member's JSON text, so arrays compare as written, quotes included.
		return classes.getAsJsonObject(cls).get(member).toString();
	}

	// ===== the jobs ===================================================================================

	@Test
	void mineDartHtmlFetchesTheLinkedClassPageAndCatalogsBoth() throws Exception {
		String lib = "documentation/cryptography/latest/cryptography/";
		JsonObject c = mine("dart", lib + "AesCbc-class.html");
		// The start page links to Cipher-class.html, which is fetched and saved too; the linked
		// Missing-class.html gets a 404 and is recorded as EXCEPTION.
		assertTrue(saved("dart", lib + "AesCbc-class.html") && saved("dart", lib + "Cipher-class.html"));
		assertEquals(Map.of(lib + "AesCbc-class.html", "SUCCESS", lib + "Cipher-class.html", "SUCCESS",
				lib + "Missing-class.html", "EXCEPTION"), statistics("dart"));
		// encrypt's SecretBox stays unresolved, while nonceLength's int resolves to itself.
		assertEquals(List.of("SecretBox"), returns(c, "cryptography.cryptography.AesCbc", "encrypt"));
		assertEquals(List.of("int>int"), returns(c, "cryptography.cryptography.Cipher", "nonceLength"));
	}

	@Test
	void mineJavaHtmlFetchesTheLinkedClassPageAndCatalogsBoth() throws Exception {
		JsonObject c = mine("java", "api/org/demo/CipherBox.html");
		assertTrue(saved("java", "api/org/demo/CipherBox.html") && saved("java", "api/org/demo/KeyBox.html"));
		Map<String, String> status = statistics("java");
		assertEquals("SUCCESS", status.get("api/org/demo/KeyBox.html"));
		assertEquals("EXCEPTION", status.get("api/org/demo/Missing.html"));
		// Each class's return type resolves to the other page's class, so both pages were
		// catalogued under org.demo.
		assertEquals(List.of("KeyBox>org.demo.KeyBox"), returns(c, "org.demo.CipherBox", "getKey"));
		assertEquals(List.of("CipherBox>org.demo.CipherBox"), returns(c, "org.demo.KeyBox", "getOwner"));
	}

	@Test
	void minePythonHtmlFollowsTheModulePageToItsClassPage() throws Exception {
		JsonObject c = mine("python", "epydoc/Crypto.Cipher.AES-module.html");
		// Only the class page reached from the module page is catalogued; the module page itself
		// yields no class.
		assertEquals(List.of("Crypto.Cipher.AES.AESCipher"), new ArrayList<>(c.keySet()));
		assertTrue(saved("python", "epydoc/Crypto.Cipher.AES.AESCipher-class.html"));
		Map<String, String> status = statistics("python");
		assertEquals("SUCCESS", status.get("epydoc/Crypto.Cipher.AES.AESCipher-class.html"));
		// The link up to the Crypto module page gets a 404 from this server.
		assertEquals("EXCEPTION", status.get("epydoc/Crypto-module.html"));
		assertEquals(List.of("bool>bool"), returns(c, "Crypto.Cipher.AES.AESCipher", "verify"));
	}

	// ===== the parsing rules of the processors ==========================================================

	/** Runs the processor over the given resource pages, as saved under a host folder. */
	JsonObject process(IStandaloneTask task, String lang, String... pages) throws Exception {
		// A bare driver supplies the root and project root to the processor; no steps are
		// executed.
		DriverImpl driver = new DriverImpl(new ConfigContainer(new String[] { "root=" + dir, "project-root=out" }));
		LocalParameters lparms = new LocalParameters();
		// source-json names a file the test never creates.
		lparms.addParm("source-json", dir.resolve("none.json").toString());
		lparms.addParm("target-json", "catalog.json");
		lparms.addParm("parameter-language", lang);
		// One support object serves every page; setCurrent moves it to the next one.
		TaskSupport support = new TaskSupport(driver, lparms, "rules");
		for (int i = 0; i < pages.length; i++) {
			File page = new File(getClass().getResource("/html/1.52/" + pages[i]).toURI());
			// The short path starts with the host and /1.52, as a crawl saves pages, and only the
			// last page is flagged as last; the catalog is read once the loop ends.
			support.setCurrent(page, "127.0.0.1/1.52/" + pages[i], i == pages.length - 1);
			task.execute(support);
		}
		return classes(dir.resolve("out/catalog.json"));
	}

	/**
	 * Class name from the title, package from the "class in" link title whose folder holds the page
	 * (not the superclass's org.base), modifiers dropped;
	 * primitives (long and short too, arrays of them) keep their type, any other type is the
	 * first link of the row.
	 */
	@Test
	void javaReturnTypesArePrimitivesOrTheLinkedClass() throws Exception {
		JsonObject c = process(new ProcessJavaHtmlDataMinerImpl(), "java", "api/org/demo/CipherBox.html");
		// The page yields exactly one class.
		assertEquals(List.of("org.demo.CipherBox"), new ArrayList<>(c.keySet()));
		assertEquals(List.of("long>long"), returns(c, "org.demo.CipherBox", "getSize"));
		assertEquals(List.of("short>short"), returns(c, "org.demo.CipherBox", "getTag"));
		assertEquals(List.of("long[]>long[]"), returns(c, "org.demo.CipherBox", "getCounters"));
		assertEquals(List.of("byte[]>byte[]"), returns(c, "org.demo.CipherBox", "doFinal"));
		// getInstance returns its own class, resolved with its package.
		assertEquals(List.of("CipherBox>org.demo.CipherBox"), returns(c, "org.demo.CipherBox", "getInstance"));
	}

	/**
	 * The class is the file name before "-class"; "→ Future<T>" gives T; the inheritance list
	 * (the class itself left out) gives the super classes; a named constructor "A.b" is a method
	 * returning A and an invented class A.b under A that gets the page's methods.
	 */
	@Test
	void dartReturnTypesInheritanceAndNamedConstructors() throws Exception {
		String lib = "documentation/cryptography/latest/cryptography/";
		JsonObject c = process(new ProcessDartHtmlDataMinerImpl(), "dart", lib + "AesCbc-class.html",
				lib + "Cipher-class.html");
		String aes = "cryptography.cryptography.AesCbc";
		// The generic List<int> resolves to the raw name List.
		assertEquals(List.of("List<int>>List"), returns(c, "cryptography.cryptography.Cipher", "decrypt"));
		assertEquals(List.of("String>String"), returns(c, aes, "toString"));
		assertEquals(List.of("AesCbc>" + aes), returns(c, aes, "with128bits"));
		// superClasses holds plain names, Object included, while superList holds only catalogued
		// full names.
		assertEquals("[\"Cipher\",\"Object\"]", list(c, aes, "superClasses"));
		assertEquals("[\"cryptography.cryptography.Cipher\"]", list(c, aes, "superList"));
		// The invented class for with128bits lists its owner AesCbc first, then AesCbc's super
		// class.
		assertEquals("[\"" + aes + "\",\"cryptography.cryptography.Cipher\"]", list(c, aes + ".with128bits", "superList"));
		assertEquals(List.of("SecretBox"), returns(c, aes + ".with128bits", "encrypt"));
	}

	/**
	 * The breadcrumb gives package, module and class; each method takes the "Returns:" text of its
	 * own block (none: not catalogued), read as bool, string or "<...> X object" -> X, which also
	 * becomes a super class under the module.
	 */
	@Test
	void pythonEachMethodTakesItsOwnReturnsText() throws Exception {
		JsonObject c = process(new ProcessPythonHtmlDataMinerImpl(), "python", "epydoc/Crypto.Cipher.AES.AESCipher-class.html");
		String cls = "Crypto.Cipher.AES.AESCipher";
		assertEquals(List.of("string>string"), returns(c, cls, "encrypt"));
		assertEquals(List.of("bool>bool"), returns(c, cls, "verify"));
		assertEquals(List.of("Cipher"), returns(c, cls, "copy"));
		assertTrue(returns(c, cls, "__init__").isEmpty());
		// bool and string are also placed under the module, next to Cipher.
		assertEquals("[\"Crypto.Cipher.AES.Cipher\",\"Crypto.Cipher.AES.bool\",\"Crypto.Cipher.AES.string\"]",
				list(c, cls, "superClasses"));
	}

	/**
	 * Two comma-separated start URLs: the aggregate root file gets every fetched page of both, and
	 * a link that is no URI marks its page MALFORMED without ending the crawl.
	 */
	@Test
	void mineJavaHtmlKeepsEveryPageOfEveryStartUrl() throws Exception {
		// The first start URL is relative to the server base and the second is a full URL; they
		// are joined by a comma into one argument.
		JsonObject c = mine("java", "api/org/demo/Spaced.html,http://" + host + "/1.52/api/org/demo/CipherBox.html");
		Map<String, String> status = statistics("java");
		// Spaced.html holds a link that is no URI, so it is recorded MALFORMED, yet its page still
		// appears in root, as the loop below shows.
		assertEquals("MALFORMED", status.get("api/org/demo/Spaced.html"));
		assertEquals("SUCCESS", status.get("api/org/demo/KeyBox.html"));
		// root is the aggregate file holding every fetched page.
		String root = Files.readString(dir.resolve("out/java/data-miner/html/root"));
		for (String page : List.of("Spaced", "CipherBox", "KeyBox")) {
			assertTrue(root.contains("<title>" + page + " (demo 1.52 API)</title>"), page);
		}
		// Spaced yields no class; only the two linked demo classes are catalogued.
		assertEquals(List.of("org.demo.CipherBox", "org.demo.KeyBox"), new ArrayList<>(c.keySet()));
	}
}
