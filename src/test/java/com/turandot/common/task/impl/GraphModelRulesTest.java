/*
 * Checks three things the scans build on: writing a Graph as RDF and reading it back,
 * CryptoKnowledgeBase lookups by language and fully qualified name, and the per-language
 * graph-model builders turning a hand-written AST into TRANSFERPOINT vertices. One knowledge base
 * is loaded from kb/cd_kb.db before all tests and shared by them. The calls helper drives a
 * builder in a fixed order: start with the knowledge base, build on the AST root element, then
 * read the graph the builder holds. Each builder test compares sorted "line name" strings, so it
 * checks which calls were resolved and to what names.
 */
package com.turandot.common.task.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.turandot.common.crypto.CryptoKnowledgeBase;
import com.turandot.common.crypto.MethodAttributesSummary;
import com.turandot.framework.ast.ASTDocument;
import com.turandot.framework.constants.OntClass;
import com.turandot.framework.constants.OntProperty;
import com.turandot.framework.constants.VertexProperty;
import com.turandot.framework.vertex.Graph;
import com.turandot.framework.vertex.Vertex;
import com.turandot.framework.vertex.VertexSet;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the scans rest on: the graph file round trip, the knowledge base lookup, and the
 * graph model builder's resolution of calls in each language's AST.
 */
class GraphModelRulesTest {
	static final CryptoKnowledgeBase KB = new CryptoKnowledgeBase();

	@BeforeAll
	static void loadKnowledgeBase() throws Exception {
		// A relative path, so the tests must run with the project folder as the working directory.
		KB.load(Files.readString(Path.of("kb/cd_kb.db")));
	}

	/**
	 * Serialises the whole graph to a string. It is used both as input to fromRDF and to compare
	 * two graphs.
	 */
	static String rdf(Graph graph) {
		StringWriter sw = new StringWriter();
		graph.toRDF(new PrintWriter(sw));
		return sw.toString();
	}

	@Test
	void graphFilesReadBackExactlyWithInverseEdges() throws Exception {
		// The vertex name and NAME property contain a space, quotes, a backslash, a newline, angle
		// brackets and a non-ASCII letter, so the round trip covers escaping.
		Graph graph = new Graph("g");
		Vertex tp = graph.findOrCreateVertex(OntClass.TRANSFERPOINT, "/a b/A.java:3:7--x.Y.z");
		tp.setProperty(VertexProperty.LINE_COUNT, 3);
		tp.setProperty(VertexProperty.NAME, "say \"hi\"\\n\nnext <é>");
		Vertex tt = graph.findOrCreateVertex(OntClass.TRANSFERTARGET, "x.Y.z");
		tp.addEdge(OntProperty.CALLS, tt);
		// The same CALLS edge is added twice. After reading back there is a single CALLED_BY edge,
		// so the duplicate does not survive.
		tp.addEdge(OntProperty.CALLS, tt);
		Vertex payload = graph.findOrCreateVertex(OntClass.PAYLOAD, "p#0");
		tp.addEdge(OntProperty.CONTAINS, payload);
		payload.addEdge(OntProperty.USES, graph.findOrCreateVertex(OntClass.VALUE, "\"AES\""));

		// Writing the read graph gives the same text as the original, so nothing is lost or
		// reordered.
		Graph read = Graph.fromRDF(new ByteArrayInputStream(rdf(graph).getBytes(StandardCharsets.UTF_8)), "read");
		assertEquals(rdf(graph), rdf(read));
		Vertex tp2 = read.findVertex(OntClass.TRANSFERPOINT, "/a b/A.java:3:7--x.Y.z");
		assertEquals(3, tp2.getIntegerProperty(VertexProperty.LINE_COUNT));
		// START was never set and reads back as null, not 0.
		assertNull(tp2.getIntegerProperty(VertexProperty.START));
		assertEquals("say \"hi\"\\n\nnext <é>", tp2.getProperty(VertexProperty.NAME));
		Vertex tt2 = read.findVertex(OntClass.TRANSFERTARGET, "x.Y.z");
		// CALLED_BY and CONTAINED_BY were never added. The read graph has them as inverses of
		// CALLS and CONTAINS.
		assertEquals(tp2, tt2.getEdges(OntProperty.CALLED_BY, OntClass.TRANSFERPOINT)[0].getTargetVertex());
		assertEquals(1, tt2.getEdgeList(OntProperty.CALLED_BY).size());
		assertEquals(tp2, read.findVertex(OntClass.PAYLOAD, "p#0").getFirstVertex(OntProperty.CONTAINED_BY));
		assertEquals("\"AES\"", read.findVertex(OntClass.PAYLOAD, "p#0").getFirstVertex(OntProperty.USES).getBaseName());

		// Adding VALUE vertices to the returned set leaves the graph's own TRANSFERPOINT list at
		// one entry. The caller gets a set it can change on its own.
		VertexSet points = read.getVertexList(OntClass.TRANSFERPOINT);
		points.addAll(read.getVertexList(OntClass.VALUE));
		assertEquals(2, points.size());
		assertEquals(1, read.getVertexList(OntClass.TRANSFERPOINT).size());
	}

