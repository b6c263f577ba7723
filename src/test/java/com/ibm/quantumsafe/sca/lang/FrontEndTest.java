/*
 * Copies sample sources into a temporary root and runs the driver with a chosen single-step list.
 * It then checks the files written under out: preprocessed text, token and structure AST
 * documents, the comments listing, metrics-summary.json, a call graph and the error log. Every
 * helper resolves against the same root and the project root out, so the copies must come before
 * run, and the readers after it. line and assertCounts reduce AST elements and metrics items to
 * short strings, so a failing assertion shows what was actually found.
 */
package com.ibm.quantumsafe.sca.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.quantumsafe.lang.driver.DriverImpl;
import com.turandot.framework.ast.ASTDocument;
import com.turandot.framework.ast.ASTElement;
import com.turandot.framework.gson.GsonHelper;
import com.turandot.framework.standalone.ConfigContainer;
import com.turandot.framework.utilities.analysis.MetricsCollection;
import com.turandot.framework.utilities.analysis.MetricsItem;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The preprocess, tokenize and structure steps of each language, run by the driver on the
 * sample files under src/test/resources/ast.
 */
class FrontEndTest {
	@TempDir
	Path dir;

	/**
	 * Copies a classpath resource under /ast to a path below the root, creating parent folders
	 * first; Files.copy throws if the target already exists.
	 */
	void copy(String sample, String to) throws Exception {
		Path target = dir.resolve(to);
		Files.createDirectories(target.getParent());
		try (InputStream in = getClass().getResourceAsStream("/ast/" + sample)) {
			Files.copy(in, target);
		}
	}

	/**
	 * root and project-root always lead, so every run shares one input root and output folder; the
	 * caller's properties pick steps and languages.
	 */
	void run(String... properties) throws Exception {
		String[] args = new String[properties.length + 2];
		args[0] = "root=" + dir;
		args[1] = "project-root=out";
		System.arraycopy(properties, 0, args, 2, properties.length);
		new DriverImpl(new ConfigContainer(args)).execute();
	}

	ASTDocument ast(String file) throws Exception {
		return new ASTDocument(Files.newInputStream(dir.resolve("out/" + file)));
	}

	/** The line of the first element with that name and text. */
	static String line(ASTDocument ast, String name, String text) {
		// Filters by element name, then by the text attribute, and takes the first match, so when
		// a call repeats, the first element in list order decides the line; the assertion message
		// names the pair that was missing.
		ASTElement e = ast.getElementList().retain(name).retainWithAttributes("text", text).getFirstElement();
		assertNotNull(e, name + " " + text);
		return e.getAttribute("line-count");
	}

	MetricsItem metrics(String language, String file) throws Exception {
		String json = Files.readString(dir.resolve("out/report/metrics-summary.json"));
		// The summary is grouped by language, then by file path relative to the root.
		MetricsItem item = GsonHelper.fromJson(json, MetricsCollection.class).findOrCreateMetrics(language).getMetricsItem(file);
		assertNotNull(item, file);
		return item;
	}

	static void assertCounts(MetricsItem item, int lines, int methods, int calls, int unique) {
		// Comparing one joined string makes a mismatch report all four counts at once, in the
		// order lines, methods, calls, unique calls.
		assertEquals(lines + " " + methods + " " + calls + " " + unique, item.getTotalLinesOfCode() + " "
				+ item.getMethodDefined() + " " + item.getMethodCalls() + " " + item.getUniqueMethodCalls());
	}

