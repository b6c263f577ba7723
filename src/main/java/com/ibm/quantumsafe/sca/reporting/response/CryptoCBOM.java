/*
 * Root object of the CBOM that Gson writes out, holding the format, spec version, serial number
 * and version as plain values, with three child parts created up front. Callers append components
 * through addComponent and dependencies through the list that getDependencies returns. clear lets
 * one instance be reused for a new report: it empties both lists and swaps in fresh metadata.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A CycloneDX CBOM: header, metadata, one component per crypto asset and the dependencies.
 */
public class CryptoCBOM {
	@Expose private String bomFormat;
	@Expose private String specVersion;
	@Expose private String serialNumber;
	@Expose private Integer version;
	/**
	 * Created here and recreated only by clear, with no setter, so getMetadata never returns null.
	 */
	@Expose private CryptoCBOM_Metadata metadata = new CryptoCBOM_Metadata();
	@Expose private List<CryptoCBOM_Components> components = new ArrayList<CryptoCBOM_Components>();
	@Expose private List<CryptoCBOM_Dependencies> dependencies = new ArrayList<CryptoCBOM_Dependencies>();

	public String getBomFormat() {
		return bomFormat;
	}

	public void setBomFormat(String bomFormat) {
		this.bomFormat = bomFormat;
	}

	public String getSpecVersion() {
		return specVersion;
	}

	public void setSpecVersion(String specVersion) {
		this.specVersion = specVersion;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	/**
	 * Never null, so the generator can test its timestamp before anything was set.
	 */
	public CryptoCBOM_Metadata getMetadata() {
		return metadata;
	}

	public List<CryptoCBOM_Components> getComponents() {
		return components;
	}

	public void addComponent(CryptoCBOM_Components component) {
		components.add(component);
	}

	/**
	 * The live list; the generator adds to it in place.
	 */
	public List<CryptoCBOM_Dependencies> getDependencies() {
		return dependencies;
	}

	/**
	 * Replaces the list object itself, so a list fetched earlier from getDependencies is no longer
	 * part of this CBOM, and a later clear empties the new list.
	 */
	public void setDependencies(List<CryptoCBOM_Dependencies> dependencies) {
		this.dependencies = dependencies;
	}

	/**
	 * Empties components and dependencies and resets the metadata, whose blank timestamp makes the
	 * next generation write the header again.
	 */
	public void clear() {
		components.clear();
		dependencies.clear();
		metadata = new CryptoCBOM_Metadata();
	}
}
