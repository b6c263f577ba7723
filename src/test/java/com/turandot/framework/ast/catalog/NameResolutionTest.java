/*
 * Checks, on one structure AST read from a resource file, how the Model below resolves class names
 * and call receivers. setUp fills a fresh catalog with a few classes and their methods, reads the
 * AST and builds a Model that shares the catalog. Each test first calls model.resolve. It then
 * reads what resolve leaves behind: the import filter passed to the catalog, the qualified-name
 * attributes on the AST's executable-identifier elements, and the definitions found for names seen
 * from one call.
 */
package com.turandot.framework.ast.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.turandot.common.ssa.SSAGraphModelImpl;
import com.turandot.framework.ast.ASTDocument;
import com.turandot.framework.ast.ASTElement;
import com.turandot.framework.ast.ClassCatalog;
import com.turandot.framework.ast.ClassProperties;
import com.turandot.framework.ast.ImportFilterSelection;
import com.turandot.framework.ast.MethodDeclaration;
import com.turandot.framework.ast.TypeDefinition;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The resolution rules the externalization of nested calls rests on, on a structure AST of one
 * file: class names through the imports, and the receivers of calls (a class used statically, a
 * chained call, a field, a local variable, a parameter, the enclosing class, an unknown name).
 */
class NameResolutionTest {
	/**
	 * JUnit Jupiter creates a new test instance per test method, so every test starts from its own
	 * catalog.
	 */
	final ClassCatalog catalog = new ClassCatalog("java");
	ASTDocument ast;
	Model model;

	/** Resolves as ExternalizeNestedCallsImpl does before it moves calls. */
	static class Model extends SSAGraphModelImpl {
		/**
		 * Returned by the getClassCatalog override, so every lookup of the base class goes to the
		 * catalog the test filled.
		 */
		final ClassCatalog catalog;

		Model(ClassCatalog catalog) {
			this.catalog = catalog;
			setLanguage("java");
		}

		@Override
		public ClassCatalog getClassCatalog() {
			return catalog;
		}

		/**
		 * The filter is stored in pathSelectionFilter before the imports are added and the SSA
		 * pass runs, and the same filter is returned so the tests can pass it to getClassPath.
		 */
		ImportFilterSelection resolve(ASTDocument ast) {
			pathSelectionFilter = ImportFilterSelection.getDart(ast.getElementList(), catalog, new ClassProperties());
			addImportsToCatalog(ast.getElementList(), new ClassProperties());
			buildSSA(ast, null);
			return pathSelectionFilter;
		}
	}

	/**
	 * The return type's resolved name is set explicitly, so a call chained on this method can be
	 * typed from it. For example, Cipher.getInstance returning javax.crypto.Cipher is what lets
	 * the chained init qualify as javax.crypto.Cipher.init.
	 */
	static MethodDeclaration method(String name, String resolvedReturn) {
		MethodDeclaration md = new MethodDeclaration(name, resolvedReturn, null);
		md.getReturnType().setResolvedName(resolvedReturn);
		return md;
	}

	@BeforeEach
	void setUp() throws Exception {
		catalog.addPath("javax.crypto", "Cipher", List.of(method("getInstance", "javax.crypto.Cipher"),
				method("init", "void"), method("doFinal", "byte[]")), null, null);
		catalog.addPath("java.util", "List", List.of(method("size", "int")), null, null);
		catalog.addPath("com.acme", "Vault", List.of(method("helper", "void")), null, null);
		// Key is catalogued in both a and b, so a bare "Key" has two candidates unless an import
		// picks one.
		catalog.addPath("a", "Key", null, null, null);
		catalog.addPath("b", "Key", null, null, null);
		// The path is relative to the working directory, so the tests must run from the module
		// root; try-with-resources closes the stream once the AST is read.
		try (InputStream in = new FileInputStream("src/test/resources/catalog/rules.xml")) {
			ast = new ASTDocument(in);
		}
		model = new Model(catalog);
	}

