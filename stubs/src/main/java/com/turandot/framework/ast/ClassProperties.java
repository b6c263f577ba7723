/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.ast;

import com.google.gson.annotations.Expose;

import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * What a class catalog knows about a class besides its methods: whether its source was scanned,
 * the files it was found in, the classes it was compiled into and its constant fields.
 */
public class ClassProperties {
	@Expose
	private boolean sourceAvailable;
	/** Null until a file path is added. */
	@Expose
	private SortedSet<String> fullPath;
	@Expose
	private SortedSet<String> containingClasses;
	/** Field name to its constant value and JVM descriptor. */
	@Expose
	private SortedMap<String, String[]> fields;

	public void setSourceAvailable(boolean sourceAvailable) {
		this.sourceAvailable = sourceAvailable;
	}

	public void addFilePath(String path) {
		if (fullPath == null) {
			fullPath = new TreeSet<String>();
		}
		fullPath.add(path);
	}

	/** The files the class was found in, or null when none was recorded. */
	public SortedSet<String> getFullPath() {
		return fullPath;
	}

	public void addContainingClasses(String className) {
		if (containingClasses == null) {
			containingClasses = new TreeSet<String>();
		}
		containingClasses.add(className);
	}

	public void addField(String name, String value, String descriptor) {
		if (fields == null) {
			fields = new TreeMap<String, String[]>();
		}
		fields.put(name, new String[] { value, descriptor });
	}

	/** Takes over what another record of the same class adds. */
	void merge(ClassProperties other) {
		sourceAvailable |= other.sourceAvailable;
		if (other.fullPath != null) {
			other.fullPath.forEach(this::addFilePath);
		}
		if (other.containingClasses != null) {
			other.containingClasses.forEach(this::addContainingClasses);
		}
		if (other.fields != null) {
			other.fields.forEach((k, v) -> addField(k, v[0], v[1]));
		}
	}
}
