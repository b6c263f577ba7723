/*
 * Wraps one link target for storage in sorted sets and serialization. Order, and so duplicate
 * removal, follows plain string comparison of the href.
 */
package com.ibm.quantumsafe.sca.lang.html;

import com.google.gson.annotations.Expose;

/**
 * Save the information about a single DataMiner URI.
 *
 */
public class DataMinerDetail implements Comparable<DataMinerDetail> {
	@Expose
	private final String href;

	public DataMinerDetail(String href) {
		this.href = href;
	}

	public String getHref() {
		return href;
	}

	@Override
	public int compareTo(DataMinerDetail o) {
		return this.href.compareTo(o.href);
	}

}