	@Test
	void knowledgeBaseKnowsFullyQualifiedNamesPerLanguageWithJarReadingJava() {
		// Names must be fully qualified and are kept per language. A bare "Cipher.getInstance"
		// fails, as does a Java name asked for under python. jar looks names up as Java, and null
		// gives false.
		assertTrue(KB.isKbName("java", "javax.crypto.Cipher.getInstance"));
		assertTrue(KB.isKbName("jar", "javax.crypto.Cipher.getInstance"));
		assertTrue(KB.isKbName("java", "javax.crypto.spec.SecretKeySpec.SecretKeySpec"));
		assertFalse(KB.isKbName("java", "Cipher.getInstance"));
		assertFalse(KB.isKbName("python", "javax.crypto.Cipher.getInstance"));
		assertFalse(KB.isKbName("java", null));
		assertTrue(KB.isKbName("python", "hashlib.sha256") && KB.isKbName("c", "EVP_EncryptInit_ex")
				&& KB.isKbName("dart", "cryptography.AesGcm.with256bits"));

		// The summary fields are joined with slashes: for hashlib.md5 they are library hashlib,
		// primitive hash, function digest, variant MD5, digest size 128 and asset type algorithm.
		MethodAttributesSummary md5 = KB.getMethodAttributesSummary("python", "hashlib.md5", null);
		assertEquals("hashlib/hash/digest/MD5/128/algorithm", md5.getLibrary() + "/" + md5.getPrimitive() + "/"
				+ md5.getCryptoFunction() + "/" + md5.getVariant() + "/" + md5.getDigestSize() + "/" + md5.getAssetType());
		assertEquals("relatedCryptoMaterial",
				KB.getMethodAttributesSummary("jar", "javax.crypto.spec.SecretKeySpec.SecretKeySpec", null).getAssetType());
		// An unknown name still gives a summary object, but its fields are empty, so library is
		// null.
		assertNotNull(KB.getMethodAttributesSummary("java", "no.such.Call", null));
		assertNull(KB.getMethodAttributesSummary("java", "no.such.Call", null).getLibrary());

		// Maps a class or module name to its method names. c names exist in the knowledge base but
		// are grouped under no class, so the map is empty.
		assertTrue(KB.getClassMethodSummary("java").get("javax.crypto.Cipher").contains("javax.crypto.Cipher.doFinal"));
		assertTrue(KB.getClassMethodSummary("python").get("hashlib").contains("hashlib.sha256"));
		assertTrue(KB.getClassMethodSummary("c").isEmpty());
	}

	/** Builds the graph of one AST; gives "line name" of each TRANSFERPOINT, sorted. */
	static List<String> calls(BuildGraphModelBase builder, String xml) {
		// The builder gets the knowledge base through start before build. Its graph field is read
		// directly because this test shares the builder's package.
		builder.start(KB);
		// "/src/f" is the file path used in vertex ids and in the FILE property.
		builder.build(new ASTDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement(),
				"/src/f", "f");
		List<String> list = new ArrayList<String>();
		for (Vertex v : builder.graph.getVertexList(OntClass.TRANSFERPOINT)) {
			// PATH holds the resolved qualified name. Sorting compares text, so "10 ..." sorts
			// before "5 ...".
			list.add(v.getProperty(VertexProperty.LINE_COUNT) + " " + v.getProperty(VertexProperty.PATH));
		}
		Collections.sort(list);
		return list;
	}

