/*
 * Records where a crypto property was found, as a file path, file type and line number, and
 * compares two such records field by field.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;
import com.turandot.framework.utilities.CompareContentUtils;

public class CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context 
{
	@Expose
	private String file_path;
	@Expose
	private String file_type;
	@Expose
	private Integer line_number;
	
	public String getFile_path() {
		return file_path;
	}
	public void setFile_path(String path) {
		this.file_path = path;
	}
	public String getFile_type() {
		return file_type;
	}
	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}
	public Integer getLine_number() {
		return line_number;
	}
	public void setLine_number(Integer line_number) {
		this.line_number = line_number;
	}
	
	
	/**
	 * All three fields must match under CompareContentUtils.isEqual. Any other type falls back to
	 * Object identity, so a Context is never equal to an object of a different class.
	 */
	@Override
	public boolean equals(Object obj) 
	{
		if (obj instanceof CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context)
		{
			CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context item = (CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context)obj;
			
			if (!CompareContentUtils.isEqual(item.file_path, file_path)) return false;
			if (!CompareContentUtils.isEqual(item.file_type, file_type)) return false;
			if (!CompareContentUtils.isEqual(item.line_number, line_number)) return false;

			return true;
		}
		
		return super.equals(obj);
	}
	
	
	
	
}
