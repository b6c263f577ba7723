/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.common.ssa;

import com.turandot.framework.ast.ASTDocument;
import com.turandot.framework.ast.ASTElement;
import com.turandot.framework.ast.ASTList;
import com.turandot.framework.ast.ClassCatalog;
import com.turandot.framework.ast.ClassProperties;
import com.turandot.framework.ast.ImportFilterSelection;
import com.turandot.framework.ast.TypeDeclaration;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.utilities.analysis.MetricsCollection;
import com.turandot.framework.utilities.analysis.MetricsItem;

/**
 * Base of the tasks that build structure, catalogs and graph models: the language being
 * processed, its class catalog and name resolution, and the metrics and AST files of a file.
 */
public class SSAGraphModelImpl implements CoreConstants {

	// ===== language, class catalog and name resolution ==========================================

	/** The file's import filter; every class-name lookup of the externalization uses it. */
	protected ImportFilterSelection pathSelectionFilter;

	/** Gives each assigned variable its next SSA name. */
	protected final SsaNameGenerator ssaGenerator = new SsaNameGenerator();

	private String language = "";
	private ClassCatalog classCatalog;
	private String catalogLanguage;
	private boolean catalogLoaded;
	private int tempVarCount;
	private int tempFuncCount;
	/** The language of the file whose metrics getMetricItem started. */
	private String metricsLanguage;

	/** Numbers the assignments of each name: "x" gives "x#1", then "x#2". */
	public static class SsaNameGenerator {
		private final java.util.Map<String, Integer> counts = new java.util.HashMap<String, Integer>();

		public String getName(String name) {
			return name + "#" + counts.merge(name, 1, Integer::sum);
		}
	}

	/** Starts the work on a language and a file: the import filter of an earlier file is dropped. */
	public void setLanguage(String language) {
		this.language = language == null ? "" : language;
		pathSelectionFilter = null;
	}

