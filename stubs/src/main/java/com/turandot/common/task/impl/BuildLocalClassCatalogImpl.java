/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.common.task.impl;

import com.google.gson.annotations.Expose;
import com.turandot.common.crypto.CryptoKnowledgeBase;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.ASTDocument;
import com.turandot.framework.ast.ASTElement;
import com.turandot.framework.ast.ASTList;
import com.turandot.framework.ast.ClassCatalog;
import com.turandot.framework.ast.ClassProperties;
import com.turandot.framework.ast.ImportFilterSelection;
import com.turandot.framework.ast.MethodDeclaration;
import com.turandot.framework.ast.ParameterType;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * Builds the local class catalog of a scan ("target-json-1"): the classes of the source catalog
 * ("source-json"), the classes and methods of the knowledge base, and the classes and methods
 * the scanned files declare (their structure ASTs under "source-path"). Writes a status JSON
 * ("target-json-2") and a dump of the knowledge base ("target-json-4"), and makes the catalog
 * the language's catalog for the later tasks of the run.
 */
public class BuildLocalClassCatalogImpl implements IStandaloneTask {

	/** What a catalog task read and wrote. */
	public static class CatalogStatus {
		@Expose
		String language;
		@Expose
		List<String> files = new ArrayList<String>();
		@Expose
		int sourceCatalogClasses;
		@Expose
		int knowledgeBaseClasses;
		@Expose
		int classes;
		@Expose
		int methods;
		@Expose
		List<String> messages = new ArrayList<String>();

		public CatalogStatus(String language) {
			this.language = language;
		}

		/** Logs the message and keeps it in the status. */
		public void message(ITaskSupport support, String label, String value) {
			support.showWarning(label, value);
			messages.add(label + ": " + value);
		}

		public void count(ClassCatalog catalog) {
			classes = catalog.getClassPaths().size();
			methods = catalog.getClassPaths().stream().mapToInt(p -> catalog.getMethods(p).size()).sum();
		}
	}

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		final String language = support.getParameterValue("parameter-language");
		final ClassCatalog catalog = new ClassCatalog(language);
		final CatalogStatus status = new CatalogStatus(language);

		final ClassCatalog source = readCatalog(support, "source-json", status);
		catalog.merge(source);
		status.sourceCatalogClasses = source.getClassPaths().size();

		final CryptoKnowledgeBase ckb = CryptoKnowledgeBase.getInstance();
		ckb.confirmLoad(support);
		final Map<String, SortedSet<String>> summary = ckb.getClassMethodSummary(language);
		for (Map.Entry<String, SortedSet<String>> e : summary.entrySet()) {
			final String path = e.getKey();
			final ClassProperties cp = new ClassProperties();
			cp.setSourceAvailable(false);
			final List<MethodDeclaration> methods = new ArrayList<MethodDeclaration>();
			for (String qname : e.getValue()) {
				final String name = qname.substring(qname.lastIndexOf('.') + 1);
				final String returnType = ckb.getMethodAttributesSummary(language, qname, null).getReturnType();
				final MethodDeclaration md = new MethodDeclaration(name,
						returnType == null || returnType.isEmpty() ? kbReturnType(path, name) : returnType, null);
				md.getReturnType().setResolvedName(md.getReturnType().getDeclaredName());
				methods.add(md);
			}
			catalog.addPath("", path, methods, cp, support);
		}
		status.knowledgeBaseClasses = summary.size();
		support.saveToJson("target-json-4", ckb);

