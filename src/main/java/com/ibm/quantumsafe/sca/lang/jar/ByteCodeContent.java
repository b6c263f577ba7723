/*
 * Holds one immutable bytecode entry for JSON output. Every field carries @Expose, and the
 * constructor derives integer from value so callers need no cast.
 */
package com.ibm.quantumsafe.sca.lang.jar;

import com.google.gson.annotations.Expose;

public class ByteCodeContent {

	@Expose
	private final int ix;
	@Expose
	private final String type;
	@Expose
	private final int index1;
	@Expose
	private final int index2;
	@Expose
	private final String text;
	@Expose
	private final Object value;
	@Expose
	private final Integer integer;

	public ByteCodeContent(int ix, String type, int index1, int index2,  String text, Object value) {
		this.ix = ix;
		this.type = type;
		this.index1 = index1;
		this.index2 = index2;
		this.text = text;

		this.value = value;

		// integer copies value only when value is an Integer. A Long, String or null value leaves
		// it null, so getInteger never throws ClassCastException.
		if (value instanceof Integer) {
			integer = (Integer) value;
		} else {
			integer = null;
		}

	}

	public int getIx() {
		return ix;
	}

	public String getType() {
		return type;
	}

	public int getIndex1() {
		return index1;
	}

	public int getIndex2() {
		return index2;
	}

	public Object getValue() {
		return value;
	}

	public String getText() {
		if (text == null) {
			return "";
		} else {
			return text;
		}
	}

	public Integer getInteger() {
		return integer;
	}
}