	@Test
	void dartStepsWriteTextTokensStructureAndMetrics() throws Exception {
		copy("hasher.dart", "lib/hasher.dart");
		Files.writeString(dir.resolve("lib/branch.dart"), "void f(int x) {\n  if (x == 1) {\n    x = 2;\n  } else if (x == 2) {\n    x = 3;\n  }\n}\n");
		// Only the three Dart steps run, in this order.
		run("parameter-run-single-step=dart-preprocess,dart-tokenize,dart-structure");

		String text = Files.readString(dir.resolve("out/dart/preprocessed/lib/hasher.dart"));
		// Preprocessing keeps the line count; text ending in a newline splits into one more piece
		// than readAllLines gives lines, hence the minus one.
		assertEquals(Files.readAllLines(dir.resolve("lib/hasher.dart")).size(), text.split("\n", -1).length - 1);
		assertTrue(text.contains("String url = \"http://example.com/a\";"), text);
		// The string literal survives whole, while the words block and comment must not appear
		// anywhere in the preprocessed text.
		assertFalse(text.contains("block") || text.contains("comment"), text);

		assertEquals("8", line(ast("dart/tokenize/lib/hasher.dart"), "identifier", "sha256.convert"));
		ASTDocument ast = ast("dart/structure/lib/hasher.dart");
		ASTElement clazz = ast.getElementList().retain("class").getFirstElement();
		assertEquals("Hasher", clazz.getFirstChild("identifier").getAttribute("text"));
		// The class element's line-count is the line the class starts on, 3 here, while its method
		// run starts on 7.
		assertEquals("3", clazz.getAttribute("line-count"));
		assertEquals("7", line(ast, "method", "run"));
		assertEquals("8", line(ast, "executable-identifier", "sha256.convert"));
		assertEquals("10", line(ast, "executable-identifier", "builtin.print"));
		// the if that ends run() has its body as then, and an else-if's parens are its condition
		assertNotNull(ast.getElementList().retain("if").getFirstElement().getFirstChild("then"));
		assertEquals("condition", ast("dart/structure/lib/branch.dart").getElementList().retain("else-if").getFirstElement().getFirstChild().getName());
		// 10 lines of code, 1 method, and 2 calls that are both distinct: sha256.convert and
		// print.
		assertCounts(metrics("dart", "lib/hasher.dart"), 10, 1, 2, 2);
	}

	@Test
	void javaParserShapesEachFileAndLogsAnUnbalancedOne() throws Exception {
		copy("Foo.java", "src/com/acme/Foo.java");
		copy("Bad.java", "src/Bad.java");
		String block = "class Block {\n  String a = \"v1\";\n  String e = \"\";\n  String b = \"\"\"\n      hello\n      \"\"\";\n}\n";
		Files.writeString(dir.resolve("src/Block.java"), block);
		// java-parser alone writes the preprocessed, comments and structure outputs checked below.
		run("parameter-run-single-step=java-parser");

		// a text block, whose rest holds the key of the empty literal before it, is restored whole
		assertEquals(block, Files.readString(dir.resolve("out/java/preprocessed/src/Block.java")));

		assertTrue(Files.readString(dir.resolve("out/java/comments/src/com/acme/Foo.java")).contains("8: /* a block"));
		ASTDocument ast = ast("java/structure/src/com/acme/Foo.java");
		// Only the ending is checked, because the start of the recorded path depends on the
		// temporary root.
		assertTrue(ast.getDocumentElement().getAttribute("source-file").endsWith("src/com/acme/Foo.java"));
		assertEquals("Foo", ast.getElementList().retain("class").getFirstElement().getFirstChild("identifier").getAttribute("text"));
		assertEquals("javax.crypto.Cipher", ast.getElementList().retain("import").getFirstElement().getFirstChildText());
		assertEquals("10", line(ast, "method", "run"));
		assertEquals("21", line(ast, "method", "helper"));
		assertEquals("11", line(ast, "executable-identifier", "Cipher.getInstance"));
		assertEquals("\"http://example.com/a\"", ast.getElementList().retain("double-quoted-string").getFirstElement().getAttribute("text"));
		// Cipher.getInstance("AES").init(1, key) is a dot holding both calls
		ASTElement chain = ast.getElementList().retain("dot").getFirstElement();
		assertEquals("14", chain.getAttribute("line-count"));
		assertEquals("Cipher.getInstance", chain.getFirstChild().getAttribute("text"));
		assertEquals("init", chain.getLastChild().getAttribute("text"));
		// 19 lines of code, run and helper as the 2 methods, and 5 calls of which 4 are distinct.
		assertCounts(metrics("java", "src/com/acme/Foo.java"), 19, 2, 5, 4);

		// Bad.java still gets a structure file even though its bodies do not balance.
		assertTrue(Files.exists(dir.resolve("out/java/structure/src/Bad.java")));
		String errors = Files.readString(dir.resolve("out/log/run-err.log"));
		assertTrue(errors.contains("Unbalanced body/end-body") && errors.contains("Bad.java"), errors);
		// Checked line by line, so Foo.java fails only if one logged line names it together with
		// the unbalanced error.
		for (String logged : errors.split("\n")) {
			assertFalse(logged.contains("Unbalanced") && logged.contains("Foo.java"), logged);
		}
	}

	@Test
	void pythonScanShapesClassesAndCalls() throws Exception {
		copy("hasher.py", "app/hasher.py");
		// multi-language-selection picks each file's language from the listed extensions, here
		// only .py.
		run("parameter-run-single-step=multi-language-selection", "parameter-language-processing-list=.py");

		ASTDocument ast = ast("python/structure/app/hasher.py");
		assertEquals("4", ast.getElementList().retain("class").getFirstElement().getAttribute("line-count"));
		assertEquals("2", line(ast, "identifier", "Crypto.Cipher.AES"));
		assertEquals("7", line(ast, "executable-identifier", "hashlib.sha256"));
		assertEquals("8", line(ast, "executable-identifier", "AES.new"));
		// 8 lines, 1 method, and 3 calls that are all distinct.
		assertCounts(metrics("python", "app/hasher.py"), 8, 1, 3, 3);
	}

