/*
 * The component the whole CBOM describes, in the CycloneDX metadata section, with a type, name,
 * version and reference. Unlike CryptoCBOM_Components, its reference field is named bomRef in
 * Java, yet both classes write it as bom-ref.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CryptoCBOM_Metadata_Component {
	@Expose private String type;
	@Expose private String name;
	@Expose private String version;
	@Expose @SerializedName("bom-ref") private String bomRef;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getBomRef() {
		return bomRef;
	}

	public void setBomRef(String bomRef) {
		this.bomRef = bomRef;
	}
}