	@Test
	void javaCallsResolveThroughImportsFieldsParametersLocalsChainsAndConstructors() {
		JavaBuildGraphModelImpl builder = new JavaBuildGraphModelImpl();
		// Each line of the AST tests one way a call resolves. md.digest resolves through field md.
		// c.doFinal resolves through parameter c and the javax.crypto.* import. run__m.init
		// resolves through a local. new SecretKeySpec becomes SecretKeySpec.SecretKeySpec. digest
		// resolves from the return type of MessageDigest.getInstance. $tmp2.generateKey resolves
		// through the call it holds, despite "unresolved.type". other.digest, with other
		// undeclared, gives no vertex.
		assertEquals(List.of("10 javax.crypto.KeyGenerator.generateKey", "10 javax.crypto.KeyGenerator.getInstance",
				"5 java.security.MessageDigest.digest", "6 javax.crypto.Cipher.doFinal", "7 javax.crypto.Mac.getInstance",
				"8 javax.crypto.Mac.init", "8 javax.crypto.spec.SecretKeySpec.SecretKeySpec",
				"9 java.security.MessageDigest.digest", "9 java.security.MessageDigest.getInstance"), calls(builder, """
				<ast><package><identifier text="a"/></package>
				<import><identifier text="java.security.MessageDigest"/></import>
				<import><identifier text="javax.crypto.*"/></import>
				<import><identifier text="javax.crypto.spec.SecretKeySpec"/></import>
				<class><identifier text="A"/><body>
				<eq-assign><lhs><identifier text="MessageDigest"/><identifier text="md"/></lhs><rhs/></eq-assign>
				<method text="run"><left-parens><item><identifier text="Cipher"/><identifier text="c"/></item></left-parens><body>
				<executable-identifier text="md.digest" line-count="5" start-position="40" end-position="49"/>
				<executable-identifier text="c.doFinal" line-count="6"/>
				<eq-assign><lhs><identifier text="Mac"/><identifier text="run__m"/></lhs><rhs>
				<executable-identifier text="Mac.getInstance" line-count="7"><left-parens>
				<double-quoted-string text="&quot;HmacSHA256&quot;"/></left-parens></executable-identifier></rhs></eq-assign>
				<eq-assign><lhs><identifier text="unresolved.type"/><identifier text="$tmp1"/></lhs><rhs>
				<executable-identifier text="SecretKeySpec" constructor="new" line-count="8"/></rhs></eq-assign>
				<executable-identifier text="run__m.init" line-count="8"><left-parens><identifier text="$tmp1"/></left-parens>
				</executable-identifier>
				<return><dot><executable-identifier text="MessageDigest.getInstance" line-count="9"/>
				<executable-identifier text="digest" line-count="9"/></dot></return>
				<eq-assign><lhs><identifier text="unresolved.type"/><identifier text="$tmp2"/></lhs><rhs>
				<executable-identifier text="KeyGenerator.getInstance" line-count="10"/></rhs></eq-assign>
				<executable-identifier text="$tmp2.generateKey" line-count="10"/>
				<executable-identifier text="other.digest" line-count="11"/>
				</body></method></body></class></ast>"""));

		// The vertex id is file:line:start--qualified name, built from line-count 5 and
		// start-position 40.
		Vertex tp = builder.graph.findVertex(OntClass.TRANSFERPOINT, "/src/f:5:40--java.security.MessageDigest.digest");
		assertEquals("/src/f|40|49|java", tp.getProperty(VertexProperty.FILE) + "|" + tp.getProperty(VertexProperty.START)
				+ "|" + tp.getProperty(VertexProperty.END) + "|" + tp.getProperty(VertexProperty.LANGUAGE));
		assertEquals(tp, builder.graph.findVertex(OntClass.TRANSFERTARGET, "java.security.MessageDigest.digest")
				.getFirstVertex(OntProperty.CALLED_BY));
		// The Mac.getInstance payload is the string literal with its quotes. The payload of init
		// is the value held by $tmp1, the constructor name SecretKeySpec.
		assertEquals(List.of("\"HmacSHA256\"", "SecretKeySpec"), List.of(argument(builder, "javax.crypto.Mac.getInstance"),
				argument(builder, "javax.crypto.Mac.init")));
	}

	/** The NAME of the first argument of the call to that name. */
	static String argument(BuildGraphModelBase builder, String name) {
		// Returns the first TRANSFERPOINT whose PATH matches, or null if none does. A matching
		// call must have a PAYLOAD with a USES vertex.
		for (Vertex v : builder.graph.getVertexList(OntClass.TRANSFERPOINT)) {
			if (v.getProperty(VertexProperty.PATH).equals(name)) {
				return v.getFirstVertex(OntProperty.CONTAINS, OntClass.PAYLOAD).getFirstVertex(OntProperty.USES)
						.getProperty(VertexProperty.NAME);
			}
		}
		return null;
	}

