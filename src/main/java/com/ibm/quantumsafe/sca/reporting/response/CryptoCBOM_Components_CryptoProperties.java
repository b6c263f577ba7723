/*
 * A Gson-serialized description of one cryptographic asset's properties: an asset type, algorithm,
 * related-material and protocol sub-objects, plus an internal scanner string and a list of
 * detection contexts. Every field carries @Expose, so a Gson built to require that annotation
 * writes all six. Callers fill it through plain setters in any order, and a field left null is
 * omitted by Gson's default settings.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class CryptoCBOM_Components_CryptoProperties {

	@Expose private String assetType;
	@Expose private CryptoCBOM_Components_CryptoProperties_AlgorithmProperties algorithmProperties;
	@Expose private CryptoCBOM_Components_CryptoProperties_RelatedCryptoMaterialProperties relatedCryptoMaterialProperties;
	@Expose private CryptoCBOM_Components_CryptoProperties_ProtocolProperties protocolProperties;

	// ---- internal
	@Expose private String scanner;
	/**
	 * Holds whatever list the caller passes to the setter, with no copy and no default, so it
	 * stays null until set and edits made through either reference are shared.
	 */
	@Expose private List<CryptoCBOM_Components_CryptoProperties_DetectionContext> detectionContext;

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public CryptoCBOM_Components_CryptoProperties_AlgorithmProperties getAlgorithmProperties() {
		return algorithmProperties;
	}

	public void setAlgorithmProperties(CryptoCBOM_Components_CryptoProperties_AlgorithmProperties algorithmProperties) {
		this.algorithmProperties = algorithmProperties;
	}

	public CryptoCBOM_Components_CryptoProperties_RelatedCryptoMaterialProperties getRelatedCryptoMaterialProperties() {
		return relatedCryptoMaterialProperties;
	}

	public void setRelatedCryptoMaterialProperties(CryptoCBOM_Components_CryptoProperties_RelatedCryptoMaterialProperties relatedCryptoMaterialProperties) {
		this.relatedCryptoMaterialProperties = relatedCryptoMaterialProperties;
	}

	public CryptoCBOM_Components_CryptoProperties_ProtocolProperties getProtocolProperties() {
		return protocolProperties;
	}

	public void setProtocolProperties(CryptoCBOM_Components_CryptoProperties_ProtocolProperties protocolProperties) {
		this.protocolProperties = protocolProperties;
	}

	public String getScanner() {
		return scanner;
	}

	public void setScanner(String scanner) {
		this.scanner = scanner;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller show up in the
	 * serialized output.
	 */
	public List<CryptoCBOM_Components_CryptoProperties_DetectionContext> getDetectionContext() {
		return detectionContext;
	}

	public void setDetectionContext(List<CryptoCBOM_Components_CryptoProperties_DetectionContext> detectionContext) {
		this.detectionContext = detectionContext;
	}
}
