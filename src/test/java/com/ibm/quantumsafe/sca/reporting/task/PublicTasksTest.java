/*
 * Runs tasks that no pipeline step starts, through a small DriverBase subclass, after a
 * command-line scan has written its files under out. Driver.run calls runTask four times in a
 * fixed order; each lambda adds the task's parameters, with source paths taken from uparms by
 * DriverEnum key so they point at the scan's outputs. The tests then check both QsFunctions JSON
 * variants, the Python call graph in RDF and GraphML, the emptied local class catalog and a named
 * graph read from the integrated RDF.
 */
package com.ibm.quantumsafe.sca.reporting.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.quantumsafe.lang.driver.CryptoCli;
import com.ibm.quantumsafe.lang.driver.DriverBase;
import com.ibm.quantumsafe.lang.driver.DriverParameters.DriverEnum;
import com.ibm.quantumsafe.sca.lang.general.task.impl.ClearLocalClassCatalogImpl;
import com.ibm.quantumsafe.sca.lang.python.task.impl.PythonCallGraphImpl;
import com.ibm.quantumsafe.sca.reporting.task.impl.BuildRcgFromRdfImpl;
import com.ibm.quantumsafe.sca.reporting.task.impl.BuildRcgFromRdfTngImpl;
import com.turandot.framework.build.VersionNumber;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.constants.OntClass;
import com.turandot.framework.standalone.ConfigContainer;
import com.turandot.framework.vertex.Graph;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The public tasks no step starts, run by a caller's own driver on the files of a Java and Python
 * scan: the QsFunctions JSON of the calls in a logic-model graph, the Python call graph, the
 * cleared catalog and a named graph.
 */
class PublicTasksTest {
	@TempDir
	Path dir;

	/** A driver as a caller of the library would write it, running the tasks with runTask. */
	static class Driver extends DriverBase {
		Driver(ConfigContainer cc) throws Exception {
			super(cc);
		}

		@Override
		public void buildDataForCryptoAnalysis() {
		}

		/**
		 * Tasks run in this order. Each lambda only adds parameters, and target paths are given
		 * relative to the output folder, as the tests read them from dir/out.
		 */
		void run() {
			runTask(BuildRcgFromRdfImpl.class, l -> {
				l.addParm("source-path", uparms.getValue(DriverEnum.TARGET_JAVA_STRUCTURE_GLOBAL_INTEGRATED_RDF));
				l.addParm("target-path", "qs/functions.json");
			});
			runTask(BuildRcgFromRdfTngImpl.class, l -> {
				l.addParm("source-path", uparms.getValue(DriverEnum.TARGET_JAVA_STRUCTURE_GLOBAL_INTEGRATED_RDF));
				l.addParm("target-path", "qs/functions-tng.json");
				// The parameter's value names the external target registered on the
				// ConfigContainer, so the TNG output is also written there; the test checks it
				// equals the file.
				l.addParm(PARAMETER_EXTERNAL_TARGET, PARAMETER_EXTERNAL_TARGET);
			});
			runTask(PythonCallGraphImpl.class, l -> {
				l.addParm("source-path", uparms.getValue(DriverEnum.TARGET_PYTHON_STRUCTURE_AST));
				// Both a single-file form and a wildcard form of the RDF and GraphML targets are
				// passed.
				l.addParm("target-rdf-1", "python/call-graph.rdf");
				l.addParm("target-graphml-1", "python/call-graph.graphml");
				l.addParm("target-rdf-2", "python/call-graph/*.rdf");
				l.addParm("target-graphml-2", "python/call-graph/*.graphml");
			});
			// The test expects the catalog rewritten with an empty classes object for java.
			runTask(ClearLocalClassCatalogImpl.class, l -> {
				l.addParm("source-path", uparms.getValue(DriverEnum.TARGET_JAVA_LOCAL_CLASS_CATALOG_JSON));
				l.addParm("parameter-language", "java");
			});
		}
	}