	@Test
	void pythonCallsResolveThroughImportsAliasesAndFromImports() {
		// hmac is used through its alias h. From-imports give the short name in original-text and
		// the full name in text. Calling Fernet yields the class name itself. self.f carries the
		// Fernet value to decrypt. len, tied to no import, gives no vertex.
		assertEquals(List.of("5 hashlib.md5", "6 hmac.new", "7 Crypto.Cipher.AES.new", "8 cryptography.fernet.Fernet",
				"9 cryptography.fernet.Fernet.decrypt"), calls(new PythonBuildGraphModelImpl(), """
				<ast><import><identifier text="hashlib"/></import>
				<import><identifier text="hmac"/></import><as/><identifier text="h"/>
				<import><identifier text="Crypto.Cipher.AES" original-text="AES"/></import>
				<import><identifier text="cryptography.fernet.Fernet" original-text="Fernet"/></import>
				<executable-identifier text="hashlib.md5" line-count="5"/>
				<executable-identifier text="h.new" line-count="6"/>
				<executable-identifier text="AES.new" line-count="7"/>
				<eq-assign><lhs><identifier text="self.f"/></lhs><rhs>
				<executable-identifier text="Fernet" line-count="8"/></rhs></eq-assign>
				<executable-identifier text="self.f.decrypt" line-count="9"/>
				<executable-identifier text="len" line-count="10"/></ast>"""));
	}

	@Test
	void dartCallsResolveThroughPackageImportsPrefixesAndVariablesScopedByMethod() {
		// package: imports name the library, and the crypto import is used through prefix c.
		// algorithm is scoped by method: it resolves to Sha512 in a and to Chacha20.poly1305Aead
		// in b. calculateMac resolves from the chained Hmac.sha256.
		assertEquals(List.of("3 cryptography.Sha512", "4 cryptography.Sha512.hash", "6 cryptography.Chacha20.poly1305Aead",
				"7 cryptography.Chacha20.encrypt", "8 crypto.sha256.convert", "9 cryptography.Hmac.calculateMac",
				"9 cryptography.Hmac.sha256"), calls(new DartBuildGraphModelImpl(), """
				<ast><import><single-quoted-string text="package:cryptography.cryptography.dart"/></import>
				<import><single-quoted-string text="package:crypto.crypto.dart"/></import><as/><identifier text="c"/>
				<class><identifier text="X"><body>
				<method text="a"><body>
				<eq-assign><lhs><modifier><final/></modifier><identifier text="algorithm"/></lhs><rhs>
				<executable-identifier text="Sha512" line-count="3"/></rhs></eq-assign>
				<executable-identifier text="algorithm.hash" line-count="4"/></body></method>
				<method text="b"><body>
				<eq-assign><lhs><identifier text="algorithm"/></lhs><rhs>
				<executable-identifier text="Chacha20.poly1305Aead" line-count="6"/></rhs></eq-assign>
				<executable-identifier text="algorithm.encrypt" line-count="7"/>
				<executable-identifier text="c.sha256.convert" line-count="8"/>
				<dot><executable-identifier text="Hmac.sha256" line-count="9"/>
				<executable-identifier text="calculateMac" line-count="9"/></dot></body></method>
				</body></identifier></class></ast>"""));
	}

	@Test
	void cCallsAreFunctionNamesAlsoWhereTheStructureReadACallAsAFunction() {
		// RAND_bytes is a plain call. HMAC and its nested argument EVP_sha256 appear as method
		// elements but are still read as calls. The enclosing method SHA256 and printf give no
		// vertex.
		assertEquals(List.of("2 RAND_bytes", "3 EVP_sha256", "3 HMAC"), calls(new CppBuildGraphModelImpl(), """
				<ast><class><body><method text="SHA256"><body>
				<executable-identifier text="RAND_bytes" line-count="2"/>
				<method text="HMAC" line-count="3"><left-parens><item><method text="EVP_sha256" line-count="3"/></item>
				</left-parens></method>
				<executable-identifier text="printf" line-count="4"/></body></method></body></class></ast>"""));
	}
}
