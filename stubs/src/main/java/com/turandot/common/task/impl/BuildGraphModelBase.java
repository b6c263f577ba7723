/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.common.task.impl;

import com.turandot.common.crypto.CryptoKnowledgeBase;
import com.turandot.common.ssa.SSAGraphModelImpl;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.ASTDocument;
import com.turandot.framework.ast.ASTElement;
import com.turandot.framework.ast.ASTList;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.constants.OntClass;
import com.turandot.framework.constants.OntProperty;
import com.turandot.framework.constants.VertexProperty;
import com.turandot.framework.enumeration.ViewMode;
import com.turandot.framework.file.ProcessedFiles;
import com.turandot.framework.graphml.GraphFilterDefault;
import com.turandot.framework.graphml.GraphmlUtils;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.vertex.Graph;
import com.turandot.framework.vertex.Vertex;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The graph model builder the four language builders share. Per file of source-path (the
 * nested-calls AST) it resolves each call to a fully qualified name; a call whose name is in the
 * knowledge base becomes a TRANSFERPOINT (PATH, FILE = the original source's absolute path,
 * LINE_COUNT, START, END, LANGUAGE) that CALLS its TRANSFERTARGET and CONTAINS one PAYLOAD per
 * argument, which USES the argument's VARIABLE or VALUE (with its NAME). The function holding the
 * call (its outermost method, else the file) is a TRANSFERTARGET too (PATH = its qualified name,
 * FILE, LINE_COUNT, START, END) that leads to each of its crypto calls by NEXT_IN_SEQUENCE, in
 * source order. The graph of all files is
 * written on the last file to every target-rdf-N and target-graphml-N given; the AST is copied to
 * target-path.
 * <p>
 * Resolution of a call's text: the qualified-name the nested-call step recorded, when the
 * knowledge base knows it; a constructor ("new X") gives X qualified (Java: "pkg.X.X"); for
 * "recv.m" with recv a variable of known type T, "T.m"; for "m" chained on a call or variable
 * ("a.b().m()"), "T.m" with T the call's returnType or the variable's type; otherwise the first
 * segment is replaced by what the imports make of it (Java class imports, Python "import x [as y]"
 * and "from x import y [as z]", Dart import prefixes), or prefixed by an imported package (Java
 * package and wildcard imports, Dart package imports) under which the knowledge base has that
 * class; C names stay as they are. A variable's type is its declared type (qualified the same
 * way), or the knowledge base's returnType of the call assigned to it.
 */
public abstract class BuildGraphModelBase extends SSAGraphModelImpl implements IStandaloneTask {
	private static final String UNRESOLVED = "unresolved.type";

	private final String lang;
	Graph graph;
	private ProcessedFiles processedFiles;
	private final Map<String, List<String>> transferTargets = new TreeMap<String, List<String>>();
	private final Map<String, Integer> filesByFrequency = new TreeMap<String, Integer>();

	// State of the file being built
	private CryptoKnowledgeBase kb;
	private Set<String> kbClasses;
	private final Map<String, String> aliases = new HashMap<String, String>();
	private final List<String> packages = new ArrayList<String>();
	private final Map<ASTElement, Map<String, String>> scopes = new HashMap<ASTElement, Map<String, String>>();
	private final Map<String, String> tempCalls = new HashMap<String, String>();
	private final Map<ASTElement, String> resolved = new HashMap<ASTElement, String>();
	private ASTElement root;
	private String shortPath;

	protected BuildGraphModelBase(String lang) {
		this.lang = lang;
	}

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		setLanguage(lang);
		if (graph == null) {
			CryptoKnowledgeBase.getInstance().confirmLoad(support);
			start(CryptoKnowledgeBase.getInstance());
			processedFiles = support.getOrCreateSupplementalJsonSource("source-json-2", ProcessedFiles.class);
		}
		ASTDocument ast = new ASTDocument(support.getSource().getStream());
		build(ast.getDocumentElement(), getSourceFile(support, ast.getDocumentElement()), support.getShortFilePath());

		PrintWriter out = support.getMirroredPrintWriter();
		out.print(ast.serialize(true));
		support.flushAndClose(out);

