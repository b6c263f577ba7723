/*
 * Collects one CryptoReport per file type. addReport creates each report, appends it and returns
 * it. The list is final and getChildren returns that same list.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class CryptoReports 
{
	/**
	 * This list is what gets serialized as the children of the output JSON.
	 */
	@Expose
	final List<CryptoReport> children= new ArrayList<CryptoReport>();

	public CryptoReport addReport() 
	{
		CryptoReport cr = new CryptoReport();
		children.add(cr);
		return cr;
	}
	public List<CryptoReport> getChildren() {
	return children;
}
	
}