		addSourceFiles(support, catalog, status);
		catalog.buildSuperList();
		status.count(catalog);
		ClassCatalog.register(language, catalog);
		support.saveToJson("target-json-1", catalog);
		support.saveToJson("target-json-2", status);
		return new TaskStatus();
	}

	/**
	 * The return type of a knowledge-base method that names none: a factory ("getInstance") or
	 * constructor gives its own class, any other method is unknown.
	 */
	static String kbReturnType(String classPath, String method) {
		return method.equals("getInstance") || method.equals(classPath.substring(classPath.lastIndexOf('.') + 1))
				? classPath
				: "unresolved.type";
	}

	/** The catalog JSON a key names; a missing file gives an empty catalog and a message. */
	static ClassCatalog readCatalog(ITaskSupport support, String key, CatalogStatus status) throws Exception {
		final File f = support.getSupplementalFile(key);
		if (f == null || !f.isFile()) {
			status.message(support, "Class catalog not found, starting empty", String.valueOf(f));
		}
		final ClassCatalog catalog = support.getOrCreateSupplementalJsonSource(key, ClassCatalog.class);
		if (catalog.getLanguage() == null || catalog.getLanguage().isEmpty()) {
			catalog.setLanguage(status.language);
		}
		return catalog;
	}

	/**
	 * Adds the classes declared by the AST files under "source-path", then resolves their types
	 * with the imports of the file that declares them. No file gives a message.
	 */
	static void addSourceFiles(ITaskSupport support, ClassCatalog catalog, CatalogStatus status) throws Exception {
		final List<File> files = support.getSourceFiles("source-path");
		if (files.isEmpty()) {
			status.message(support, "No AST files found", support.getParameterValue("source-path"));
		}
		final Map<ImportFilterSelection, List<String>> declared = new LinkedHashMap<ImportFilterSelection, List<String>>();
		for (File file : files) {
			final ASTDocument ast;
			try (InputStream in = new FileInputStream(file)) {
				ast = new ASTDocument(in);
			}
			status.files.add(file.getPath());
			final ImportFilterSelection filter = ImportFilterSelection.getDart(ast.getElementList(), catalog, null);
			final String source = ast.getDocumentElement().getAttribute("source-file");
			declared.put(filter, addDeclaredClasses(ast.getElementList(), filter, catalog,
					source.isEmpty() ? originalPath(support, file) : source));
		}
		for (Map.Entry<ImportFilterSelection, List<String>> e : declared.entrySet()) {
			for (String path : e.getValue()) {
				for (MethodDeclaration md : catalog.getMethods(path)) {
					final List<ParameterType> types = new ArrayList<ParameterType>(md.getParams());
					types.add(md.getReturnType());
					for (ParameterType pt : types) {
						if (pt.getResolvedName() == null) {
							pt.setResolvedName(catalog.resolveTypeName(pt.getDeclaredName(), e.getKey()));
						}
					}
				}
			}
		}
		catalog.resolveTypes(support);
	}

	/** The scanned source an AST file mirrors (same relative path under the input folder), else the AST file. */
	static String originalPath(ITaskSupport support, File astFile) {
		final File dir = support.getSupplementalFile("source-path");
		if (dir != null && astFile.getPath().startsWith(dir.getPath() + File.separator)) {
			final File source = new File(support.getParameterValue("root"), astFile.getPath().substring(dir.getPath().length() + 1));
			if (source.isFile()) {
				return source.getAbsolutePath();
			}
		}
		return astFile.getAbsolutePath();
	}

	/**
	 * Adds each class, interface and enumeration of the file (nested ones as "Outer.Inner" in the
	 * file's package), with its methods, their declared return and parameter types, and its
	 * super classes. Returns the paths added.
	 */
	public static List<String> addDeclaredClasses(ASTList elements, ImportFilterSelection filter, ClassCatalog catalog,
			String filePath) {
		final List<String> paths = new ArrayList<String>();
		for (ASTElement cls : elements.retain("class", "interface", "enumeration")) {
			final String name = ImportFilterSelection.declaredName(cls);
			if (name.isEmpty()) {
				continue;
			}
			final String path = filter.getPackagePath() + "." + name;
			final ClassProperties cp = new ClassProperties();
			cp.setSourceAvailable(true);
			cp.addFilePath(filePath);
			final List<MethodDeclaration> methods = new ArrayList<MethodDeclaration>();
			for (ASTElement method : cls.getDescendants("method")) {
				if (method.getFirstAncestor("class", "interface", "enumeration") == cls) {
					methods.add(declaration(method, name));
				}
			}
			catalog.addPath(filter.getPackagePath(), name, methods, cp, null);
			boolean supers = false;
			for (ASTElement child : cls.getChildren()) {
				if (child.testName("body")) {
					break;
				}
				supers |= child.testName("extends", "implements", "with");
				for (ASTElement id : supers ? child.getDescendantsOrSelf("identifier") : new ASTList()) {
					final String superName = id.getAttribute("text");
					final String superPath = catalog.getClassPath(superName, filter);
					catalog.addSuperClass(path, superPath == null ? superName : superPath);
				}
			}
			paths.add(path);
		}
		return paths;
	}

	/**
	 * A method: its name, its return type (the element before it, a constructor giving its
	 * class, a nested generic type that ends in one ">>" token its first identifier) and the type
	 * of each parameter ("Type name" in its parentheses).
	 */
	static MethodDeclaration declaration(ASTElement method, String className) {
		final String name = method.getAttribute("text");
		final ASTElement previous = method.getPrevious();
		final ASTList generic = previous != null && previous.testName("right-shift") && previous.getPrevious() != null
				? previous.getPrevious().getDescendants("identifier")
				: new ASTList();
		String returnType;
		if (!generic.isEmpty()) {
			returnType = generic.get(0).getAttribute("text");
		} else if (previous == null || previous.testName("modifier", "annotation", "body", "semicolon")
				|| name.equals(className.substring(className.lastIndexOf('.') + 1))) {
			returnType = className;
		} else {
			returnType = (previous.getAttribute("text").isEmpty() ? previous.getName() : previous.getAttribute("text"))
					+ "[]".repeat(previous.getChildren("left-bracket").size());
		}
		final List<ParameterType> params = new ArrayList<ParameterType>();
		for (ASTElement parens : method.getChildren("left-parens", "parens")) {
			final ASTList items = parens.getChildren("item", "group");
			for (ASTElement item : items.isEmpty() ? parens.asList() : items) {
				final ASTList parts = item.getChildren().removeElementFromList("modifier", "annotation");
				if (parts.size() >= 2) {
					params.add(new ParameterType(parts.get(parts.size() - 2).getAttribute("text")));
				}
			}
		}
		return new MethodDeclaration(name, returnType, params);
	}

	@Override
	public boolean isRunOnce() {
		return true;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}
}
