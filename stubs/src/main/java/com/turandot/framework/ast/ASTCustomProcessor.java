/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.ast;

/**
 * Work done on each element of an {@link ASTList} by {@link ASTList#process(ASTCustomProcessor)}.
 */
public interface ASTCustomProcessor {
	void process(ASTElement elem);
}
