/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.utilities.analysis;

import com.google.gson.annotations.Expose;

import java.util.TreeMap;

/**
 * The metrics summary of a scan: one {@link Metrics} per language ("java", "python", "dart", "c").
 */
public class MetricsCollection {
	@Expose
	private TreeMap<String, Metrics> languages = new TreeMap<String, Metrics>();

	public Metrics findOrCreateMetrics(String language) {
		return languages.computeIfAbsent(language, l -> new Metrics());
	}
}