	@Test
	void driverRunsThePublicTasksOnAScan() throws Exception {
		Path res = Path.of("src/test/resources/tasks/scan").toAbsolutePath();
		// Copied with their relative paths, since report locations such as p/Crypto.java come from
		// them.
		for (String f : new String[] { "p/Crypto.java", "app/util.py", "app/main.py" }) {
			Files.createDirectories(dir.resolve(f).getParent());
			Files.copy(res.resolve(f), dir.resolve(f));
		}
		StringWriter external = new StringWriter();
		// One-element arrays let the lambdas assign results, as captured locals must be
		// effectively final.
		Driver[] driver = new Driver[1];
		QsUiMessageTest.quietly(() -> {
			// The scan writes under dir/out; root and project-root in the config point the driver
			// at the same folder.
			CryptoCli.main(new String[] { "-i", dir.toString(), "-o", "out", "-l", ".java,.py" });
			ConfigContainer cc = new ConfigContainer(new String[] { "root=" + dir, "project-root=out" });
			// The external writer must be registered before the driver is built and run.
			cc.setTarget(CoreConstants.PARAMETER_EXTERNAL_TARGET, new PrintWriter(external));
			driver[0] = new Driver(cc);
			driver[0].run();
		});
		Path out = dir.resolve("out");

		String json = Files.readString(out.resolve("qs/functions.json"));
		JsonObject functions = JsonParser.parseString(json).getAsJsonObject();
		assertEquals(VersionNumber.getFrameworklVersion(), functions.get("version").getAsString());
		JsonObject scopes = functions.getAsJsonObject("functions");
		assertTrue(scopes.keySet().containsAll(Set.of("fid_java_security_messagedigest_getinstance",
				"fid_java_security_messagedigest_digest", "fid_javax_crypto_cipher_getinstance")), json);
		// A method's scope lists its crypto calls, each with its file and line.
		assertEquals(2, scopes.getAsJsonObject("fid_p_crypto_hash").getAsJsonArray("calls").size(), json);
		// Every listed call must carry a location in p/Crypto.java with a positive line; the
		// Python files add no scopes here.
		for (String id : scopes.keySet()) {
			for (JsonElement call : scopes.getAsJsonObject(id).getAsJsonArray("calls")) {
				JsonObject location = call.getAsJsonObject().getAsJsonObject("location");
				assertTrue(location.get("file").getAsString().endsWith("p/Crypto.java") && location.get("line").getAsInt() > 0);
			}
		}
		JsonObject cipher = scopes.getAsJsonObject("fid_javax_crypto_cipher_getinstance");
		assertEquals("javax.crypto.Cipher.getInstance", cipher.get("name").getAsString());
		// A string argument keeps its quotes, as written in the source.
		assertEquals("\"AES/GCM/NoPadding\"", cipher.getAsJsonArray("parameters").get(0).getAsJsonObject()
				.get("name").getAsString());
		String tng = Files.readString(out.resolve("qs/functions-tng.json"));
		// The TNG variant must produce the same set of scope ids.
		assertEquals(scopes.keySet(), JsonParser.parseString(tng).getAsJsonObject().getAsJsonObject("functions").keySet());
		assertEquals(tng, external.toString());

		String rdf = Files.readString(out.resolve("python/call-graph.rdf"));
		// In the RDF the slashes of the Python paths appear as %2F; in the GraphML they stay
		// plain.
		assertTrue(rdf.contains("app%2Fmain%2Fpy.js") && rdf.contains("app%2Futil%2Fpy.js"), rdf);
		assertTrue(Files.readString(out.resolve("python/call-graph.graphml")).contains("app/util/py.js"));

		// Exact text, including two-space indentation and no trailing newline.
		assertEquals("{\n  \"language\": \"java\",\n  \"classes\": {}\n}",
				Files.readString(out.resolve("java/local-class-catalog.json")));

		Graph[] graph = new Graph[1];
		// Loads the logic-model graph from the integrated RDF; the sample must give exactly 3
		// transfer points.
		QsUiMessageTest.quietly(() -> graph[0] = driver[0]
				.getNamedGraph(DriverEnum.TARGET_JAVA_STRUCTURE_GLOBAL_INTEGRATED_RDF, "logic-model"));
		assertEquals(3, graph[0].getVertexList(OntClass.TRANSFERPOINT).size());
	}

	/** A callee's own calls stay in the callee's scope; the caller's scope lists only its call of the callee. */
	@Test
	void aFunctionsCallsAreOnlyThoseInItsOwnBody() throws Exception {
		// HMac.init holds two crypto calls (getInstance and update), and App.run only calls
		// mac.init, which separates a callee's own calls from the caller's.
		Files.createDirectories(dir.resolve("org/bouncycastle/crypto/macs"));
		Files.writeString(dir.resolve("org/bouncycastle/crypto/macs/HMac.java"), "package org.bouncycastle.crypto.macs;\n\n"
				+ "import java.security.MessageDigest;\n\npublic class HMac {\n"
				+ "\tpublic void init(byte[] key) throws Exception {\n"
				+ "\t\tMessageDigest md = MessageDigest.getInstance(\"SHA-256\");\n\t\tmd.update(key);\n\t}\n}\n");
		Files.createDirectories(dir.resolve("p"));
		Files.writeString(dir.resolve("p/App.java"), "package p;\n\nimport org.bouncycastle.crypto.macs.HMac;\n\n"
				+ "public class App {\n\tpublic void run(HMac mac, byte[] key) throws Exception {\n\t\tmac.init(key);\n\t}\n}\n");
		QsUiMessageTest.quietly(() -> {
			CryptoCli.main(new String[] { "-i", dir.toString(), "-o", "out", "-l", ".java" });
			new Driver(new ConfigContainer(new String[] { "root=" + dir, "project-root=out" })).run();
		});
		// Both JSON variants must keep the same scope boundaries.
		for (String file : new String[] { "qs/functions.json", "qs/functions-tng.json" }) {
			String json = Files.readString(dir.resolve("out").resolve(file));
			JsonObject scopes = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("functions");
			JsonArray calls = scopes.getAsJsonObject("fid_p_app_run").getAsJsonArray("calls");
			assertEquals(1, calls.size(), json);
			// The caller's single call points from fid_p_app_run to the callee's scope, not to the
			// digest calls inside it.
			assertEquals("fid_org_bouncycastle_crypto_macs_hmac_init", calls.get(0).getAsJsonObject().get("target").getAsString());
			assertEquals("fid_p_app_run", calls.get(0).getAsJsonObject().get("source").getAsString());
			assertEquals(2, scopes.getAsJsonObject("fid_org_bouncycastle_crypto_macs_hmac_init").getAsJsonArray("calls").size(), json);
		}
	}
}
