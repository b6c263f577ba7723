/*
 * Holds the report for one file type: a dashboard of statistics and a list of flat findings that
 * callers add one at a time through addFindings.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class CryptoReport {
	
	@Expose
	private String file_type;
	@Expose
	private CryptoDashboard statistics;
	@Expose
	private List<CryptoReport_Findings> findings= new ArrayList<CryptoReport_Findings>();

	/**
	 * Creates the dashboard up front, so getStatistics can be used right after construction.
	 */
	public CryptoReport() {
		statistics = new CryptoDashboard();
	}
	public String getFile_type() {
		return file_type;
	}
	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}
	public CryptoDashboard getStatistics() {
		return statistics;
	}
	public void setStatistics(CryptoDashboard statistics) {
		this.statistics = statistics;
	}
	public List<CryptoReport_Findings> getFindings() {
		return findings;
	}
	
	/**
	 * Appends a new empty finding and returns it for the caller to fill.
	 */
	public CryptoReport_Findings addFindings() {
		CryptoReport_Findings finding = new CryptoReport_Findings();
		findings.add(finding);
		return finding;
	}
	
	public void setFindings(List<CryptoReport_Findings> findings) {
		this.findings = findings;
	}
	/**
	 * Empties statistics and findings in place and keeps file_type.
	 */
	public void clear()
	{
		statistics.clear();
		findings.clear();
	}

}
