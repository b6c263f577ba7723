/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.common.crypto;

import com.google.gson.annotations.Expose;

/**
 * What the knowledge base knows of one crypto call: the attributes a finding reports. An absent
 * assetType means "algorithm". returnType (optional) names the class a call returns, so that a
 * variable it is assigned to, or a call chained on it, can be typed.
 */
public class MethodAttributesSummary {
	@Expose
	private String library;
	@Expose
	private String primitive;
	@Expose
	private String variant;
	@Expose
	private String digestSize;
	@Expose
	private String oid;
	@Expose
	private String privateKeySize;
	@Expose
	private String isFinal;
	@Expose
	private String cryptoFunction;
	@Expose
	private String assetType;
	@Expose
	private String blockSize;
	@Expose
	private String mode;
	@Expose
	private String returnType;

	public String getLibrary() {
		return library;
	}

	public String getPrimitive() {
		return primitive;
	}

	public String getVariant() {
		return variant;
	}

	public String getDigestSize() {
		return digestSize;
	}

	public String getOid() {
		return oid;
	}

	public String getPrivateKeySize() {
		return privateKeySize;
	}

	public String getIsFinal() {
		return isFinal;
	}

	public String getCryptoFunction() {
		return cryptoFunction;
	}

	public String getAssetType() {
		return assetType == null ? "algorithm" : assetType;
	}

	public String getBlockSize() {
		return blockSize;
	}

	public String getMode() {
		return mode;
	}

	public String getReturnType() {
		return returnType;
	}
}
