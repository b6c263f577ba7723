/*
 * Compiles small Java classes with the system compiler, packs them into a jar under the input
 * folder, and runs the command line on it. The tests check the crypto findings, the CBOM, the
 * per-class byte code outputs and the jar catalog. Each test builds its jar with jar, runs scan
 * with a language or single-step option, then reads JSON from out through json. The last test
 * calls the descriptor parser in JarUtils directly.
 */
package com.ibm.quantumsafe.sca.lang.jar;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.quantumsafe.lang.driver.CryptoCli;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings;
import com.turandot.framework.utilities.JarUtils;
import com.turandot.framework.utilities.JavaTypeExtraction;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jar scanning: the extractor, the jar model and the report, on jars built from classes compiled here.
 */
class JarScanTest {
	@TempDir
	Path dir;

	/**
	 * ENC's getInstance, init, doFinal and the SecretKeySpec constructor are the calls the report
	 * must list for it, and ALG is its only constant field.
	 */
	static final String ENC = "package demo; import javax.crypto.Cipher; import javax.crypto.spec.SecretKeySpec;"
			+ " public class Enc { public static final String ALG = \"AES\";"
			+ " public byte[] run(byte[] k, byte[] d) throws Exception { Cipher c = Cipher.getInstance(\"AES/ECB/PKCS5Padding\");"
			+ " c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, ALG)); return c.doFinal(d); } }";
	/**
	 * NAME is passed to MessageDigest.getInstance, so SHA-256 sits in Hash's constant pool only.
	 */
	static final String HASH = "package demo; import java.security.MessageDigest; public class Hash {"
			+ " public static final String NAME = \"SHA-256\";"
			+ " public byte[] run(byte[] d) throws Exception { return MessageDigest.getInstance(NAME).digest(d); } }";
	/** Generic, deprecated and annotated fields (Signature, Deprecated, annotation attributes) before the constants. */
	static final String BOX = "package demo; import java.util.List; public class Box {"
			+ " @Deprecated public static final List<String> ITEMS = null; @Deprecated public java.util.Map<String, Integer> map;"
			+ " public static final String LABEL = \"box\"; public static final int COUNT = 3; }";
	/** A lambda and a method reference (method handles, invokedynamic) and a long constant taking two pool slots. */
	static final String LAM = "package demo; import java.util.function.Supplier; public class Lam {"
			+ " public static final long SEED = 7L; public static final String MODE = \"lam\";"
			+ " public Runnable task(String s) { return () -> System.out.println(s.length()); }"
			+ " public Supplier<String> name() { return this::toString; } }";

	@BeforeEach
	void clearFindings() {
		// CryptoFindings is a shared singleton and each test runs the command line in the same
		// JVM, so it is emptied before every test.
		CryptoFindings.getInstance().clear();
	}