	/** Takes the language from the parameter "parameter-language". */
	public void setLanguage(ITaskSupport support) {
		setLanguage(support.getParameterValue("parameter-language"));
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * The catalog of the current language: the one this task loaded, else the one an earlier task
	 * of the run built or loaded for the language (BuildLocalClassCatalogImpl registers the local
	 * catalog), else the "source-json" catalog of the running task, else a new empty one. Never
	 * null.
	 */
	public ClassCatalog getClassCatalog() {
		if (classCatalog == null || !catalogLoaded && !language.equals(catalogLanguage)) {
			classCatalog = ClassCatalog.registered(language);
			com.turandot.framework.metrics.ITaskSupport support = com.turandot.framework.standalone.TaskSupport.getCurrent();
			if (classCatalog == null && support != null && !support.getParameterValue("source-json").isBlank()) {
				loadClassCatalog(support, "source-json");
			} else if (classCatalog == null) {
				classCatalog = new ClassCatalog(language);
				ClassCatalog.register(language, classCatalog);
			}
			catalogLanguage = language;
		}
		return classCatalog;
	}

	/**
	 * Loads the catalog JSON the key names, once per task (later files keep adding to it), and
	 * makes it the language's catalog for later tasks. A missing file gives an empty catalog.
	 */
	public void loadClassCatalog(ITaskSupport support, String key) {
		if (catalogLoaded) {
			return;
		}
		try {
			classCatalog = support.getOrCreateSupplementalJsonSource(key, ClassCatalog.class);
		} catch (java.io.IOException e) {
			support.showError("Unreadable class catalog", support.getParameterValue(key));
			classCatalog = new ClassCatalog(language);
		}
		if (classCatalog.getLanguage() == null || classCatalog.getLanguage().isEmpty()) {
			classCatalog.setLanguage(language);
		}
		catalogLoaded = true;
		ClassCatalog.register(language, classCatalog);
	}

	/**
	 * Builds the SSA names and types of a file: the target of each declaration or assignment (the
	 * last child of an lhs) gets its SSA name and a declared variable the type of its declared
	 * type; then each call gets the qualified name of the method it calls ("qualified-name"),
	 * from its receiver: a class (static call), a declared variable, the call before it in a
	 * chain (through the return type of that method), or the enclosing class. A call whose
	 * receiver cannot be resolved is left as it is.
	 */
	public void buildSSA(ASTDocument ast, Object unused) {
		for (ASTElement lhs : ast.getElementList().retain("lhs")) {
			final ASTList parts = lhs.getChildren().removeElementFromList("modifier", "annotation");
			final ASTElement target = parts.isEmpty() ? null : parts.get(parts.size() - 1);
			if (target != null && target.testName("identifier") && !target.hasAttribute("ssa")) {
				target.setAttribute("ssa", ssaGenerator.getName(target.getAttribute("text")));
				if (parts.size() > 1 && !target.hasAttribute("type")) {
					setType(target, typeOfName(target, target.getAttribute("text")));
				}
			}
		}
		for (ASTElement call : ast.getElementList().retain("executable-identifier")) {
			final String qname = call.hasAttribute("qualified-name") ? null : qualify(call, ast);
			if (qname != null) {
				call.setAttribute("qualified-name", qname);
			}
		}
	}

	/** The qualified name of the method a call calls, or null. */
	private String qualify(ASTElement call, ASTDocument ast) {
		final String text = call.getAttribute("text");
		final ASTElement previous = call.getPrevious();
		final String receiverType;
		final String method;
		if (call.hasAttribute("constructor")) {
			final String path = getClassCatalog().getClassPath(text, pathSelectionFilter);
			return path == null ? null : path + "." + path.substring(path.lastIndexOf('.') + 1);
		} else if (call.hasParent("dot") && previous != null && !text.contains(".")) {
			receiverType = typeOf(previous);
			method = text;
		} else if (text.contains(".")) {
			receiverType = typeOfName(call, text.substring(0, text.lastIndexOf('.')));
			method = text.substring(text.lastIndexOf('.') + 1);
		} else {
			final String classPath = getPackagePath(ast.getElementList()) + "." + getClassName(call, "");
			return getClassCatalog().getMethod(classPath + "." + text, null).isEmpty() ? null : classPath + "." + text;
		}
		return receiverType == null ? null : receiverType + "." + method;
	}

	/**
	 * The resolved type of an expression that is a receiver: a call (the return type of its
	 * method), a variable or class name, a string, or the last part of a dotted expression.
	 */
	private String typeOf(ASTElement e) {
		if (e.testName("executable-identifier") && e.hasAttribute("qualified-name")) {
			final String qname = e.getAttribute("qualified-name");
			if (e.hasAttribute("constructor")) {
				return qname.substring(0, qname.lastIndexOf('.'));
			}
			for (com.turandot.framework.ast.MethodDeclaration md : getClassCatalog().getMethod(qname, null)) {
				final String type = md.getReturnType().getResolvedName();
				if (type != null && !type.isEmpty() && !type.equals("unresolved.type")) {
					return type;
				}
			}
		} else if (e.testName("identifier")) {
			return typeOfName(e, e.getAttribute("text"));
		} else if (e.testName("double-quoted-string") && language.equals("java")) {
			return "java.lang.String";
		} else if (e.testName("dot") && e.getLastChild() != null) {
			return typeOf(e.getLastChild());
		}
		return null;
	}

	/** The resolved type of a name: of the variable it declares, else of the class it names. */
	private String typeOfName(ASTElement at, String name) {
		final TypeDeclaration def = reverseFindDefinition(at, name, at, null);
		final String type = def == null ? "" : def.getAttribute("type");
		return type.isEmpty() || type.equals("unresolved.type") ? null : type;
	}

	/**
	 * Makes the file's single-class imports known to the catalog (as classes without methods
	 * when they are not catalogued), so that a class name is told from a variable name.
	 */
	public void addImportsToCatalog(ASTList list, ClassProperties cp) {
		if (pathSelectionFilter == null) {
			pathSelectionFilter = ImportFilterSelection.getDart(list, getClassCatalog(), cp);
		}
		for (String path : pathSelectionFilter.getImports().values()) {
			if (path.contains(".") && getClassCatalog().getClassProperties(path) == null) {
				final int pos = path.lastIndexOf('.');
				getClassCatalog().addPath(path.substring(0, pos), path.substring(pos + 1),
						new java.util.ArrayList<com.turandot.framework.ast.MethodDeclaration>(), null, null);
			}
		}
	}

	/** Sets the resolved type path of an element; an empty type is not set. */
	public void setType(ASTElement elem, String type) {
		if (elem != null && type != null && !type.isEmpty()) {
			elem.setAttribute("type", type);
		}
	}

	/**
	 * The definition of a name seen from an element: a declaration "Type name" (an lhs) in the
	 * enclosing method, a parameter of it, a field of an enclosing class, a declaration anywhere
	 * in the file, and last a class of that name (a static use, without element). Null when the
	 * name is none of these.
	 */
	public TypeDeclaration reverseFindDefinition(ASTElement at, String varName, ASTElement from, ITaskSupport support) {
		if (at == null || varName == null || varName.isEmpty()) {
			return null;
		}
		final String name = varName.startsWith("this.") ? varName.substring(5) : varName;
		ASTElement root = at;
		for (ASTElement scope = at.getFirstAncestor("method", "class"); scope != null; scope = scope
				.getFirstAncestor("method", "class")) {
			final boolean method = scope.testName("method");
			for (ASTElement lhs : scope.getDescendants("lhs")) {
				final ASTElement type = declaredType(lhs, name);
				if (type != null && (method || lhs.getFirstAncestor("method", "class") == scope)) {
					return new TypeDeclaration(type, resolveDeclaredType(type),
							method ? com.turandot.framework.ast.TypeDefinition.LOCAL_VARIABLE : com.turandot.framework.ast.TypeDefinition.FIELD);
				}
			}
			for (ASTElement parens : method ? scope.getChildren("left-parens", "parens") : new ASTList()) {
				final ASTList items = parens.getChildren("item", "group");
				for (ASTElement item : items.isEmpty() ? parens.asList() : items) {
					final ASTElement type = declaredType(item, name);
					if (type != null) {
						return new TypeDeclaration(type, resolveDeclaredType(type), com.turandot.framework.ast.TypeDefinition.PARAMETER);
					}
				}
			}
		}
		while (root.getParent() != null) {
			root = root.getParent();
		}
		for (ASTElement lhs : root.getDescendants("lhs")) {
			final ASTElement type = declaredType(lhs, name);
			if (type != null) {
				return new TypeDeclaration(type, resolveDeclaredType(type), com.turandot.framework.ast.TypeDefinition.LOCAL_VARIABLE);
			}
		}
		final String path = getClassCatalog().getClassPath(name, pathSelectionFilter);
		return path == null ? null : new TypeDeclaration(null, path, com.turandot.framework.ast.TypeDefinition.STATIC_METHOD);
	}

	/** The type of a declared type element, which gets it when it has none and it resolves. */
	private String resolveDeclaredType(ASTElement type) {
		if (!type.hasAttribute("type")) {
			setType(type, getClassCatalog().getClassPath(type.getAttribute("text"), pathSelectionFilter));
		}
		return type.getAttribute("type");
	}

	/** The type element of a declaration "[modifiers] Type name" of the name, or null. */
	private static ASTElement declaredType(ASTElement decl, String name) {
		final ASTList parts = decl.getChildren().removeElementFromList("modifier", "annotation");
		final int n = parts.size();
		if (n >= 2 && parts.get(n - 1).testName("identifier") && name.equals(parts.get(n - 1).getAttribute("text"))) {
			return parts.get(n - 2);
		}
		return null;
	}

	public String getTempVarName() {
		return "$tmp" + ++tempVarCount;
	}

	public String getTempFuncName() {
		return "$func" + ++tempFuncCount;
	}

	/** The file's package, "default" when it declares none. */
	public String getPackagePath(ASTList list) {
		for (ASTElement e : list.retain("package")) {
			final String text = ImportFilterSelection.firstText(e);
			if (!text.isEmpty()) {
				return text;
			}
		}
		return "default";
	}

	/**
	 * The names of the classes enclosing the element, outermost first ("Outer.Inner"); outside a
	 * class the file name without folders and extension.
	 */
	public String getClassName(ASTElement elem, String fileName) {
		String name = "";
		for (ASTElement c = elem.getFirstAncestor("class"); c != null; c = c.getFirstAncestor("class")) {
			final String text = ImportFilterSelection.firstText(c.getFirstChild("identifier"));
			name = text.isEmpty() ? name : name.isEmpty() ? text : text + "." + name;
		}
		if (name.isEmpty() && fileName != null) {
			name = fileName.replaceAll("\\.(java|dart|py|c|cpp|h|hpp|cc|xml)$", "");
			name = name.substring(name.lastIndexOf('.') + 1);
		}
		return name;
	}

	// ===== metrics and AST files =================================================================

	private static final java.util.Set<String> NOT_CODE = new java.util.HashSet<String>(java.util.Arrays.asList("eol",
			"lf", "blank-character", "tab", "comment", "block-comment", "block-comment-start", "block-comment-end"));

	/**
	 * Starts the current file's metrics (keyed by its relative path) under the language: the lines
	 * of code are the distinct lines of the tokens that are neither whitespace nor comment.
	 */
	public MetricsItem getMetricItem(ITaskSupport support, ASTList list, String language, MetricsCollection mc) {
		metricsLanguage = language;
		MetricsItem mi = mc.findOrCreateMetrics(language).createMetricsItem(support.getShortFilePath());
		java.util.Set<String> lines = new java.util.HashSet<String>();
		for (ASTElement e : list) {
			if (!e.testName(NOT_CODE) && e.hasAttribute("line-count")) {
				lines.add(e.getAttribute("line-count"));
			}
		}
		mi.setTotalLinesOfCode(lines.size());
		return mi;
	}

	/** A call; in C, a function "definition" inside a function is a call the structure misread. */
	protected static boolean isCall(ASTElement e, String language) {
		return e.testName("executable-identifier") || "c".equals(language) && e.testName("method") && e.hasAncestor("method");
	}

	/**
	 * Counts the methods defined ("method" elements that are no call, and Python's "def" words,
	 * which the Python structure leaves as identifiers) and the calls (see isCall, and how many
	 * distinct texts they have), then saves the whole collection to key.
	 */
	public void completeAndSaveMetrics(ITaskSupport support, String key, MetricsCollection mc, MetricsItem mi,
			ASTList list) throws java.io.IOException {
		ASTList calls = new ASTList();
		for (ASTElement e : list) {
			if (isCall(e, metricsLanguage)) {
				calls.add(e);
			}
		}
		mi.setMethodDefined(list.retain("method").size() - calls.retain("method").size()
				+ list.retain("identifier").retainWithAttributes("text", "def").size());
		mi.setMethodCalls(calls.size());
		mi.setUniqueMethodCalls(new java.util.HashSet<String>(calls.getAttribute("text")).size());
		support.saveToJson(key, mc);
	}

	/**
	 * Writes the AST under the key's folder at the current file's relative path, as every per-file
	 * stage does. The root keeps "source-file", the absolute path of the original source.
	 */
	public void saveAstAsClassPath(ITaskSupport support, ASTDocument ast, String key) throws java.io.IOException {
		ASTElement root = ast.getDocumentElement();
		if (!root.hasAttribute("source-file")) {
			String input = support.getParameterValue("root");
			root.setAttribute("source-file",
					new java.io.File(input.isBlank() ? "." : input, support.getShortFilePath()).getCanonicalPath());
		}
		java.io.File file = support.getMirroredFile(key);
		file.getAbsoluteFile().getParentFile().mkdirs();
		java.nio.file.Files.writeString(file.toPath(), ast.serialize(true));
	}
}
