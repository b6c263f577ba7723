/*
 * Runs the catalog jobs end to end through DriverImpl or CryptoCli on sample sources copied into
 * the temporary folder. It then reads the JSON catalogs, status files, rewritten ASTs and run log
 * left under dir/out. drive sets up a run with the test knowledge base and a given source Java
 * class catalog, and returns the failure count, so 0 means every listed step ran without failure.
 * Catalog files are read back with GsonHelper as ClassCatalog objects to query methods and class
 * paths.
 */
package com.turandot.framework.ast.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.ibm.quantumsafe.lang.driver.CryptoCli;
import com.ibm.quantumsafe.lang.driver.DriverImpl;
import com.turandot.framework.ast.ASTDocument;
import com.turandot.framework.ast.ASTElement;
import com.turandot.framework.ast.ClassCatalog;
import com.turandot.framework.ast.MethodDeclaration;
import com.turandot.framework.gson.GsonHelper;
import com.turandot.framework.standalone.ConfigContainer;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The class-catalog jobs run through the driver on sample sources: the local catalog and the
 * nested-call externalization of a Java scan, the completion of a catalog, and the catalog steps.
 */
class CatalogJobsTest {
	static final Path RES = Path.of("src/test/resources/catalog").toAbsolutePath();

	@TempDir
	Path dir;

	/** Runs the steps on the input folder dir, output dir/out, with the test knowledge base. */
	int drive(String steps, String sourceCatalog) throws Exception {
		// root is the input folder, and project-root=out is the output folder under it. The step
		// list is comma-separated. sourceCatalog may name a file that does not exist, such as
		// none.json.
		ConfigContainer cc = new ConfigContainer(new String[] { "root=" + dir, "project-root=out",
				"parameter-run-single-step=" + steps, "source-knowledge-base-db=" + RES.resolve("kb.json"),
				"source-java-class-catalog-json=" + sourceCatalog });
		return new DriverImpl(cc).execute().getFailures().size();
	}

	static ClassCatalog catalog(Path file) throws Exception {
		return GsonHelper.fromJson(Files.readString(file), ClassCatalog.class);
	}

	static List<String> names(List<MethodDeclaration> methods) {
		return methods.stream().map(MethodDeclaration::getName).collect(Collectors.toList());
	}

	void copySample() throws Exception {
		Files.createDirectories(dir.resolve("com/acme"));
		Files.copy(RES.resolve("java/com/acme/Vault.java"), dir.resolve("com/acme/Vault.java"));
	}

	@Test
	void javaScanBuildsTheLocalCatalogAndQualifiesTheExternalizedCalls() throws Exception {
		copySample();
		// java-parser alone also writes the local catalog and the nested-calls-resolved AST read
		// below.
		assertEquals(0, drive("java-parser", dir.resolve("none.json").toString()));

		ClassCatalog local = catalog(dir.resolve("out/java/local-class-catalog.json"));
		// getMethod returns a list, and the first entry is checked.
		List<MethodDeclaration> seal = local.getMethod("com.acme.Vault.seal", null);
		assertEquals("byte[]", seal.get(0).getReturnType().getResolvedName());
		assertEquals("javax.crypto.SecretKey", seal.get(0).getParams().get(1).getResolvedName());
		assertTrue(names(local.getMethods("javax.crypto.Cipher")).containsAll(List.of("getInstance", "init", "doFinal")));

		Map<String, ASTElement> calls = new TreeMap<>();
		try (InputStream in = Files.newInputStream(dir.resolve("out/java/nested-calls-resolved/com/acme/Vault.java"))) {
			for (ASTElement e : new ASTDocument(in).getElementList().retain("executable-identifier")) {
				// Temporaries are numbered ($tmp1, $tmp2, …), so each number is replaced by $tmp
				// to keep keys stable. With a TreeMap keyed on text, a later call with the same
				// text replaces an earlier one.
				calls.put(e.getAttribute("text").replaceAll("\\$tmp\\d+", "\\$tmp"), e);
			}
		}
		// Cipher.getInstance("AES").init(mode, key): the receiver call moves to a temporary
		assertEquals("javax.crypto.Cipher.getInstance", calls.get("Cipher.getInstance").getAttribute("qualified-name"));
		// The call's parent is rhs, and rhs's parent is the eq-assign that introduces the
		// temporary.
		assertEquals("eq-assign", calls.get("Cipher.getInstance").getParent().getParent().getName());
		// the temporary is declared with the return type of the call it holds
		ASTElement temp = calls.get("Cipher.getInstance").getParent().getParent().getFirstChild("lhs").getLastChild();
		assertEquals("javax.crypto.Cipher", temp.getAttribute("type"));
		assertEquals("javax.crypto.Cipher.init", calls.get("$tmp.init").getAttribute("qualified-name"));
		// A plain variable resolves too. seal__keyGen is a local of seal, named with its method as
		// prefix.
		assertEquals("javax.crypto.Cipher.init", calls.get("cipher.init").getAttribute("qualified-name"));
		assertEquals("javax.crypto.KeyGenerator.generateKey",
				calls.get("seal__keyGen.generateKey").getAttribute("qualified-name"));
		// new com.acme.Vault().seal(...): the constructor moves to a temporary of its class
		ASTElement ctor = calls.get("com.acme.Vault");
		assertEquals("eq-assign", ctor.getParent().getParent().getName());
		assertEquals("com.acme.Vault", ctor.getParent().getParent().getFirstChild("lhs").getLastChild().getAttribute("type"));
		assertEquals("com.acme.Vault.seal", calls.get("$tmp.seal").getAttribute("qualified-name"));
	}

