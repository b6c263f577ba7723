/*
 * Pairs a variable with its values, each mapped to a set of decision states, and renders them as
 * text.
 */
package com.ibm.quantumsafe.sca.reporting.qs;

import com.turandot.framework.enumeration.DecisionState;

import java.util.Map;
import java.util.Set;

public class CryptoDecision {

	private final String variable;
	
	private final Map<String, Set<DecisionState>> actions;

	public CryptoDecision(String variable, Map<String, Set<DecisionState>> actions) {
		this.variable = variable;
		this.actions = actions;
	}

	public String getVariable() {
		return variable;
	}

	public Map<String, Set<DecisionState>> getActions() {
		return actions;
	}

	/**
	 * Emits "state value" for each state of each value, joined by " OR ", e.g. value v with states
	 * S1 and S2 gives "S1 v OR S2 v"; order follows map iteration.
	 */
	public String getText() {
		StringBuffer sb = new StringBuffer();

		for (String value : actions.keySet()) {

			for (DecisionState ds : actions.get(value)) {
				if (sb.length() != 0)
					sb.append(" OR ");

				sb.append(ds.toString());
				sb.append(" ");
				sb.append(value);

			}
		}
		return sb.toString();
	}

}
