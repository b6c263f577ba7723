/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.ast;

import com.google.gson.annotations.Expose;
import com.turandot.framework.metrics.ITaskSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The classes of one language by full path ("javax.crypto.Cipher"), with their methods, return
 * and parameter types, super classes and properties. Saved and read as JSON. Classes of a file
 * without a package lie in the package "default"; a primitive type is its own path ("int").
 */
public class ClassCatalog {
	@Expose
	private String language = "";
	@Expose
	private SortedMap<String, Entry> classes = new TreeMap<String, Entry>();

	/** Simple name to full paths, rebuilt after a change or a load. */
	private transient Map<String, SortedSet<String>> simpleNames;

	/** One catalogued class. */
	public static class Entry {
		@Expose
		ClassProperties properties = new ClassProperties();
		@Expose
		List<MethodDeclaration> methods = new ArrayList<MethodDeclaration>();
		@Expose
		SortedSet<String> superClasses = new TreeSet<String>();
		/** All ancestors, nearest first, filled by buildSuperList. */
		@Expose
		List<String> superList = new ArrayList<String>();
	}

	/** The catalog of each language that the tasks of this run built or loaded last. */
	private static final Map<String, ClassCatalog> REGISTRY = new java.util.concurrent.ConcurrentHashMap<String, ClassCatalog>();

	public ClassCatalog() {
	}

	public ClassCatalog(String language) {
		this.language = language == null ? "" : language;
	}

	/** Makes the catalog the one later tasks of the run see for the language. */
	public static void register(String language, ClassCatalog catalog) {
		REGISTRY.put(language == null ? "" : language, catalog);
	}

