/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.ast.utils;

import com.turandot.framework.ast.ASTElement;

/**
 * Helpers on AST elements.
 */
public class ASTUtilities {
	/**
	 * Gives the target and its descendants the source's value of the attribute where they have
	 * none (the target may contain the source, whose own value is kept).
	 */
	public static void copyAttributeRecursive(ASTElement target, ASTElement source, String attr) {
		if (target == null || source == null || !source.hasAttribute(attr)) {
			return;
		}
		String value = source.getAttribute(attr);
		for (ASTElement e : target.getDescendantsOrSelf()) {
			if (!e.hasAttribute(attr)) {
				e.setAttribute(attr, value);
			}
		}
	}
}
