/*
 * A thread-safe registry of QsScope objects keyed by id, stamped with the framework version when
 * it is built.
 */
package com.ibm.quantumsafe.sca.reporting.qs;

import com.google.gson.annotations.Expose;
import com.turandot.framework.build.VersionNumber;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class QsFunctions {

	@Expose
	final String version;
	@Expose
	private ConcurrentHashMap<String, QsScope> functions = new ConcurrentHashMap<>();

	public QsFunctions() {
		this.version = VersionNumber.getFrameworklVersion();
	}

	/**
	 * Replaces any scope already stored under the same id; the key is id, while methodPath only
	 * names the new scope.
	 */
	public QsScope addScope(final String id, final String methodPath) {
		QsScope qsScope = new QsScope(methodPath);
		functions.put(id, qsScope);
		return qsScope;
	}

	public QsScope put(final String key, final QsScope qsc) {
		return functions.put(key, qsc);
	}

	/**
	 * Looks up by the key given to addScope or put, which need not be a method path; returns null
	 * when absent, and a null key throws NullPointerException.
	 */
	public QsScope get(final String methodPath) {
		return functions.get(methodPath);
	}
	
	public Set<String> keySet() {
		return functions.keySet();
	}
	
	public boolean containsKey(final String methodPath) {
		return functions.containsKey(methodPath);
	}

	public void clear() {
		functions.clear();
	}

}
