/*
 * Algorithm details of a crypto component for Gson: the primitive, variant and mode as strings,
 * plus a list of crypto functions. The list has no default and is stored as handed to the setter.
 * It stays null, and is left out of the JSON, until it is set.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class CryptoCBOM_Components_CryptoProperties_AlgorithmProperties {
	@Expose private String primitive;
	@Expose private String variant;
	@Expose private String mode;
	@Expose private List<String> cryptoFunctions;

	public String getPrimitive() {
		return primitive;
	}

	public void setPrimitive(String primitive) {
		this.primitive = primitive;
	}

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public List<String> getCryptoFunctions() {
		return cryptoFunctions;
	}

	public void setCryptoFunctions(List<String> cryptoFunctions) {
		this.cryptoFunctions = cryptoFunctions;
	}
}
