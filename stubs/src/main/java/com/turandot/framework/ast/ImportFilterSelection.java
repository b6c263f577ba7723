/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.ast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;

/**
 * The names one file can see, taken from its package, its imports and the classes it declares.
 * It chooses the full path of a simple class name among the catalogued classes of that name.
 */
public class ImportFilterSelection {
	private String packagePath = "default";
	/** Simple name to full path of the single-class imports and of the file's own classes. */
	private final Map<String, String> explicit = new TreeMap<String, String>();
	/** Packages imported whole ("java.util" for "java.util.*"). */
	private final List<String> wildcards = new ArrayList<String>();
	private String language = "";

	/**
	 * The filter of the file whose elements are given: its package, imports and classes. It is
	 * used for every language.
	 */
	public static ImportFilterSelection getDart(ASTList elements, ClassCatalog cat, ClassProperties cp) {
		final ImportFilterSelection filter = new ImportFilterSelection();
		filter.language = cat == null ? "" : cat.getLanguage();
		if (elements == null) {
			return filter;
		}
		for (ASTElement e : elements.retain("package")) {
			final String text = firstText(e);
			if (!text.isEmpty()) {
				filter.packagePath = text;
			}
		}
		for (ASTElement e : elements.retain("import")) {
			if (!e.getDescendants("static").isEmpty()) {
				continue;
			}
			final String text = firstText(e);
			if (!e.getDescendants("mult").isEmpty() || text.endsWith(".*")) {
				filter.wildcards.add(text.replaceAll("[.*]+$", ""));
			} else if (!text.isEmpty() && !text.contains(":") && !text.contains("/")) {
				filter.addImport(text);
			}
		}
		for (ASTElement e : elements.retain("class", "interface", "enumeration")) {
			final String name = declaredName(e);
			if (!name.isEmpty()) {
				filter.explicit.put(name.substring(name.lastIndexOf('.') + 1), filter.packagePath + "." + name);
			}
		}
		return filter;
	}

	/** The names of a class and of the classes enclosing it, outermost first ("Outer.Inner"). */
	public static String declaredName(ASTElement cls) {
		String name = firstText(cls.getFirstChild("identifier"));
		for (ASTElement c = cls.getFirstAncestor("class", "interface", "enumeration"); c != null && !name.isEmpty(); c = c
				.getFirstAncestor("class", "interface", "enumeration")) {
			name = firstText(c.getFirstChild("identifier")) + "." + name;
		}
		return name;
	}

	/**
	 * The text of an identifier or of a leaf element or, for any other element (a keyword such as
	 * "package" holding the name), of its first descendant that has one.
	 */
	public static String firstText(ASTElement e) {
		if (e == null) {
			return "";
		}
		if (!e.getAttribute("text").isEmpty() && (!e.hasChild() || e.testName("identifier"))) {
			return clean(e.getAttribute("text"));
		}
		for (ASTElement d : e.getDescendants()) {
			if (!d.getAttribute("text").isEmpty() && !d.testName("modifier", "static")) {
				return clean(d.getAttribute("text"));
			}
		}
		return "";
	}

	private static String clean(String text) {
		return text.replaceAll("[\\s;'\"]", "");
	}

	/** Makes the simple name of a full class path refer to it. */
	public void addImport(String path) {
		explicit.put(path.substring(path.lastIndexOf('.') + 1), path);
	}

	public String getPackagePath() {
		return packagePath;
	}

	public Map<String, String> getImports() {
		return explicit;
	}

	/**
	 * The full path of a simple name: a single-class import or a class of the file, a catalogued
	 * class of the same package or of a wildcard import, a java.lang class, and in other
	 * languages a catalogued class whose simple name is unique. Null otherwise.
	 */
	String select(String name, SortedSet<String> candidates, ClassCatalog cat) {
		if (explicit.containsKey(name)) {
			return explicit.get(name);
		}
		if (candidates.contains(packagePath + "." + name)) {
			return packagePath + "." + name;
		}
		for (String pkg : wildcards) {
			if (candidates.contains(pkg + "." + name)) {
				return pkg + "." + name;
			}
		}
		if ("java".equals(language)) {
			return candidates.contains("java.lang." + name) ? "java.lang." + name : cat.implicitType(name);
		}
		return candidates.size() == 1 ? candidates.first() : null;
	}

	/** A dotted name whose first part is an imported class ("Outer.Inner"), or an import itself. */
	String selectQualified(String name) {
		if (explicit.containsValue(name)) {
			return name;
		}
		final String first = name.substring(0, name.indexOf('.'));
		return explicit.containsKey(first) ? explicit.get(first) + name.substring(first.length()) : null;
	}
}