	/** Compiles the sources and writes their classes, in this order, to DIR/lib/demo.jar. */
	Path jar(String... sources) throws Exception {
		Path src = Files.createDirectories(dir.resolve("src/demo"));
		Path classes = dir.resolve("classes");
		List<String> args = new ArrayList<>(List.of("-d", classes.toString(), "-nowarn"));
		List<String> names = new ArrayList<>();
		for (String s : sources) {
			// The class name is taken from "public class Name"; each source declares exactly one.
			String name = s.replaceAll("(?s).*public class (\\w+).*", "$1");
			names.add(name);
			Files.writeString(src.resolve(name + ".java"), s);
			args.add(src.resolve(name + ".java").toString());
		}
		// Null streams mean the standard ones; 0 means every source compiled, and -nowarn silences
		// warnings such as those for the deprecated fields.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
		Path jar = Files.createDirectories(dir.resolve("lib")).resolve("demo.jar");
		// Entries follow the argument order, so a test decides which class the scan meets first.
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			for (String name : names) {
				out.putNextEntry(new JarEntry("demo/" + name + ".class"));
				out.write(Files.readAllBytes(classes.resolve("demo/" + name + ".class")));
				out.closeEntry();
			}
		}
		return jar;
	}

	void scan(String... extra) {
		// -i is the input root and -o the output folder, which the later reads resolve as out
		// under that root.
		List<String> args = new ArrayList<>(List.of("-i", dir.toString(), "-o", "out"));
		args.addAll(List.of(extra));
		CryptoCli.main(args.toArray(new String[0]));
	}

	JsonObject json(String path) throws Exception {
		return JsonParser.parseString(Files.readString(dir.resolve("out/" + path))).getAsJsonObject();
	}

	/** The titles of the findings of one file (its path under the input folder). */
	static Set<String> findings(JsonObject findings, String file) {
		Set<String> titles = new TreeSet<>();
		// The report nests languages, then files; a file matches on full_name, its path under the
		// input folder.
		for (JsonElement lang : findings.getAsJsonArray("children")) {
			for (JsonElement f : lang.getAsJsonObject().getAsJsonArray("children")) {
				if (f.getAsJsonObject().get("full_name").getAsString().equals(file)) {
					f.getAsJsonObject().getAsJsonArray("crypto_info")
							.forEach(i -> titles.add(i.getAsJsonObject().get("title").getAsString()));
				}
			}
		}
		return titles;
	}

	@Test
	void scanOfAJarListsEachCryptoCallUnderTheJarAndTheCbomListsTheAssets() throws Exception {
		jar(ENC, HASH, BOX);
		// -l .jar limits the scan to jar files.
		scan("-l", ".jar");
		// Calls are named by class and method; a constructor repeats the simple class name, as in
		// SecretKeySpec.SecretKeySpec.
		assertEquals(Set.of("javax.crypto.Cipher.getInstance", "javax.crypto.Cipher.init", "javax.crypto.Cipher.doFinal",
				"javax.crypto.spec.SecretKeySpec.SecretKeySpec", "java.security.MessageDigest.getInstance",
				"java.security.MessageDigest.digest"), findings(json("report/findings.json"), "lib/demo.jar"));
		Set<String> primitives = new TreeSet<>();
		// Each component carries one algorithm primitive; Cipher and MessageDigest give
		// blockcipher and hash.
		json("report/cbom.json").getAsJsonArray("components").forEach(c -> primitives.add(c.getAsJsonObject()
				.getAsJsonObject("cryptoProperties").getAsJsonObject("algorithmProperties").get("primitive").getAsString()));
		assertEquals(Set.of("blockcipher", "hash"), primitives);
		// each class's byte code JSON holds its own constant fields only
		assertEquals(Set.of("ALG"), json("jar/bytecode/demo/Enc.json").keySet());
		assertEquals(Set.of("NAME"), json("jar/bytecode/demo/Hash.json").keySet());
		// ITEMS is final but has no constant value, and map is not final, so only COUNT and LABEL
		// are listed.
		assertEquals(Set.of("COUNT", "LABEL"), json("jar/bytecode/demo/Box.json").keySet());
		// The text dump lists pool entries; Hash's holds SHA-256 but not Enc's AES, so each dump
		// covers one class's pool.
		assertTrue(Files.readString(dir.resolve("out/jar/bytecode/demo/Hash.txt")).contains("Utf8 SHA-256"));
		assertTrue(!Files.readString(dir.resolve("out/jar/bytecode/demo/Hash.txt")).contains("Utf8 AES"));
	}

	@Test
	void extractStepWritesClassFilesByteCodeAndTheJarCatalog() throws Exception {
		Path jar = jar(ENC, HASH);
		// -ssp runs only the named step, so no report is written, as the last check shows.
		scan("-ssp", "jar-extract-classes");
		for (String c : List.of("Enc", "Hash")) {
			// Extracted class files equal the compiled ones byte for byte.
			assertArrayEquals(Files.readAllBytes(dir.resolve("classes/demo/" + c + ".class")),
					Files.readAllBytes(dir.resolve("out/jar/classes/demo/" + c + ".class")));
			assertTrue(Files.readString(dir.resolve("out/jar/bytecode/demo/" + c + ".txt")).startsWith("File Name : " + c + ".class"));
			assertTrue(Files.readString(dir.resolve("out/jar/bytecode/demo/" + c + ".graphml")).contains("<graphml"));
			assertTrue(Files.isRegularFile(dir.resolve("out/jar/bytecode/demo/" + c + ".json")));
		}
		JsonObject classes = json("jar/jar-catalog.json").getAsJsonObject("classes");
		JsonObject cipher = classes.getAsJsonObject("javax.crypto.Cipher");
		// For each referenced class, the catalog records the jar path it was found in and the
		// classes that use it.
		assertEquals(jar.toAbsolutePath().toString(),
				cipher.getAsJsonObject("properties").getAsJsonArray("fullPath").get(0).getAsString());
		assertEquals("demo.Enc", cipher.getAsJsonObject("properties").getAsJsonArray("containingClasses").get(0).getAsString());
		Set<String> methods = new TreeSet<>();
		cipher.getAsJsonArray("methods").forEach(m -> methods.add(m.getAsJsonObject().get("name").getAsString()));
		assertEquals(Set.of("doFinal", "getInstance", "init"), methods);
		// The jar's own classes, such as demo.Hash, are catalogued next to the classes they
		// reference.
		assertTrue(classes.has("java.security.MessageDigest") && classes.has("demo.Hash"));
		assertTrue(!Files.exists(dir.resolve("out/report/findings.json")));
	}

	@Test
	void aJarThatIsNotAZipIsLoggedAndTheScanGoesOn() throws Exception {
		jar(HASH);
		// A .jar file holding plain text, so opening it as a zip fails.
		Files.writeString(Files.createDirectories(dir.resolve("a")).resolve("bad.jar"), "not a zip");
		scan("-l", ".jar");
		String errors = Files.readString(dir.resolve("out/log/multi-language-err.log"));
		// The log line names the extractor and the file's path under the input folder.
		assertTrue(errors.contains("JarExtractorImpl [a/bad.jar]") && errors.contains("ZipException"), errors);
		// The valid jar is still scanned and reported.
		assertEquals(Set.of("java.security.MessageDigest.getInstance", "java.security.MessageDigest.digest"),
				findings(json("report/findings.json"), "lib/demo.jar"));
	}

	/** Mended slips: fields were kept across classes, and a field attribute other than ConstantValue was not skipped. */
	@Test
	void eachCatalogClassKeepsItsOwnFieldsAndFieldsAfterOtherAttributesReadRight() throws Exception {
		// Box sits between Enc and Hash, so any fields carried over from one class would show
		// under the next, and Box's extra field attributes come before its constants.
		jar(ENC, BOX, HASH);
		scan("-ssp", "jar-extract-classes");
		JsonObject classes = json("jar/jar-catalog.json").getAsJsonObject("classes");
		assertEquals(Set.of("ALG"), fields(classes, "demo.Enc").keySet());
		assertEquals(Set.of("NAME"), fields(classes, "demo.Hash").keySet());
		JsonObject box = fields(classes, "demo.Box");
		// Each field maps to [value, type]; a string constant gives its text, an int its decimal
		// digits.
		assertEquals("[\"box\",\"java.lang.String\"]", box.get("LABEL").toString());
		assertEquals("[\"3\",\"int\"]", box.get("COUNT").toString());
		assertEquals(Set.of("COUNT", "LABEL"), box.keySet());
		String errors = Files.readString(dir.resolve("out/log/multi-language-err.log"));
		// Neither read error may appear in the log.
		assertTrue(!errors.contains("Unreadable Jar File") && !errors.contains("Unable to find"), errors);
	}

	/** Mended slips: method handle kinds and bootstrap indexes were linked as pool entries, one graph held every class. */
	@Test
	void byteCodeGraphLinksHandlesAndCallSitesToTheirReferencesOfTheirOwnClass() throws Exception {
		// HASH is written first, so any of its pool entries showing in Lam's graph would reveal a
		// graph shared across classes.
		jar(HASH, LAM);
		scan("-ssp", "jar-extract-classes");
		String graph = Files.readString(dir.resolve("out/jar/bytecode/demo/Lam.graphml"));
		Map<String, String> labels = new HashMap<>();
		// Maps each resource node's id to its label text after the RESOURCE: prefix.
		Matcher node = Pattern.compile("<node id=\"(\\w+)\"><data key=\"label\">RESOURCE:([^<]*)<").matcher(graph);
		while (node.find()) {
			labels.put(node.group(1), node.group(2));
		}
		Set<String> uses = new TreeSet<>();
		Matcher edge = Pattern.compile("<edge source=\"(\\w+)\" target=\"(\\w+)\"").matcher(graph);
		while (edge.find()) {
			String from = labels.get(edge.group(1)), to = labels.get(edge.group(2));
			// Only edges leaving MethodHandle and InvokeDynamic nodes are kept; the target's
			// leading index and anything after the next dash are cut, so "12-Name and Type-x"
			// gives "Name and Type".
			if (from != null && from.matches("\\d+-(MethodHandle|InvokeDynamic)")) {
				uses.add(from.replaceAll("\\d+-", "") + " > " + to.replaceAll("^\\d+-|-.*", ""));
			}
		}
		// A handle must point to a method entry and a call site to its name-and-type entry, and
		// nothing else.
		assertEquals(Set.of("MethodHandle > Method", "InvokeDynamic > Name and Type"), uses);
		assertTrue(!graph.contains("SHA-256"), "Hash's pool entries in Lam's graph");
		assertEquals(Set.of("MODE"), json("jar/bytecode/demo/Lam.json").keySet());
		String errors = Files.readString(dir.resolve("out/log/multi-language-err.log"));
		assertTrue(!errors.contains("Unreadable Jar File") && !errors.contains("Unable to find"), errors);
	}

	static JsonObject fields(JsonObject classes, String cls) {
		return classes.getAsJsonObject(cls).getAsJsonObject("properties").getAsJsonObject("fields");
	}

	@Test
	void descriptorsGivePrimitivesClassesAndArraysOneTypeAtATime() {
		List<String> types = new ArrayList<>();
		// Each call takes one type off the front and returns the rest, so the loop ends once the
		// descriptor is used up: I, J, Z, [B, the String class, the two-level Map array, then D,
		// C, S, F.
		for (String rest = "IJZ[BLjava/lang/String;[[Ljava/util/Map;DCSF"; !rest.isEmpty();) {
			JavaTypeExtraction t = JarUtils.resolveFirstType(rest);
			types.add(t.getType());
			rest = t.getRest();
		}
		assertEquals(List.of("int", "long", "boolean", "byte[]", "java.lang.String", "java.util.Map[][]", "double", "char",
				"short", "float"), types);
		JavaTypeExtraction v = JarUtils.resolveFirstType("V");
		assertEquals("void", v.getType());
		// V is void and leaves an empty rest.
		assertEquals("", v.getRest());
		assertEquals("Ljava/lang/Object;", JarUtils.resolveFirstType("[ILjava/lang/Object;").getRest());
	}
}
