/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.ast;

/**
 * The definition a name resolves to: the declaring type element (null for a class used
 * statically), the resolved type path and the kind of definition.
 */
public class TypeDeclaration {
	private final ASTElement elem;
	private final String path;
	private final TypeDefinition type;

	public TypeDeclaration(ASTElement elem, String path, TypeDefinition type) {
		this.elem = elem;
		this.path = path;
		this.type = type;
	}

	public ASTElement getElem() {
		return elem;
	}

	public String getPath() {
		return path;
	}

	public TypeDefinition getType() {
		return type;
	}

	/** The attribute of the type element; without one, "type" gives the path and others "". */
	public String getAttribute(String name) {
		if (elem != null) {
			return elem.getAttribute(name);
		}
		return name.equals("type") && path != null ? path : "";
	}
}
