/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.config;

import com.turandot.framework.enumeration.DisplayType;

/**
 * How ASTElement.resolveBinaryTree renders a subtree; PROGRAM_TEXT is the only display type.
 */
public class TreeResolverConfig {
	final DisplayType displayType;

	public TreeResolverConfig(DisplayType displayType) {
		this.displayType = displayType;
	}
}
