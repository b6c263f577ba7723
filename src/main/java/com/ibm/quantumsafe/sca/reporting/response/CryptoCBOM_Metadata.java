/*
 * Metadata block for the report: a timestamp string, a list of tools that never holds duplicates,
 * and a component created once per instance.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class CryptoCBOM_Metadata {

	@Expose private String  timestamp;								// Date at the time of the execution
	@Expose private final List<CryptoCBOM_Metadata_Tools> tools = new ArrayList<CryptoCBOM_Metadata_Tools>();
	/**
	 * Final and set in the constructor, so it is never null and cannot be replaced later.
	 */
	@Expose private final CryptoCBOM_Metadata_Component component;
	
	public CryptoCBOM_Metadata() {
		component = new CryptoCBOM_Metadata_Component();
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String  timestamp) {
		this.timestamp = timestamp;
	}

	public List<CryptoCBOM_Metadata_Tools> getTools() {
		return tools;
	}

	public CryptoCBOM_Metadata_Component getComponent() {
		return component;
	}
	
	/**
	 * Uses List.contains, and so the tool type's equals, to decide duplicates; adding an equal
	 * tool a second time leaves the list unchanged.
	 */
	public void addTool(CryptoCBOM_Metadata_Tools tool) {
		if(!tools.contains(tool)) {
			tools.add(tool);
		}
	}
}
