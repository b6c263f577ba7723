/*
 * Holds one QsFunctions registry, null until setFunctions is called.
 */
package com.ibm.quantumsafe.sca.reporting.qs;

public class QsKnowledgebase {
	QsFunctions functions;

	public QsFunctions getFunctions() {
		return functions;
	}

	public void setFunctions(QsFunctions functions) {
		this.functions = functions;
	}
	
	
}
