/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.utilities.analysis;

import com.google.gson.annotations.Expose;

import java.util.Set;
import java.util.TreeMap;

/**
 * The metrics of one language, per source file (its path relative to the input folder).
 */
public class Metrics {
	@Expose
	private TreeMap<String, MetricsItem> files = new TreeMap<String, MetricsItem>();

	public Set<String> getFiles() {
		return files.keySet();
	}

	public MetricsItem getMetricsItem(String file) {
		return files.get(file);
	}

	/** The file's item, a new one replacing any earlier (a file scanned again starts afresh). */
	public MetricsItem createMetricsItem(String file) {
		MetricsItem item = new MetricsItem();
		files.put(file, item);
		return item;
	}
}
