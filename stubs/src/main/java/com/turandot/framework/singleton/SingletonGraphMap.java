/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.singleton;

import com.turandot.framework.vertex.Graph;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide graphs by name.
 */
public class SingletonGraphMap {
	private static final SingletonGraphMap INSTANCE = new SingletonGraphMap();
	private final Map<String, Graph> graphs = new ConcurrentHashMap<String, Graph>();

	public static SingletonGraphMap getInstance() {
		return INSTANCE;
	}

	public void setGraph(String name, Graph graph) {
		graphs.put(name, graph);
	}
}