	@Test
	void completeClassCatalogResolvesTheTypesOfTheCatalogGiven() throws Exception {
		Path ccdir = Files.createDirectories(dir.resolve("cc"));
		Files.copy(RES.resolve("java-class-catalog.json"), ccdir.resolve("java-class-catalog.json"));
		// -completecc reads the catalog in -ccdir and writes the completed one to
		// out/java/class-catalog.json.
		CryptoCli.main(new String[] { "-i", dir.toString(), "-o", "out", "-completecc", "-ccdir", ccdir.toString() });

		ClassCatalog completed = catalog(dir.resolve("out/java/class-catalog.json"));
		MethodDeclaration getInstance = completed.getMethod("javax.crypto.Cipher.getInstance", null).get(0);
		assertEquals("javax.crypto.Cipher", getInstance.getReturnType().getResolvedName());
		assertEquals("java.lang.String", getInstance.getParams().get(0).getResolvedName());
		assertEquals("java.security.AlgorithmParameters",
				completed.getMethod("javax.crypto.Cipher.getParameters", null).get(0).getReturnType().getResolvedName());
	}

	@Test
	void buildccAfterADartScanCatalogsTheDartClasses() throws Exception {
		Files.copy(RES.resolve("dart/box.dart"), dir.resolve("box.dart"));
		// -l .dart limits the scan to Dart files, and -buildcc then writes the generated Dart
		// catalog.
		CryptoCli.main(new String[] { "-i", dir.toString(), "-o", "out", "-l", ".dart", "-buildcc" });

		Path generated = dir.resolve("out/dart/class-catalog/generated-dart-class-catalog.json");
		ClassCatalog dart = catalog(generated);
		// Classes without a library are prefixed "default." Methods keep their declaration order,
		// and return types keep their declared name, Future.
		assertEquals(List.of("seal", "digest"), names(dart.getMethods("default.Box")));
		assertEquals(List.of("Future", "Future"), dart.getMethods("default.Box").stream()
				.map(m -> m.getReturnType().getDeclaredName()).collect(Collectors.toList()));
		assertEquals(List.of("size"), names(dart.getMethods("default.Base")));
		// The raw JSON lists the superclass under classes → default.Box → superClasses.
		assertEquals("[\"default.Base\"]", JsonParser.parseString(Files.readString(generated)).getAsJsonObject()
				.getAsJsonObject("classes").getAsJsonObject("default.Box").get("superClasses").toString());
		assertTrue(Files.readString(dir.resolve("out/dart/class-catalog-status.json")).contains("box.dart"));
	}

	@Test
	void catalogStepsWriteWhatTheyComputeFromTheirInput() throws Exception {
		copySample();
		// One empty entry is enough for the jar catalog: the path org/lib/Tool.class becomes class
		// org.lib.Tool.
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(dir.resolve("lib.jar")))) {
			jar.putNextEntry(new JarEntry("org/lib/Tool.class"));
		}
		String source = RES.resolve("java-class-catalog.json").toString();
		// The steps run in the listed order. Each later step reads what java-parser wrote.
		assertEquals(0, drive("java-parser,java-build-class-catalog,java-analyze-class-catalog,"
				+ "normalize-java-class-catalog,jar-generate-file-list", source));

		Path out = dir.resolve("out");
		assertTrue(Files.readString(out.resolve("java/class-catalog-status.json")).contains("Vault.java"));
		assertFalse(catalog(out.resolve("java/local-class-catalog.json")).getMethods("com.acme.Vault").isEmpty());
		String methodless = Files.readString(out.resolve("java/class-catalog-methodless-classes.json"));
		// The methodless list names java.security.AlgorithmParameters and not Vault, which has
		// methods.
		assertTrue(methodless.contains("java.security.AlgorithmParameters") && !methodless.contains("Vault"));
		ClassCatalog normalized = catalog(out.resolve("java/class-catalog-normalized.json"));
		// The normalized catalog holds exactly these two class paths, in this order.
		assertEquals(List.of("java.security.AlgorithmParameters", "javax.crypto.Cipher"),
				new ArrayList<>(normalized.getClassPaths()));
		assertTrue(Files.readString(out.resolve("jar/maven/jar-files.txt")).contains("lib.jar"));
		assertTrue(catalog(out.resolve("jar/maven-class-catalog.json")).getClassPaths().contains("org.lib.Tool"));
	}

	@Test
	void missingInputsGiveEmptyResultsAndAMessage() throws Exception {
		// No sample is copied, so every step runs on empty input and still reports no failure.
		assertEquals(0, drive("java-build-local-class-catalog,build-python-class-catalog,build-dart-class-catalog,"
				+ "jar-build-class-catalog-from-libraries,java-analyze-class-catalog,jar-generate-file-list",
				dir.resolve("none.json").toString()));

		Path out = dir.resolve("out");
		// With no sources, the local catalog holds only javax.crypto classes.
		assertTrue(catalog(out.resolve("java/local-class-catalog.json")).getClassPaths().stream()
				.allMatch(p -> p.startsWith("javax.crypto")));
		assertTrue(Files.readString(out.resolve("python/class-catalog-status.json")).contains("No AST files found"));
		assertTrue(catalog(out.resolve("dart/class-catalog/generated-dart-class-catalog.json")).getClassPaths().isEmpty());
		// The Java status names the folder, java/libraries/structure, that it found empty.
		assertTrue(Files.readString(out.resolve("java/class-catalog-status.json")).contains("java/libraries/structure"));
		assertEquals("[]", Files.readString(out.resolve("java/class-catalog-methodless-classes.json")).replaceAll("\\s", ""));
		// The missing-jar message is written to the run log.
		try (Stream<String> log = Files.lines(out.resolve("log/run.log"))) {
			assertTrue(log.anyMatch(l -> l.contains("No jar files found")));
		}
	}
}
