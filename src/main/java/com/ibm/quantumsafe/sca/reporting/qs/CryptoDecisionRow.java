/*
 * Accumulates one decision-table row: conditions keyed by variable and then value, each holding a
 * set of states, and outcomes keyed by target, each holding a list of values. Additions are
 * allowed only until closeRow and throw afterwards. getMarker returns a content sum only once the
 * row is closed. getDecisions and getOutcomes wrap each map entry as a CryptoDecision or a
 * CryptoOutcome.
 */
package com.ibm.quantumsafe.sca.reporting.qs;

import com.google.gson.annotations.Expose;
import com.turandot.framework.enumeration.DecisionState;
import com.turandot.framework.rules.CryptoOutcome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CryptoDecisionRow {

	boolean isClosed = false;
	
	/**
	 * Only the two maps carry the Gson Expose mark; the closed flag does not.
	 */
	@Expose
	final Map<String, Map<String, Set<DecisionState>>> mapDecision = new HashMap<>();
	
	@Expose
	final Map<String, List<Object>> mapOutcome = new HashMap<>();
	
	public void addCondition(String variable, String value, DecisionState state) {
		
		if (isClosed)
			throw new RuntimeException ("Row is closed, no additions allowed");
		
		if (!mapDecision.containsKey(variable))
			mapDecision.put(variable, new HashMap<>());
		
		Map<String, Set<DecisionState>> map = mapDecision.get(variable);
		
		// Adding the same state twice for one value leaves a single entry, since states are kept
		// in a set.
		if (! map.containsKey(value))
			map.put(value, new HashSet<>());		
		
		map.get(value).add(state);
		
	}
	
	public void addOutcome(String target, Integer value) {
		addOutcomeLocal(target, value);
	}
	
	public void addOutcome(String target, String value) {		
		addOutcomeLocal(target, value);
	}
	
	private void addOutcomeLocal(String target, Object value) {
		if (isClosed)
			throw new RuntimeException ("Row is closed, no additions allowed");
		
		// Null values and values whose text is empty are dropped silently, while duplicate values
		// are kept in the list.
		if (value == null)
			return;
		
		if (value.toString().isEmpty())
			return;
		
		if (! mapOutcome.containsKey(target))
			mapOutcome.put(target, new ArrayList<>());
		
		mapOutcome.get(target).add(value);
	}
	
	public void closeRow () {
		isClosed = true;
	}
	
	
	/**
	 * Sums the hash codes of every key, value, state and outcome, so rows with the same contents
	 * give the same marker whatever the order of insertion, though different rows can still share
	 * a marker. An open row returns -1.
	 */
	public long getMarker() {
		
		long result=0;
		
		if (!isClosed)
			return -1;
		
		for(String key: mapDecision.keySet()) {
			
			result+= key.hashCode();
			
			Map<String, Set<DecisionState>> map = mapDecision.get(key);
			
			if (null != map)
				for(String key2: map.keySet()) {
					result+= key2.hashCode();
					
					Set<DecisionState> set = map.get(key2);
					if (set != null)
						for (DecisionState ds: set) {
							result+= ds.hashCode();
						}
				}
			
		}
		
		for (String key: mapOutcome.keySet()) {
			result += key.hashCode();
			
			List<Object> list= mapOutcome.get(key);
			if (null != list)
				for (Object o : list) {
					
					if (o!= null )
					result += o.hashCode();
				}
		}
		
		return result;
	}
	
	/**
	 * Returns the map's own live key view, not a copy.
	 */
	public Set<String> getDecisionVariables() {
		return mapDecision.keySet();
	}
	
	public Set<String> getOutcomeVariables() {
		return mapOutcome.keySet();
	}
	
	public List<CryptoDecision> getDecisions() {
		
		List<CryptoDecision> result = new ArrayList<>();
		
		for (String key: mapDecision.keySet()) {
			
			result.add( new CryptoDecision(key, mapDecision.get(key)));
		}
		
		return result;
	}
	
	public List<CryptoOutcome> getOutcomes() {
		List<CryptoOutcome> result = new ArrayList<>();
		
		for (String key: mapOutcome.keySet()) {
			
			result.add( new CryptoOutcome(key, mapOutcome.get(key)));
		}
		
		return result;
	}
	
}
