/*
 * One dependency entry of the CBOM. ref names a component by its bom-ref and dependsOn lists the
 * refs that component relies on. dependencyType is free text, stored as given.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class CryptoCBOM_Dependencies {
	@Expose private String ref;
	@Expose private List<String> dependsOn;
	@Expose private String dependencyType;

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public List<String> getDependsOn() {
		return dependsOn;
	}

	public void setDependsOn(List<String> dependsOn) {
		this.dependsOn = dependsOn;
	}

	public String getDependencyType() {
		return dependencyType;
	}

	public void setDependencyType(String dependencyType) {
		this.dependencyType = dependencyType;
	}
}
