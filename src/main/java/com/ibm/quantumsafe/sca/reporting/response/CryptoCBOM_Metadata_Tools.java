/*
 * Names one tool in the CBOM metadata by vendor, name and version, and compares tools by these
 * values so a repeated tool entry can be recognized.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;
import com.turandot.framework.utilities.CompareContentUtils;

import java.util.Objects;

public class CryptoCBOM_Metadata_Tools {
	@Expose private String vendor;
	@Expose private String name;
	@Expose private String version;

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Two tools are equal when vendor, name and version all are, so the metadata lists each once.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CryptoCBOM_Metadata_Tools) {
			CryptoCBOM_Metadata_Tools item = (CryptoCBOM_Metadata_Tools) obj;
			// All three fields must match, so a tool with the same vendor and name but another
			// version counts as a different tool.
			return CompareContentUtils.isEqual(item.vendor, vendor) && CompareContentUtils.isEqual(item.name, name)
					&& CompareContentUtils.isEqual(item.version, version);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the three fields that equals compares, which keeps equal tools in the
		// same bucket of a hash set or map.
		return Objects.hash(vendor, name, version);
	}
}
