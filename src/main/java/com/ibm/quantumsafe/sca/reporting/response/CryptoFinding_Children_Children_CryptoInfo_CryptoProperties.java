/*
 * Gson-serialized cryptographic properties of one finding, from library and algorithm names to
 * block size, mode and an optional list of context entries. addContext creates that list lazily
 * the first time an entry is added. equals compares a chosen subset of fields plus the context
 * list, element by element in order, so two findings can count as equal while they differ in
 * variant, oid, digest size or private key size.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;
import com.turandot.framework.utilities.CompareContentUtils;

import java.util.ArrayList;
import java.util.List;

public class CryptoFinding_Children_Children_CryptoInfo_CryptoProperties {

	@Expose private String library; 
	@Expose private String name; 
	@Expose private String primitive; 
	@Expose private String variant; 
	@Expose private String oid; 
	/**
	 * Digest size and private key size are stored as strings, while blockSize is a boxed Integer,
	 * so a null blockSize means the value is unset rather than zero.
	 */
	@Expose private String digestSize; 
	@Expose private String assetType;
	@Expose private String cryptoFunction;
	@Expose private String isFinal;
	@Expose private Integer blockSize;
	@Expose private String privateKeySize;
	@Expose private String mode;
	@Expose private List<CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context> context;

	public String getLibrary() {
		return library;
	}
	
	public void setLibrary(String library) {
		this.library = library;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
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
	
	public String getPrivateKeySize() {
		return privateKeySize;
	}

	public void setPrivateKeySize(String privateKeySize) {
		this.privateKeySize = privateKeySize;
	}

	public String getOid() {
		return oid;
	}
	
	public void setOid(String oid) {
		this.oid = oid;
	}
	
	public String getDigestSize() {
		return digestSize;
	}
	
	public void setDigestSize(String digestSize) {
		this.digestSize = digestSize;
	}

	public void setContext(List<CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context> context) {
		this.context = context;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public String getCryptoFunction() {
		return cryptoFunction;
	}

	public void setCryptoFunction(String cryptoFunction) {
		this.cryptoFunction = cryptoFunction;
	}

	public String getIsFinal() {
		return isFinal;
	}

	public void setIsFinal(String isFinal) {
		this.isFinal = isFinal;
	}

	public Integer getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(Integer blockSize) {
		this.blockSize = blockSize;
	}

	public String getMode() {
		return mode;
	}
 
	public void setMode(String mode) {
		this.mode = mode;
	}
 
	public List<CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context> getContext() {
		return context;
	}

	/**
	 * Creates the list on first use, so context stays null until an entry is added; the new entry
	 * is appended and returned empty for the caller to fill in.
	 */
	public CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context addContext() {
		CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context contextItem = new CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context();
		if(this.context == null) {
			this.context = new ArrayList<CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context>();
		}
		this.context.add(contextItem);
		return contextItem;
	}

	/**
	 * Compares library, name, primitive, assetType, cryptoFunction, isFinal, blockSize and mode
	 * through CompareContentUtils.isEqual, then the context lists, and returns false at the first
	 * difference; variant, oid, digestSize and privateKeySize take no part in the comparison.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof CryptoFinding_Children_Children_CryptoInfo_CryptoProperties) { 
			final CryptoFinding_Children_Children_CryptoInfo_CryptoProperties item = (CryptoFinding_Children_Children_CryptoInfo_CryptoProperties)obj;
			if(!CompareContentUtils.isEqual(item.library, this.library)) { return false; }
 			if(!CompareContentUtils.isEqual(item.name, this.name)) { return false; }
 			if(!CompareContentUtils.isEqual(item.primitive, this.primitive)) { return false; }
 			if(!CompareContentUtils.isEqual(item.assetType, this.assetType)) { return false; }
 			if(!CompareContentUtils.isEqual(item.cryptoFunction, this.cryptoFunction)) { return false; }
 			if(!CompareContentUtils.isEqual(item.isFinal, this.isFinal)) { return false; }
 			if(!CompareContentUtils.isEqual(item.blockSize, this.blockSize)) { return false; }
 			if(!CompareContentUtils.isEqual(item.mode, this.mode)) { return false; }
 			if(!isEqual(item.context, this.context)) { return false; }
 			return true;
		}
		// Reached for null or any other type; Object.equals checks identity, and that cannot match
		// here, so the result is false.
		return super.equals(obj);
	}
	/**
	 * Two null lists are equal, but a null list and an empty list are not; when neither is null,
	 * order matters, so [a, b] and [b, a] are unequal even though they hold the same entries.
	 */
	private boolean isEqual(List<CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context> list1, List<CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context> list2) {
		if(list1 == null && list2 == null) {
			return true;
		}
 		if(list1 == null) {
			return false;
		}
 		if(list2 == null) {
			return false;
		}
 		if(list1.size() != list2.size()) {
			return false;
		}
		for(int i = 0; i < list1.size(); i++) {
	 		if(!isEqual(list1.get(i), list2.get(i))) { return false; }
		}
		return true;
	}
	/**
	 * Handles nulls the same way as the list check, then defers to the context type's own equals
	 * for a non-null pair.
	 */
	private boolean isEqual(CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context cpc1, CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context cpc2) {
		if(cpc1 == null && cpc2 == null) {
			return true;
		}
 		if(cpc1 == null) {
			return false;
		}
 		if(cpc2 == null) {
			return false;
		}
		return cpc1.equals(cpc2);
	}
}