		if (support.isLastFile()) {
			save(support);
		}
		return new TaskStatus();
	}

	/** Starts an empty graph, to be built over the knowledge base's names. */
	void start(CryptoKnowledgeBase kb) {
		graph = new Graph("local-combined");
		this.kb = kb;
		kbClasses = kb.getClassMethodSummary(lang).keySet();
	}

	/**
	 * The original source's absolute path: the AST root's source-file, else the preprocessed
	 * files list's entry, else the same relative path under the input folder.
	 */
	private String getSourceFile(ITaskSupport support, ASTElement root) throws Exception {
		String shortPath = support.getShortFilePath();
		if (!root.getAttribute("source-file").isEmpty()) {
			return root.getAttribute("source-file");
		}
		for (ProcessedFiles.ProcessedFile f : processedFiles.getFiles()) {
			if (shortPath.equals(f.getShortFilePath()) && f.getFullPath() != null) {
				return f.getFullPath();
			}
		}
		String input = support.getParameterValue(CoreConstants.ROOT);
		return new File(input.isBlank() ? "." : input, shortPath).getCanonicalPath();
	}

	/** Resolves the calls of one file's AST and adds the crypto ones to the graph. */
	void build(ASTElement root, String file, String shortPath) {
		this.root = root;
		this.shortPath = shortPath;
		aliases.clear();
		packages.clear();
		scopes.clear();
		tempCalls.clear();
		resolved.clear();
		for (ASTElement e : root.getDescendants("package", "import")) {
			addImport(e);
		}
		int count = 0;
		for (ASTElement e : root.getDescendants()) {
			if (e.testName("lhs", "item") || e.testName("left-parens", "parens") && e.hasParent("method")) {
				declare(e);
			} else if (isCall(e, lang)) {
				String name = resolve(e);
				resolved.put(e, name);
				if (kb.isKbName(lang, name)) {
					emit(e, name, file, count++);
					transferTargets.computeIfAbsent(name, k -> new ArrayList<String>())
							.add(shortPath + ":" + e.getAttribute("line-count"));
					filesByFrequency.merge(shortPath, 1, Integer::sum);
				}
				typeAssignment(e, name);
			}
		}
	}

	/** Records what an import (or the package) makes visible: an alias or a package. */
	private void addImport(ASTElement e) {
		ASTElement id = e.getFirstChild();
		String text = id == null ? "" : id.getAttribute("text");
		ASTElement next = e.getNext();
		String as = next != null && next.testName("as") && next.getNext() != null ? next.getNext().getAttribute("text") : null;
		if (text.isEmpty()) {
			return;
		} else if (e.testName("package") || text.endsWith(".*")) {
			packages.add(text.endsWith(".*") ? text.substring(0, text.length() - 2) : text);
		} else if (id.testName("single-quoted-string", "double-quoted-string")) {
			// Dart: 'package:name/...' (tokenized with '.' for '/')
			String uri = text.replaceAll("^['\"]|['\"]$", "");
			if (uri.startsWith("package:")) {
				String pkg = uri.substring(8).split("[./]")[0];
				if (as != null) {
					aliases.put(as, pkg);
				} else {
					packages.add(pkg);
				}
			}
		} else if (as != null) {
			aliases.put(as, text);
		} else if (id.hasAttribute("original-text") && !id.getAttribute("original-text").contains(".")) {
			aliases.put(id.getAttribute("original-text"), text);
		} else if (lang.equals("python")) {
			aliases.put(text.split("\\.")[0], text.split("\\.")[0]);
		} else {
			aliases.put(text.substring(text.lastIndexOf('.') + 1), text);
		}
	}

	/** Replaces a path's first segment by what the imports make of it. */
	private String qualify(String path) {
		int dot = path.indexOf('.');
		String head = dot < 0 ? path : path.substring(0, dot);
		String tail = dot < 0 ? "" : path.substring(dot);
		if (aliases.containsKey(head)) {
			return aliases.get(head) + tail;
		}
		for (String p : packages) {
			if (kbClasses.contains(p + "." + head) || kb.isKbName(lang, p + "." + head)) {
				return p + "." + head + tail;
			}
		}
		return path;
	}

	private String resolve(ASTElement e) {
		String text = e.getAttribute("text");
		String qualified = e.getAttribute("qualified-name");
		if (kb.isKbName(lang, qualified)) {
			return qualified;
		}
		if (e.hasAttribute("constructor")) {
			String c = qualify(text);
			return lang.equals("java") ? c + "." + c.substring(c.lastIndexOf('.') + 1) : c;
		}
		ASTElement prev = e.hasParent("dot") ? e.getPrevious() : null;
		if (prev != null) {
			// a chain "a.b().m()": the receiver's type is the returnType of the call before
			String type = prev.testName("executable-identifier")
					? kb.getMethodAttributesSummary(lang, resolved.get(prev), null).getReturnType()
					: typeOf(e, prev.getAttribute("text"));
			if (type != null) {
				return type + "." + text;
			}
		}
		int dot = text.lastIndexOf('.');
		if (dot > 0) {
			String type = typeOf(e, text.substring(0, dot));
			String original = e.getAttribute("original-text");
			if (type == null && original.contains(".")) {
				type = typeOf(e, original.substring(0, original.lastIndexOf('.')));
			}
			if (type != null) {
				return type + text.substring(dot);
			}
		}
		return qualify(text);
	}

	/** Variables live in their outermost method, else in the file. */
	private Map<String, String> scope(ASTElement e) {
		ASTElement method = e.getLastAncestor("method");
		return scopes.computeIfAbsent(method == null ? root : method, k -> new HashMap<String, String>());
	}

	private String typeOf(ASTElement e, String var) {
		String type = scope(e).get(var);
		return type != null ? type : scopes.computeIfAbsent(root, k -> new HashMap<String, String>()).get(var);
	}

	/**
	 * A declaration "Type var" (lhs, item) or a parameter list of type/name pairs: the variable
	 * gets its type, qualified; an unresolved type is left out.
	 */
	private void declare(ASTElement e) {
		ASTList ids = e.getChildren("identifier");
		boolean single = e.testName("lhs", "item");
		for (int i = single ? ids.size() - 1 : 1; i > 0 && i < ids.size(); i += single ? ids.size() : 2) {
			String type = ids.get(i - 1).getAttribute("type");
			if (!type.contains(".")) {
				type = qualify(ids.get(i - 1).getAttribute("text").replace("*", "").replace("[]", ""));
			}
			if (!type.equals(UNRESOLVED)) {
				scope(e).put(ids.get(i).getAttribute("text"), type);
			}
		}
	}

	/**
	 * "v = call(...)" with an untyped v: v gets the call's returnType (a constructor: its class).
	 * A temp var the nested-call step made is remembered with the call's text, its readable name.
	 */
	private void typeAssignment(ASTElement e, String name) {
		ASTElement rhs = e.getParent();
		if (rhs == null || !rhs.testName("rhs") || rhs.getFirstChild() != e || !rhs.hasParent("eq-assign")) {
			return;
		}
		ASTElement lhs = rhs.getParent().getFirstChild("lhs");
		ASTList ids = lhs == null ? new ASTList() : lhs.getChildren("identifier");
		if (!ids.isEmpty() && ids.get(ids.size() - 1).getAttribute("text").startsWith("$tmp")) {
			tempCalls.put(ids.get(ids.size() - 1).getAttribute("text"), e.getAttribute("text"));
		}
		String type = e.hasAttribute("constructor") && lang.equals("java") ? name.substring(0, name.lastIndexOf('.'))
				: e.hasAttribute("constructor") ? name : kb.getMethodAttributesSummary(lang, name, null).getReturnType();
		if (type != null && (ids.size() == 1 || ids.size() > 1 && ids.get(ids.size() - 2).testAttribute("text", UNRESOLVED))) {
			scope(e).put(ids.get(ids.size() - 1).getAttribute("text"), type);
		}
	}

	/** The TRANSFERPOINT of a crypto call, its TRANSFERTARGET and its argument payloads. */
	private void emit(ASTElement e, String name, String file, int count) {
		String line = e.getAttribute("line-count");
		for (ASTElement a = e; line.isEmpty() && a != null; a = a.getParent()) {
			line = a.getAttribute("line-count");
		}
		String start = e.getAttribute("start-position");
		String key = file + ":" + line + ":" + (start.isEmpty() ? "#" + count : start) + "--" + name;
		Vertex tp = graph.findOrCreateVertex(OntClass.TRANSFERPOINT, key);
		tp.setProperty(VertexProperty.PATH, name);
		tp.setProperty(VertexProperty.FILE, file);
		tp.setProperty(VertexProperty.LINE_COUNT, line.isEmpty() ? "0" : line);
		if (!start.isEmpty()) {
			tp.setProperty(VertexProperty.START, start);
			tp.setProperty(VertexProperty.END, e.getAttribute("end-position"));
		}
		tp.setProperty(VertexProperty.LANGUAGE, lang);
		Vertex target = graph.findOrCreateVertex(OntClass.TRANSFERTARGET, name);
		target.setProperty(VertexProperty.PATH, name);
		tp.addEdge(OntProperty.CALLS, target);
		getFunction(e, file).addEdge(OntProperty.NEXT_IN_SEQUENCE, tp);

		ASTElement params = e.getFirstChild("left-parens") != null ? e.getFirstChild("left-parens") : e.getFirstChild("parens");
		int index = 0;
		for (ASTElement arg : params == null ? new ASTList() : params.getChildren()) {
			ASTElement value = arg.testName("item", "group") ? arg.getFirstChild() : arg;
			if (arg.testName("comma") || value == null || value.getAttribute("text").isEmpty()) {
				continue;
			}
			Vertex payload = graph.findOrCreateVertex(OntClass.PAYLOAD, key + "#" + index++);
			tp.addEdge(OntProperty.CONTAINS, payload);
			String text = value.hasAttribute("original-text") && !value.testName("executable-identifier")
					? value.getAttribute("original-text") : value.getAttribute("text");
			Vertex used;
			if (value.testName("identifier", "executable-identifier")) {
				used = graph.findOrCreateVertex(OntClass.VARIABLE, file + "#" + value.getAttribute("text"));
				String type = value.testName("identifier") ? typeOf(value, value.getAttribute("text")) : null;
				if (type != null) {
					used.setProperty(VertexProperty.TYPE, type);
				}
			} else {
				used = graph.findOrCreateVertex(OntClass.VALUE, text);
				used.setProperty(VertexProperty.VALUE, text);
			}
			used.setProperty(VertexProperty.NAME, tempCalls.getOrDefault(text, text));
			payload.addEdge(OntProperty.USES, used);
		}
	}

	/** The TRANSFERTARGET of the outermost method holding the call, else of the file. */
	private Vertex getFunction(ASTElement e, String file) {
		ASTElement method = e.getLastAncestor("method");
		String module = lang.equals("java") ? getPackagePath(root.getDescendants("package")) + "." + getClassName(e, null)
				: shortPath.replaceAll("\\.[^./]*$", "").replace('/', '.');
		String path = method == null ? module : module + "." + method.getAttribute("text");
		Vertex function = graph.findOrCreateVertex(OntClass.TRANSFERTARGET, path);
		function.setProperty(VertexProperty.PATH, path);
		function.setProperty(VertexProperty.FILE, file);
		function.setProperty(VertexProperty.LINE_COUNT, method == null ? "1" : method.getAttribute("line-count"));
		if (method != null && !method.getAttribute("start-position").isEmpty()) {
			function.setProperty(VertexProperty.START, method.getAttribute("start-position"));
			function.setProperty(VertexProperty.END, method.getAttribute("end-position"));
		}
		return function;
	}

	/** Writes the graph to every graph target given, and the -da data files for Java. */
	private void save(ITaskSupport support) throws Exception {
		for (int i = 1; i <= 5; i++) {
			if (!support.getParameterValue("target-rdf-" + i).isBlank()) {
				PrintWriter out = support.getSupplementalPrintWriter("target-rdf-" + i);
				graph.toRDF(out);
				support.flushAndClose(out);
			}
			if (!support.getParameterValue("target-graphml-" + i).isBlank()) {
				PrintWriter out = support.getSupplementalPrintWriter("target-graphml-" + i);
				GraphFilterDefault filter = new GraphFilterDefault();
				filter.setViewMode(ViewMode.FULL_NAME);
				GraphmlUtils.buildGraphmlForwardFromGraph(graph, out, filter);
				support.flushAndClose(out);
			}
		}
		if (CoreConstants.BUILD_DATA_FOR_CRYPTO_ANALYSIS.equals(support.getParameterValue("parameter-execution-mode"))) {
			support.saveToJson("target-json-1", transferTargets);
			support.saveToJson("target-json-2", filesByFrequency);
		}
	}

	@Override
	public boolean isRunOnce() {
		return false;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}
}
