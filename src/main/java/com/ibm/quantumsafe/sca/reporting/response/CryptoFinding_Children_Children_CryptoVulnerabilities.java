/*
 * One vulnerability attached to a crypto finding, with a name, a numeric severity and a
 * description. Entries compare by value, so an identical entry can be recognized as a duplicate.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;
import com.turandot.framework.utilities.CompareContentUtils;

import java.util.Objects;

public class CryptoFinding_Children_Children_CryptoVulnerabilities {
	@Expose private String name;
	@Expose private Integer severity;
	@Expose private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getSeverity() {
		return severity;
	}

	public void setSeverity(Integer severity) {
		this.severity = severity;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CryptoFinding_Children_Children_CryptoVulnerabilities) {
			CryptoFinding_Children_Children_CryptoVulnerabilities item = (CryptoFinding_Children_Children_CryptoVulnerabilities) obj;
			// Severity takes part in the comparison too, so the same name and description with
			// another severity make two different entries.
			return CompareContentUtils.isEqual(item.name, name) && CompareContentUtils.isEqual(item.severity, severity)
					&& CompareContentUtils.isEqual(item.description, description);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Built from the same three fields as equals, so equal entries get equal hashes.
		return Objects.hash(name, severity, description);
	}
}
