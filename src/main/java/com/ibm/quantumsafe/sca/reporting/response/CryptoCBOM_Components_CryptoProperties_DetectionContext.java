/*
 * Where an asset was detected: a file path and the line numbers within it. The list is kept as
 * given and is null until setLineNumbers is called.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class CryptoCBOM_Components_CryptoProperties_DetectionContext {
	@Expose private String filePath;
	@Expose private List<Integer> lineNumbers;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public List<Integer> getLineNumbers() {
		return lineNumbers;
	}

	public void setLineNumbers(List<Integer> lineNumbers) {
		this.lineNumbers = lineNumbers;
	}
}
