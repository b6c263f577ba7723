/*
 * One CBOM component per crypto asset, holding its type, name, version and crypto properties. The
 * reference field is written under the JSON key bom-ref, the key that CycloneDX dependency entries
 * point at.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CryptoCBOM_Components {
	@Expose private String type;
	@Expose @SerializedName("bom-ref") private String bom_ref;
	@Expose private String name;
	@Expose private String version;
	@Expose private CryptoCBOM_Components_CryptoProperties cryptoProperties;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBom_ref() {
		return bom_ref;
	}

	public void setBom_ref(String bom_ref) {
		this.bom_ref = bom_ref;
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

	public CryptoCBOM_Components_CryptoProperties getCryptoProperties() {
		return cryptoProperties;
	}

	public void setCryptoProperties(CryptoCBOM_Components_CryptoProperties cryptoProperties) {
		this.cryptoProperties = cryptoProperties;
	}
}
