/*
 * Holds one argument's parameter index, its sorted distinct values and whether it is a symbol.
 */
package com.ibm.quantumsafe.sca.reporting.qs;

import com.google.gson.annotations.Expose;
import com.turandot.framework.enumeration.VariableType;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class QsArguements {

	@Expose
	private int pindex;
	@Expose
	private SortedSet<String> values;
	/**
	 * Stays null until setType receives SYMBOL; no call sets it back to false.
	 */
	@Expose
	private Boolean symbol;
	
	private List<QsTracent> trace;

	public int getpIndex() {
		return pindex;
	}

	public void setpIndex(int pIndex) {
		this.pindex = pIndex;
	}

	public void setValues(SortedSet<String> values) {
		this.values = values;
	}

	/**
	 * Creates a TreeSet on first use, so values stay sorted and a repeated value is kept once.
	 */
	public void setValues(final String value) {
		if (values == null) {
			values = new TreeSet<>();
		}
		values.add(value);
	}
	
	public void setType(final VariableType type) {
		if (type == VariableType.SYMBOL) {
			symbol = true;
		}
	}
	

}