	/** The catalog registered for the language, or null. */
	public static ClassCatalog registered(String language) {
		return REGISTRY.get(language == null ? "" : language);
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Registers the class pkg.cls, or adds to it: the methods not yet listed (same name, return
	 * and parameter types) and the properties. A package equal to the class name is a primitive.
	 */
	public void addPath(String pkg, String cls, List<MethodDeclaration> methods, ClassProperties cp,
			ITaskSupport support) {
		final String path = pkg == null || pkg.isEmpty() || pkg.equals(cls) ? cls : pkg + "." + cls;
		final Entry entry = entry(path);
		if (cp != null) {
			entry.properties.merge(cp);
		}
		if (methods != null) {
			for (MethodDeclaration md : methods) {
				if (entry.methods.stream().noneMatch(m -> signature(m).equals(signature(md)))) {
					entry.methods.add(md);
				}
			}
		}
	}

	private static String signature(MethodDeclaration md) {
		final StringBuilder sb = new StringBuilder(md.getName() + ":" + md.getReturnType().getDeclaredName());
		md.getParams().forEach(p -> sb.append(",").append(p.getDeclaredName()));
		return sb.toString();
	}

	private Entry entry(String path) {
		Entry entry = classes.get(path);
		if (entry == null) {
			entry = new Entry();
			classes.put(path, entry);
			simpleNames = null;
		}
		return entry;
	}

	/** Adds the classes of another catalog, with their methods, properties and super classes. */
	public void merge(ClassCatalog other) {
		for (Map.Entry<String, Entry> e : other.classes.entrySet()) {
			addPath("", e.getKey(), e.getValue().methods, e.getValue().properties, null);
			e.getValue().superClasses.forEach(s -> addSuperClass(e.getKey(), s));
		}
	}

	/** Records a constant field of a class. */
	public void addField(String cls, String field, String value, String descriptor) {
		entry(cls).properties.addField(field, value, descriptor);
	}

	public void addSuperClass(String classPath, String superNameOrPath) {
		if (superNameOrPath != null && !superNameOrPath.isEmpty() && !superNameOrPath.equals(classPath)) {
			entry(classPath).superClasses.add(superNameOrPath);
		}
	}

	public Set<String> getClassPaths() {
		return classes.keySet();
	}

	/** The properties of a catalogued class, null for an unknown one. */
	public ClassProperties getClassProperties(String path) {
		final Entry entry = classes.get(path);
		return entry == null ? null : entry.properties;
	}

	public List<MethodDeclaration> getMethods(String path) {
		final Entry entry = classes.get(path);
		return entry == null ? new ArrayList<MethodDeclaration>() : entry.methods;
	}

	/**
	 * All declarations of "classPath.method", those of the class first, then those of its
	 * ancestors. Never null.
	 */
	public List<MethodDeclaration> getMethod(String qualifiedMethod, ITaskSupport support) {
		final List<MethodDeclaration> result = new ArrayList<MethodDeclaration>();
		if (qualifiedMethod == null || !qualifiedMethod.contains(".")) {
			return result;
		}
		final int pos = qualifiedMethod.lastIndexOf('.');
		final String method = qualifiedMethod.substring(pos + 1);
		for (String path : ancestorsOrSelf(qualifiedMethod.substring(0, pos))) {
			for (MethodDeclaration md : getMethods(path)) {
				if (method.equals(md.getName())) {
					result.add(md);
				}
			}
		}
		return result;
	}

	/** The class and its ancestors, nearest first, each path once. */
	private Set<String> ancestorsOrSelf(String path) {
		final Set<String> result = new LinkedHashSet<String>();
		final List<String> queue = new ArrayList<String>();
		queue.add(path);
		while (!queue.isEmpty()) {
			final String p = queue.remove(0);
			final Entry entry = classes.get(p);
			if (entry != null && result.add(p)) {
				for (String s : entry.superClasses) {
					queue.add(classes.containsKey(s) ? s : String.valueOf(getClassPath(s, null)));
				}
			}
		}
		return result;
	}

	/** Fills the ancestor list of every class. */
	public void buildSuperList() {
		for (Map.Entry<String, Entry> e : classes.entrySet()) {
			final List<String> supers = new ArrayList<String>(ancestorsOrSelf(e.getKey()));
			supers.remove(e.getKey());
			e.getValue().superList = supers;
		}
	}

	/**
	 * Resolves a simple, nested or qualified class name to a catalogued full path, choosing among
	 * classes of the same simple name with the file's imports when a filter is given. Generic
	 * arguments and array brackets are ignored. Null when the name is no known class.
	 */
	public String getClassPath(String name, ImportFilterSelection filter) {
		final String n = baseName(name);
		if (n.isEmpty()) {
			return null;
		}
		if (classes.containsKey(n)) {
			return n;
		}
		final int dot = n.indexOf('.');
		if (dot > 0) {
			final String outer = getClassPath(n.substring(0, dot), filter);
			if (outer != null) {
				final String rest = n.substring(dot + 1);
				for (String path : new String[] { outer + "." + rest, outer + "$" + rest.replace('.', '$') }) {
					if (classes.containsKey(path)) {
						return path;
					}
				}
			}
			return filter == null ? null : filter.selectQualified(n);
		}
		final SortedSet<String> candidates = getSimpleNames().getOrDefault(n, new TreeSet<String>());
		if (filter != null) {
			return filter.select(n, candidates, this);
		}
		return candidates.size() == 1 ? candidates.first() : null;
	}

	public boolean containsClassName(String name, ImportFilterSelection filter) {
		return getClassPath(name, filter) != null;
	}

	/** Whether the name is a catalogued class path or the simple name of one. */
	public boolean hasClass(String name) {
		final String n = baseName(name);
		return classes.containsKey(n) || getSimpleNames().containsKey(n);
	}

	/** The name without generic arguments, array brackets, varargs dots and blanks. */
	static String baseName(String name) {
		if (name == null) {
			return "";
		}
		String n = name.replaceAll("\\s+", "");
		if (n.contains("<")) {
			n = n.substring(0, n.indexOf('<'));
		}
		return n.replace("[]", "").replace("...", "");
	}

	private Map<String, SortedSet<String>> getSimpleNames() {
		if (simpleNames == null) {
			simpleNames = new HashMap<String, SortedSet<String>>();
			for (String path : classes.keySet()) {
				final String simple = path.substring(path.lastIndexOf('.') + 1);
				simpleNames.computeIfAbsent(simple, s -> new TreeSet<String>()).add(path);
				if (simple.contains("$")) {
					simpleNames.computeIfAbsent(simple.substring(simple.lastIndexOf('$') + 1), s -> new TreeSet<String>()).add(path);
				}
			}
		}
		return simpleNames;
	}

	/**
	 * Fills the resolved name of every return and parameter type still unresolved: a catalogued
	 * class of the same package, a class whose simple name is unique, a qualified name or a
	 * primitive as it is. Generic arguments are dropped and array brackets kept.
	 */
	public void resolveTypes(ITaskSupport support) {
		int unresolved = 0;
		for (Map.Entry<String, Entry> e : classes.entrySet()) {
			final String pkg = e.getKey().contains(".") ? e.getKey().substring(0, e.getKey().lastIndexOf('.')) : "";
			for (MethodDeclaration md : e.getValue().methods) {
				final List<ParameterType> types = new ArrayList<ParameterType>(md.getParams());
				types.add(md.getReturnType());
				for (ParameterType pt : types) {
					if (pt.getResolvedName() == null || pt.getResolvedName().isEmpty()) {
						pt.setResolvedName(resolveTypeName(pt.getDeclaredName(), pkg));
						unresolved += pt.getResolvedName() == null ? 1 : 0;
					}
				}
			}
		}
		if (support != null && unresolved > 0) {
			support.showStatus("Unresolved types in class catalog", unresolved);
		}
	}

	/** The full path of a declared type seen from a package, or null. */
	public String resolveTypeName(String declared, String pkg) {
		final String base = baseName(declared);
		final String path = classes.containsKey(pkg + "." + base) ? pkg + "." + base : getClassPath(base, null);
		return withArray(declared, path == null ? implicitType(base) : path);
	}

	/** The full path of a declared type seen through a file's imports, or null. */
	public String resolveTypeName(String declared, ImportFilterSelection filter) {
		final String path = getClassPath(declared, filter);
		return withArray(declared, path == null ? implicitType(baseName(declared)) : path);
	}

	/** The path with the array brackets of the declared type, or null without a path. */
	private static String withArray(String declared, String path) {
		final String d = declared == null ? "" : declared.replaceAll("\\s+", "");
		return path == null || path.isEmpty() ? null : d.endsWith("[]") ? path + d.substring(d.indexOf('[')) : path;
	}

	/** A built-in type of the language, a java.lang class or a qualified name, else null. */
	String implicitType(String base) {
		if (base.contains(".") || PRIMITIVES.contains(base) || !"java".equals(language) && BUILT_IN.contains(base)) {
			return base;
		}
		return "java".equals(language) && JAVA_LANG.contains(base) ? "java.lang." + base : null;
	}

	static final Set<String> PRIMITIVES = Set.of("void", "boolean", "byte", "char", "short", "int", "long", "float",
			"double");
	/** Built-in types of Dart, Python and C that are no catalogued class. */
	static final Set<String> BUILT_IN = Set.of("var", "dynamic", "bool", "num", "String", "str", "bytes", "string",
			"List", "Map", "Future", "Uint8List", "list", "dict", "tuple", "unsigned");
	/** The java.lang classes a Java file uses without an import. */
	static final Set<String> JAVA_LANG = Set.of("Object", "String", "StringBuilder", "StringBuffer", "CharSequence",
			"Integer", "Long", "Short", "Byte", "Boolean", "Character", "Double", "Float", "Number", "Math", "System",
			"Thread", "Runnable", "Class", "Iterable", "Exception", "RuntimeException", "Throwable", "Error", "Void",
			"Enum", "Comparable", "AutoCloseable", "IllegalArgumentException", "IllegalStateException");
}
