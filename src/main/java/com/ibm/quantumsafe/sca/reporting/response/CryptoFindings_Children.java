/*
 * One file-type group of findings, holding a lazily created list of entries. sortResults orders
 * those entries by call line and, within the same line, by full name, then asks each entry to sort
 * its own contents.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CryptoFindings_Children {

	@Expose private String file_type;
	@Expose private List<CryptoFindings_Children_Children> children;

	public String getFile_type() {
		return file_type;
	}

	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}

	public List<CryptoFindings_Children_Children> getChildren() {
		return children;
	}

	/**
	 * Creates the list on first use, so getChildren returns null until an entry is added; each
	 * call appends a new, empty entry and returns it.
	 */
	public CryptoFindings_Children_Children adChild() {
		if(this.children == null) {
			this.children = new ArrayList<CryptoFindings_Children_Children>();
		}
		final CryptoFindings_Children_Children cri = new CryptoFindings_Children_Children();
		this.children.add(cri);
		return cri;
	}

	public void sortResults() {
		if (children != null){
			// This first pass orders entries by full name, with nulls first. Because
			// Collections.sort is stable, the pass by call line that follows keeps this order
			// among entries on the same line: (5,"b"), (3,"a"), (5,"a") ends as (3,"a"), (5,"a"),
			// (5,"b").
			Collections.sort(children, new Comparator<CryptoFindings_Children_Children>() {
			    @Override
			    public int compare(CryptoFindings_Children_Children o1, CryptoFindings_Children_Children o2) {
			        String key1 = o1.getFull_name();
			        String key2 = o2.getFull_name();
			        if(key1 == null  && key2 == null) { return 0; }
			        if(key1 == null) { return -1; }
			        if(key2 == null) { return 1; }
			        return key1.compareTo(key2);
			    }
			});
			// Stable sort: call line first, full name within the same line
			Collections.sort(children, new Comparator<CryptoFindings_Children_Children>() {
			    @Override
			    public int compare(CryptoFindings_Children_Children o1, CryptoFindings_Children_Children o2) {
			        Integer key1 = o1.getCall_line();
			        Integer key2 = o2.getCall_line();
			        if(key1 == null  && key2 == null) { return 0; }
			        if(key1 == null) { return -1; }
			        if(key2 == null) { return 1; }
			        return key1.compareTo(key2);
			    }
			});
			// Runs after both sorts, so each entry orders its own nested results once its own
			// position is fixed.
			for(CryptoFindings_Children_Children child: children) {
				child.sortResults();
			}
		}
	}
}
