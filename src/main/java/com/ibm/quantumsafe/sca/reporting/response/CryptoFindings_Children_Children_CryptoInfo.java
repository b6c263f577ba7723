/*
 * Holds one cryptographic finding, with its title, tooltips, crypto properties, vulnerabilities,
 * file path, call line and start/end ranges, as fields marked with Gson's @Expose annotation. The
 * tooltip list is created on the first add, and crypto_properties is replaced on demand. The
 * vulnerability list can be rebuilt on demand when it is null. equals compares location and
 * content but leaves out id and the vulnerability list.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;
import com.turandot.framework.utilities.CompareContentUtils;

import java.util.ArrayList;
import java.util.List;

public class CryptoFindings_Children_Children_CryptoInfo 
{
	@Expose
	private Integer id;
	@Expose
	private String title;
	@Expose 
	private List<String> tooltip;
	@Expose 
	private CryptoFinding_Children_Children_CryptoInfo_CryptoProperties crypto_properties;
	@Expose
	private List<CryptoFinding_Children_Children_CryptoVulnerabilities> crypto_vulnerabilities = new ArrayList<CryptoFinding_Children_Children_CryptoVulnerabilities>();
	@Expose
	private String file_path;
	@Expose
	private Integer call_line;
	@Expose
	private Integer start;
	@Expose
	private Integer end;
	@Expose
	private Integer startScoped;
	@Expose
	private Integer endScoped;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<String> getTooltip() {
		return tooltip;
	}
	/**
	 * The list is created on the first call, so getTooltip returns null until at least one tooltip
	 * is added.
	 */
	public void addTooltip(String tooltip) {
		if (this.tooltip==null)
			this.tooltip = new ArrayList<String>();
		
		this.tooltip.add(tooltip);
	}
	/**
	 * Replaces any existing properties object with a new empty one and returns it, so the caller
	 * fills it in place.
	 */
	public CryptoFinding_Children_Children_CryptoInfo_CryptoProperties addCrypto_properties() {
		return crypto_properties = new CryptoFinding_Children_Children_CryptoInfo_CryptoProperties();
	}
	public CryptoFinding_Children_Children_CryptoInfo_CryptoProperties getCrypto_properties() {
		return crypto_properties;
	}

	public void setCrypto_properties(CryptoFinding_Children_Children_CryptoInfo_CryptoProperties crypto_properties) {
		this.crypto_properties = crypto_properties;
	}
	public List<CryptoFinding_Children_Children_CryptoVulnerabilities> getCrypto_vulnerabilities() {
		return crypto_vulnerabilities;
	}
	/**
	 * Always builds a new vulnerability, but appends it only when addEntry is true; with false the
	 * caller gets an object that is not attached to this finding.
	 */
	public CryptoFinding_Children_Children_CryptoVulnerabilities addCrypto_vulnerabilities(boolean addEntry) {
		CryptoFinding_Children_Children_CryptoVulnerabilities crypto_vulnerabilities = new CryptoFinding_Children_Children_CryptoVulnerabilities();
		
	    if (this.crypto_vulnerabilities==null)
			this.crypto_vulnerabilities = new ArrayList<CryptoFinding_Children_Children_CryptoVulnerabilities>();
	    
	    if (addEntry)
	    	this.crypto_vulnerabilities.add(crypto_vulnerabilities);
	    
		return crypto_vulnerabilities;
	}
	public String getFile_path() {
		return file_path;
	}
	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}
	public Integer getCall_line() {
		return call_line;
	}
	public void setCall_line(Integer call_line) {
		this.call_line = call_line;
	}
	public Integer getStart() {
		return start;
	}
	public void setStart(Integer start) {
		this.start = start;
	}
	public Integer getEnd() {
		return end;
	}
	public void setEnd(Integer end) {
		this.end = end;
	}
	public Integer getStartScoped() {
		return startScoped;
	}
	public void setStartScoped(Integer startScoped) {
		this.startScoped = startScoped;
	}
	public Integer getEndScoped() {
		return endScoped;
	}
	public void setEndScoped(Integer endScoped) {
		this.endScoped = endScoped;
	}
	
	/**
	 * Removes the first element that the vulnerability class's equals accepts as equal to cv.
	 */
	public void removedCrypto_vulnerabilities(CryptoFinding_Children_Children_CryptoVulnerabilities cv) 
	{
		crypto_vulnerabilities.remove(cv);
	}
	
	/**
	 * Two findings are equal when title, tooltips, path, call line, all four range bounds and
	 * crypto properties match; id and vulnerabilities are ignored, so the same location with
	 * different ids still counts as equal. Objects of other types fall back to Object identity.
	 */
	@Override
	public boolean equals(Object obj) 
	{
		if (obj instanceof CryptoFindings_Children_Children_CryptoInfo)
		{
			CryptoFindings_Children_Children_CryptoInfo item = (CryptoFindings_Children_Children_CryptoInfo)obj;
			
			if (!CompareContentUtils.isEqual(item.title, title)) return false;
			if (!CompareContentUtils.isEqual(item.tooltip, tooltip)) return false;
			if (!CompareContentUtils.isEqual(item.file_path, file_path)) return false;
			if (!CompareContentUtils.isEqual(item.call_line, call_line)) return false;
			if (!CompareContentUtils.isEqual(item.start, start)) return false;
			if (!CompareContentUtils.isEqual(item.end, end)) return false;
			if (!CompareContentUtils.isEqual(item.startScoped, startScoped)) return false;
			if (!CompareContentUtils.isEqual(item.endScoped, endScoped)) return false;
			
			if (!isEqual(item.crypto_properties, crypto_properties)) return false;
			
			return true;
		}
		
		return super.equals(obj);
	}
	/**
	 * Two null properties count as equal and one null counts as unequal; otherwise the decision
	 * goes to the properties class's equals.
	 */
	private boolean isEqual(CryptoFinding_Children_Children_CryptoInfo_CryptoProperties cp1, CryptoFinding_Children_Children_CryptoInfo_CryptoProperties cp2)
	{
		if (cp1==null&&cp2==null) return true;
		if (cp1==null) return false;
		if (cp2==null) return false;
		return cp1.equals(cp2);
	}
	

}
