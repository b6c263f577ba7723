/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.graphml.engine;

import com.turandot.framework.graphml.IdGenerator;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Ids "n&lt;k&gt;" in the order objects are first seen, kept per object identity.
 */
public class IdGeneratorImpl implements IdGenerator {
	private final Map<Object, String> ids = new IdentityHashMap<Object, String>();

	@Override
	public String getId(Object o) {
		return ids.computeIfAbsent(o, k -> "n" + ids.size());
	}
}