	@Test
	void pythonScanKeepsFloorDivisionUrlsDocstringsAndShapesALastIf() throws Exception {
		String source = "import hashlib\nMODE = \"sha256\"\n\ndef run(data, key):\n    \"\"\"Hash the data.\"\"\"\n"
				+ "    half = len(data) // 2; d = hashlib.md5(data)\n"
				+ "    r = fetch('http://example.com/x', hashlib.sha1(key))\n"
				+ "    keys = [v for v in glob.glob('keys/*.pem') if {v}]\n"
				+ "    log(\"#%d\", hashlib.sha224(data))  # a comment\n    return hashlib.new(MODE, d)\n";
		Files.createDirectories(dir.resolve("app"));
		Files.writeString(dir.resolve("app/calc.py"), source);
		run("parameter-run-single-step=multi-language-selection", "parameter-language-processing-list=.py");

		// Only the "#" comment is blanked: "//" is floor division, a "#" or slash-star inside a
		// literal starts no comment, and the docstring's literals are all restored.
		assertEquals(source.replace("# a comment", " ".repeat(11)),
				Files.readString(dir.resolve("out/python/preprocessed/app/calc.py")));
		ASTDocument ast = ast("python/structure/app/calc.py");
		// Each call keeps its source line, so blanking left every line break in place.
		assertEquals("6", line(ast, "executable-identifier", "hashlib.md5"));
		assertEquals("7", line(ast, "executable-identifier", "hashlib.sha1"));
		assertEquals("9", line(ast, "executable-identifier", "hashlib.sha224"));
		// The if ending the list comprehension has its body as the then branch.
		ASTElement ifElem = ast.getElementList().retain("if").getFirstElement();
		assertTrue(ifElem.hasChild("then") && !ifElem.hasChild("body"));
	}

	@Test
	void cScanKeepsStringsAndShapesFunctionsAndCalls() throws Exception {
		copy("enc.c", "enc.c");
		run("parameter-run-single-step=multi-language-selection", "parameter-language-processing-list=.c");

		// The URL literal is kept, since its double slash starts no comment inside a string.
		assertTrue(Files.readString(dir.resolve("out/cpp/preprocessed/enc.c")).contains("\"http://example.com/a\";"));
		// Escaped quotes do not end the literal, so the // between them stays text.
		assertTrue(Files.readString(dir.resolve("out/cpp/preprocessed/enc.c")).contains("tag = \"\\\"//\\\"\";"));
		ASTDocument ast = ast("cpp/structure/enc.c");
		assertEquals("4", line(ast, "method", "encrypt"));
		assertEquals("5", line(ast, "executable-identifier", "EVP_CIPHER_CTX_new"));
		assertEquals("8", line(ast, "executable-identifier", "EVP_EncryptInit_ex"));
		assertEquals("11", line(ast, "minus", "-")); // len-off is two operands and a minus
		// 9 lines, 1 function, and 4 calls that are all distinct.
		assertCounts(metrics("c", "enc.c"), 9, 1, 4, 4);
	}

	@Test
	void cppStructureLinksADerivedClassToItsBase() throws Exception {
		copy("cpp_shapes.cpp", "cpp_shapes.cpp");
		// target-graphml names the graph file, relative to the project root.
		run("parameter-run-single-step=multi-language-selection", "parameter-language-processing-list=.c",
				"target-graphml=cpp/calls.graphml");

		String graphml = Files.readString(dir.resolve("out/cpp/calls.graphml"));
		// Node ids are generated, so a label-to-id map is built first and the edge is looked up by
		// the ids of Square and Shape; the pattern only matches word-character ids and labels.
		Matcher node = Pattern.compile("<node id=\"(\\w+)\"><data key=\"label\">(\\w+)<").matcher(graphml);
		Map<String, String> ids = new HashMap<>();
		while (node.find()) {
			ids.put(node.group(2), node.group(1));
		}
		// The EXTENDS edge runs from the derived class to its base.
		assertTrue(graphml.contains("<edge source=\"" + ids.get("Square") + "\" target=\"" + ids.get("Shape")
				+ "\"><data key=\"edge\">EXTENDS</data>"), graphml);
	}
}
