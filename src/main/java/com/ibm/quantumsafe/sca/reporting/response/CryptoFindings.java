/*
 * Root of the findings report: an id, a name, an artifact count and a list of children grouped by
 * file type. A single shared instance is handed out by getInstance, so every caller fills the same
 * state, and clear() resets it between runs. sortResults orders the whole tree: each child sorts
 * its own entries first, then the children are ordered by file type.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CryptoFindings {

	// Single Object
	public static final CryptoFindings _this = new CryptoFindings(); 
	// List of Object Attributes
	@Expose private String id;
	@Expose private String name;
	/**
	 * Starts as null, and only clear() sets it to 0, so it is serialized only once it is set or
	 * cleared.
	 */
	@Expose private Integer num_artifacts		;
	@Expose private List<CryptoFindings_Children> children = new ArrayList<CryptoFindings_Children>();  
	
	/**
	 * Returns the same static object on every call; state set by one caller is seen by all of them
	 * until clear() is called. The constructor is still public, so separate instances can also be
	 * created.
	 */
	public static CryptoFindings getInstance() {
		// Return the shared instance
		return _this;
	}

	public String getId() {
		return id;
	}
 
	public void setId(String id) {
		this.id = id;
	}
 
	public String getName() {
		return name;
	}
 
	public void setName(String name) {
		this.name = name;
	}

	public Integer getNum_artifacts() {
		return num_artifacts;
	}
 
	public List<CryptoFindings_Children> getChildren() {
		return children;
	}

	/**
	 * Appends a new child every time, without checking for an existing file type; the child's file
	 * type stays null until the caller sets it.
	 */
	public CryptoFindings_Children addChild() {
		CryptoFindings_Children cric = new CryptoFindings_Children();
		if(this.children == null) {
			this.children = new ArrayList<CryptoFindings_Children>();
		}
		this.children.add(cric);
		return cric;
	}

	/**
	 * Matches the file type without regard to case, so "JAVA" finds an existing "java" child.
	 * Every existing child must have a non-null file type, because getFile_type() is dereferenced
	 * directly. When nothing matches, a new child is appended and tagged with the requested
	 * spelling.
	 */
	public CryptoFindings_Children findOrAddChild(String fileType) {
		for(final CryptoFindings_Children child:children) {
			if(child.getFile_type().equalsIgnoreCase(fileType)) {
				return child;
			}
		}
		final CryptoFindings_Children child = new CryptoFindings_Children();
		this.children.add(child);
		child.setFile_type(fileType);
		return child;
	}

	public void setNum_artifacts(Integer num_artifacts) {
		this.num_artifacts = num_artifacts;
	}

	/**
	 * Sets num_artifacts to 0 rather than null and empties children in place, so a list reference
	 * taken earlier stays valid.
	 */
	public void clear() {
		id = null;
		name = null;
		num_artifacts = 0;
		children.clear();
	}
	/**
	 * Sorts inside each child first and then orders the children by file type, with a null type
	 * placed before any named one.
	 */
	public void sortResults() {
		for(CryptoFindings_Children child: children) {
			child.sortResults();
		}
		Collections.sort(children, new Comparator<CryptoFindings_Children>() {
		    @Override
		    public int compare(CryptoFindings_Children o1, CryptoFindings_Children o2) {
		        String key1 = o1.getFile_type();
		        String key2 = o2.getFile_type();
		        if(key1 == null  && key2 == null) { return 0; }
		        if(key1 == null) { return -1; }
		        if(key2 == null) { return 1; }
		        return key1.compareTo(key2);
		    }
		});
	}
}