	/**
	 * Keyed by call text in a TreeMap, so two calls with the same text keep only the later one's
	 * qualified name.
	 */
	Map<String, String> qualifiedNames() {
		Map<String, String> names = new TreeMap<>();
		for (ASTElement e : ast.getElementList().retain("executable-identifier")) {
			names.put(e.getAttribute("text"), e.getAttribute("qualified-name"));
		}
		return names;
	}

	@Test
	void classNamesResolveThroughImportsPackageAndJavaLang() {
		ImportFilterSelection filter = model.resolve(ast);
		assertEquals("javax.crypto.Cipher", catalog.getClassPath("Cipher", filter));
		// a single-class import resolves even when the catalog does not know the class
		assertEquals("javax.crypto.SecretKey", catalog.getClassPath("SecretKey", filter));
		// The generic argument is dropped: "List<String>" gives the same path as "List".
		assertEquals("java.util.List", catalog.getClassPath("List<String>", filter));
		assertEquals("com.acme.Vault", catalog.getClassPath("Vault", filter));
		assertEquals("java.lang.String", catalog.getClassPath("String", filter));
		// two classes of that name and none imported: no choice
		assertNull(catalog.getClassPath("Key", filter));
		// Without a filter Key stays ambiguous, while Cipher, the only class of that name, still
		// resolves.
		assertNull(catalog.getClassPath("Key", null));
		assertEquals("javax.crypto.Cipher", catalog.getClassPath("Cipher", null));
		assertEquals("byte[]", catalog.resolveTypeName("byte[]", filter));
	}

	@Test
	void callsAreQualifiedFromTheirReceivers() {
		model.resolve(ast);
		Map<String, String> names = qualifiedNames();
		assertEquals("javax.crypto.Cipher.getInstance", names.get("Cipher.getInstance"), "static use");
		assertEquals("javax.crypto.Cipher.init", names.get("init"), "chained on the return type");
		assertEquals("javax.crypto.Cipher.doFinal", names.get("cipher.doFinal"), "field");
		assertEquals("java.util.List.size", names.get("run__list.size"), "local variable");
		// SecretKey has no catalogued methods, yet the call qualifies, since the name is built
		// from the receiver's type alone.
		assertEquals("javax.crypto.SecretKey.getEncoded", names.get("key.getEncoded"), "parameter");
		// helper is catalogued under com.acme.Vault, so this unqualified call resolves through the
		// enclosing class.
		assertEquals("com.acme.Vault.helper", names.get("helper"), "method of the enclosing class");
		assertEquals("", names.get("unknown.call"), "unresolved name");
	}

	@Test
	void definitionsAreFoundByScope() {
		model.resolve(ast);
		// Index 3 is the fourth call in document order; the lookups below need it inside the
		// method that declares run__list and the parameter key.
		ASTElement call = ast.getElementList().retain("executable-identifier").get(3);
		assertEquals(TypeDefinition.FIELD, model.reverseFindDefinition(call, "cipher", call, null).getType());
		// The "this." prefix is dropped before the lookup, giving the same field.
		assertEquals(TypeDefinition.FIELD, model.reverseFindDefinition(call, "this.cipher", call, null).getType());
		assertEquals("java.util.List", model.reverseFindDefinition(call, "run__list", call, null).getPath());
		assertEquals(TypeDefinition.PARAMETER, model.reverseFindDefinition(call, "key", call, null).getType());
		assertEquals(TypeDefinition.STATIC_METHOD, model.reverseFindDefinition(call, "Cipher", call, null).getType());
		assertNull(model.reverseFindDefinition(call, "unknown", call, null));
		assertFalse(catalog.getMethod("javax.crypto.Cipher.init", null).isEmpty());
		// An unknown method gives an empty list, not null.
		assertEquals(0, catalog.getMethod("no.such.Class.m", null).size());
	}
}
