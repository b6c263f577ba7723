/*
 * Records the links found in one visited page, grouped under a description key, plus a status set
 * when the fetch ends. Maps and sets are sorted, so serialized output is ordered by key then href.
 */
package com.ibm.quantumsafe.sca.lang.html;

import com.google.gson.annotations.Expose;

import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Hold the information found for a single page.
 *
 */
public class HtmlDataMinerItem {
	@Expose
	private final String uri;
	@Expose
	private DataMinerStatus status;
	@Expose
	final SortedMap<String, SortedSet<DataMinerDetail>> mapLinks = new TreeMap<>();
	@Expose
	final SortedMap<String, SortedSet<DataMinerDetail>> mapUnused = new TreeMap<>();

	public HtmlDataMinerItem(String uri) {
		this.uri = uri;
	}

	/**
	 * A new key gets an empty set first; an href already under that key is kept once.
	 */
	public void addActiveUri(String desc, String href) {
		if (!mapLinks.containsKey(desc)) {
			mapLinks.put(desc, new TreeSet<>());
		}
		mapLinks.get(desc).add(new DataMinerDetail(href));
	}

	public void addUnusedUri(String desc, String href) {
		if (!mapUnused.containsKey(desc)) {
			mapUnused.put(desc, new TreeSet<>());
		}
		mapUnused.get(desc).add(new DataMinerDetail(href));
	}
	
	/**
	 * Returns the live map, so changes by a caller alter this item.
	 */
	public SortedMap<String, SortedSet<DataMinerDetail>> getLinks() {
		return mapLinks;
	}

	public void setStatus(DataMinerStatus status) {
		this.status = status;
	}
}
