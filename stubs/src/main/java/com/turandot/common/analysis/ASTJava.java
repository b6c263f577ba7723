/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.common.analysis;

import com.turandot.framework.ast.ASTDocument;
import com.turandot.framework.ast.ASTElement;

import java.io.InputStream;

/**
 * The Java AST: an {@link ASTDocument} that also splits assignments into lhs and rhs.
 */
public class ASTJava extends ASTDocument {
	private static final String[] ASSIGNS = { "eq", "plus-equals", "minus-equals", "multiply-equals",
			"divide-equals", "modula-equals" };

	public ASTJava(InputStream in) {
		super(in);
	}

	/**
	 * Each assignment operator without children takes all its previous siblings as "lhs" and all
	 * its following siblings as "rhs" (both carry its line): "a = b = 1" nests the inner
	 * assignment in the outer rhs. eq becomes eq-assign, plus-equals plus-eq-assign.
	 */
	public void processAssigns() {
		for (ASTElement op : getElementList().retain(ASSIGNS)) {
			if (op.getParent() == null || op.hasChild()) {
				continue;
			}
			ASTElement lhs = op.createElement("lhs").insertBefore(op);
			ASTElement rhs = op.createElement("rhs").insertAfter(op);
			if (op.hasAttribute("line-count")) {
				lhs.setAttribute("line-count", op.getAttribute("line-count"));
				rhs.setAttribute("line-count", op.getAttribute("line-count"));
			}
			lhs.adoptPreviousSiblings();
			rhs.adoptFollowingSiblings();
			if (op.testName("eq")) {
				op.renameElement("eq-assign");
			} else if (op.testName("plus-equals")) {
				op.renameElement("plus-eq-assign");
			}
			op.adoptPreviousSibling();
			op.adoptFollowingSibling();
		}
	}
}
