/*
 * A flat row that describes one reported crypto use, with every field stored as a string.
 * BuildDashboardFromFindings fills it from a finding: title as function name, asset type, library,
 * file path as location, and "path:line" as parent.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;

public class CryptoReport_Findings 
	{
	/**
	 * Set by BuildDashboardFromFindings to a decimal running counter within one report, for
	 * example "0", "1", "2".
	 */
	@Expose
	private String id;
	@Expose
	private String Function_Name;
	@Expose
	private String Asset_Type;
	@Expose
	private String Algorithm;
	@Expose
	private String Library;
	/**
	 * Holds file path and call line joined by a colon, for example "a.c:12", while Location holds
	 * only "a.c".
	 */
	@Expose
	private String Parent;
	@Expose
	private String Location;
	@Expose
	private String Quantum_safe;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFunction_Name() {
		return Function_Name;
	}
	public void setFunction_Name(String function_Name) {
		Function_Name = function_Name;
	}
	public String getAsset_Type() {
		return Asset_Type;
	}
	public void setAsset_Type(String asset_Type) {
		Asset_Type = asset_Type;
	}
	public String getAlgorithm() {
		return Algorithm;
	}
	public void setAlgorithm(String algorithm) {
		Algorithm = algorithm;
	}
	public String getLibrary() {
		return Library;
	}
	public void setLibrary(String library) {
		Library = library;
		}
	public String getParent() {
		return Parent;
	}
	public void setParent(String parent) {
		Parent = parent;
	}
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
	}
	public String getQuantum_safe() {
		return Quantum_safe;
	}
	public void setQuantum_safe(String quantum_safe) {
		Quantum_safe = quantum_safe;
	}

	}
