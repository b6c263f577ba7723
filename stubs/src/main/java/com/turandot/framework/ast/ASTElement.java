/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.ast;

import com.turandot.framework.config.TreeResolverConfig;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One node of an AST: a name, string attributes and ordered children. Elements keep their
 * identity through every rewrite (a rename changes the name in place). Navigation "with names"
 * searches the nearest matching sibling; without names it looks at the immediate neighbour only.
 * Every operation on a detached element that needs a parent does nothing.
 */
public class ASTElement {
	private static final String LINE = "line-count";

	final ASTDocument document;
	final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private String name;
	ASTElement parent, first, last, prev, next;

	ASTElement(ASTDocument document, String name) {
		this.document = document;
		this.name = name;
	}

	// ===== names and attributes =====================================================================

	public String getName() {
		return name;
	}

	public ASTElement renameElement(String newName) {
		this.name = newName;
		return this;
	}

	public boolean testName(String... names) {
		return Arrays.asList(names).contains(name);
	}

	public boolean testName(Collection<String> names) {
		return names.contains(name);
	}

	/** The attribute's value, "" when it is absent. */
	public String getAttribute(String key) {
		String value = attributes.get(key);
		return value == null ? "" : value;
	}

	public boolean hasAttribute(String key) {
		return attributes.containsKey(key);
	}

	public ASTElement setAttribute(String key, String value) {
		attributes.put(key, value == null ? "" : value);
		if (key.equals("id")) {
			document.changed();
		}
		return this;
	}

	public void addAttribute(String key, String value) {
		setAttribute(key, value);
	}

	public void removeAttribute(String key) {
		if (attributes.remove(key) != null && key.equals("id")) {
			document.changed();
		}
	}

	public boolean testAttribute(String key, String value) {
		return getAttribute(key).equals(value);
	}

	/** Keeps the current text as original-text before the caller rewrites it. */
	public void setOriginalAttribute() {
		setAttribute("original-text", getAttribute("text"));
	}

	public void setInstruction() {
		setAttribute("instruction", "true");
	}

	/** A readable position for error messages: name, text, line, id and source file. */
	public String getElementLocator() {
		String file = document.root == null ? "" : document.root.getAttribute("source-file");
		return name + " '" + getAttribute("text") + "' line " + getAttribute(LINE) + " id " + getAttribute("id")
				+ (file.isEmpty() ? "" : " in " + file);
	}

	// ===== navigation ===============================================================================

	public ASTElement getParent() {
		return parent;
	}

	/** The immediate parent has that name. */
	public boolean hasParent(String parentName) {
		return parent != null && parent.name.equals(parentName);
	}

	public boolean hasAncestor(String... names) {
		return getFirstAncestor(names) != null;
	}

	/** The nearest ancestor with one of the names. */
	public ASTElement getFirstAncestor(String... names) {
		for (ASTElement a = parent; a != null; a = a.parent) {
			if (a.testName(names)) {
				return a;
			}
		}
		return null;
	}

	/** The outermost ancestor with one of the names. */
	public ASTElement getLastAncestor(String... names) {
		ASTElement found = null;
		for (ASTElement a = parent; a != null; a = a.parent) {
			if (a.testName(names)) {
				found = a;
			}
		}
		return found;
	}

	/** The children with one of the names, or all of them when no name is given. */
	public ASTList getChildren(String... names) {
		ASTList list = new ASTList();
		for (ASTElement c = first; c != null; c = c.next) {
			if (names.length == 0 || c.testName(names)) {
				list.add(c);
			}
		}
		return list;
	}

	public boolean hasChild() {
		return first != null;
	}

	public boolean hasChild(String childName) {
		return getFirstChild(childName) != null;
	}

	public ASTElement getFirstChild() {
		return first;
	}

	public ASTElement getFirstChild(String childName) {
		for (ASTElement c = first; c != null; c = c.next) {
			if (c.name.equals(childName)) {
				return c;
			}
		}
		return null;
	}

	public ASTElement getLastChild() {
		return last;
	}

	public ASTElement getLastChild(String childName) {
		for (ASTElement c = last; c != null; c = c.prev) {
			if (c.name.equals(childName)) {
				return c;
			}
		}
		return null;
	}

	public String getFirstChildText() {
		return first == null ? "" : first.getAttribute("text");
	}

	public String getLastChildText() {
		return last == null ? "" : last.getAttribute("text");
	}

	/** Descendants in document order, self excluded, filtered by name when names are given. */
	public ASTList getDescendants(String... names) {
		ASTList list = new ASTList();
		collect(list, names);
		return list;
	}

	public ASTList getDescendantsOrSelf(String... names) {
		ASTList list = new ASTList();
		if (names.length == 0 || testName(names)) {
			list.add(this);
		}
		collect(list, names);
		return list;
	}

	void collect(ASTList list, String[] names) {
		for (ASTElement c = first; c != null; c = c.next) {
			if (names.length == 0 || c.testName(names)) {
				list.add(c);
			}
			c.collect(list, names);
		}
	}

	/** The next sibling, or the nearest following sibling with one of the names. */
	public ASTElement getNext(String... names) {
		for (ASTElement s = next; s != null; s = s.next) {
			if (names.length == 0 || s.testName(names)) {
				return s;
			}
		}
		return null;
	}

	/** The previous sibling, or the nearest preceding sibling with one of the names. */
	public ASTElement getPrevious(String... names) {
		for (ASTElement s = prev; s != null; s = s.prev) {
			if (names.length == 0 || s.testName(names)) {
				return s;
			}
		}
		return null;
	}

	public boolean hasNextElement(String... names) {
		return getNext(names) != null;
	}

	public boolean hasPrevious(String... names) {
		return getPrevious(names) != null;
	}

	public ASTList getNextElements() {
		ASTList list = new ASTList();
		for (ASTElement s = next; s != null; s = s.next) {
			list.add(s);
		}
		return list;
	}

	public ASTList getPreviousElements() {
		ASTList list = new ASTList();
		for (ASTElement s = parent == null ? null : parent.first; s != null && s != this; s = s.next) {
			list.add(s);
		}
		return list;
	}

	public ASTList getNextElementsAndSelf() {
		ASTList list = getNextElements();
		list.add(0, this);
		return list;
	}

	/** Self and the following siblings up to and including the first one named stopper. */
	public ASTList getNextElementsToStopper(String stopper) {
		ASTList list = asList();
		for (ASTElement s = next; s != null; s = s.next) {
			list.add(s);
			if (s.name.equals(stopper)) {
				break;
			}
		}
		return list;
	}

	/** Self, whatever its name, and the run of immediately following siblings with the names. */
	public ASTList getNextContigousOrSelfElements(String[] names) {
		ASTList list = asList();
		for (ASTElement s = next; s != null && s.testName(names); s = s.next) {
			list.add(s);
		}
		return list;
	}

	public ASTList asList() {
		ASTList list = new ASTList();
		list.add(this);
		return list;
	}

	// ===== creation and moves =======================================================================

	/** A new detached element of the same document. */
	public ASTElement createElement(String newName) {
		return new ASTElement(document, newName);
	}

	public ASTElement createAndAppend(String newName) {
		ASTElement e = createElement(newName);
		e.link(this, null);
		return e;
	}

	public ASTElement createAndAppendAsFirstChild(String newName) {
		ASTElement e = createElement(newName);
		e.link(this, first);
		return e;
	}

	/** A detached copy of the name and attributes, with copies of the children when deep. */
	public ASTElement clone(boolean deep) {
		ASTElement copy = createElement(name);
		copy.attributes.putAll(attributes);
		if (deep) {
			for (ASTElement c = first; c != null; c = c.next) {
				c.clone(true).link(copy, null);
			}
		}
		return copy;
	}

	/** Moves the child (detaching it first if attached) to be the last child. */
	public void appendChild(ASTElement child) {
		child.link(this, null);
	}

	public void appendAsFirstChild(ASTElement child) {
		child.link(this, first);
	}

	public void detachAndAppendAsChild(ASTElement child) {
		child.link(this, null);
	}

	public void detachFromParent() {
		unlink();
	}

	/** Becomes the previous sibling of ref. */
	public ASTElement insertBefore(ASTElement ref) {
		if (ref.parent == null) {
			throw new IllegalArgumentException("Reference element is detached: " + ref.getElementLocator());
		}
		link(ref.parent, ref);
		return this;
	}

	/** Becomes the next sibling of ref. */
	public ASTElement insertAfter(ASTElement ref) {
		if (ref.parent == null) {
			throw new IllegalArgumentException("Reference element is detached: " + ref.getElementLocator());
		}
		link(ref.parent, ref.next == this ? next : ref.next);
		return this;
	}

	/** DOM style: newChild goes before refChild, one of this element's children; null appends. */
	public void insertBefore(ASTElement newChild, ASTElement refChild) {
		if (refChild != null && refChild.parent != this) {
			throw new IllegalArgumentException("Not a child: " + refChild.getElementLocator());
		}
		newChild.link(this, refChild);
	}

	/** Replaces this element by its children, in place. */
	public void removeElementPreserveChildren() {
		if (parent == null) {
			return;
		}
		while (first != null) {
			first.link(parent, this);
		}
		unlink();
	}

	/** Detaches the children with one of the names, or all of them. */
	public void removeChildElements(String... names) {
		getChildren(names).detachFromParent();
	}

	/** A new element takes this element's place and holds it as its only child. */
	public ASTElement wrap(String wrapperName) {
		ASTElement wrapper = createElement(wrapperName).inheritLine(this);
		if (parent != null) {
			wrapper.link(parent, this);
		} else if (this == document.root) {
			return wrapper;
		}
		link(wrapper, null);
		return wrapper;
	}

	/** All children move into a new element, which becomes the only child. */
	public ASTElement wrapAllChildren(String wrapperName) {
		ASTElement wrapper = createElement(wrapperName).inheritLine(first);
		while (first != null) {
			first.link(wrapper, null);
		}
		wrapper.link(this, null);
		return wrapper;
	}

	public void wrapEachChild(String wrapperName) {
		for (ASTElement c : getChildren()) {
			c.wrap(wrapperName);
		}
	}

	// ===== adoption =================================================================================

	/** The next sibling becomes the last child, when it has one of the names (or any name). */
	public void adoptFollowingSibling(String... names) {
		if (next != null && (names.length == 0 || next.testName(names))) {
			next.link(this, null);
		}
	}

	/** All following siblings, or the contiguous run of those with the names, become children. */
	public void adoptFollowingSiblings(String... names) {
		while (next != null && (names.length == 0 || next.testName(names))) {
			next.link(this, null);
		}
	}

	/** The following siblings up to, not including, stop (nothing if stop does not follow). */
	public void adoptFollowingSiblingsToElement(ASTElement stop) {
		if (stop == null || stop.parent != parent || parent == null || !getNextElements().contains(stop)) {
			return;
		}
		while (next != null && next != stop) {
			next.link(this, null);
		}
	}

	/** The following siblings up to, not including, the first one named a stopper, or to the end. */
	public void adoptFollowingSiblingsToStopper(String... stoppers) {
		while (next != null && !next.testName(stoppers)) {
			next.link(this, null);
		}
	}

	public void adoptFollowingSiblingsToStoppers(String[] stoppers) {
		adoptFollowingSiblingsToStopper(stoppers);
	}

	/** The previous sibling becomes the first child. */
	public void adoptPreviousSibling() {
		if (prev != null) {
			prev.link(this, first);
		}
	}

	/** All previous siblings become the first children, in their order. */
	public void adoptPreviousSiblings() {
		while (prev != null) {
			prev.link(this, first);
		}
	}

	/** Moves into the next sibling as its first child, when that has one of the names (or any). */
	public void adoptByFollowingSibling(String... names) {
		if (next != null && (names.length == 0 || next.testName(names))) {
			ASTElement target = next;
			link(target, target.first);
		}
	}

	/** Moves into the previous sibling as its last child, when that has one of the names (or any). */
	public void adoptByPreviousSibling(String... names) {
		if (prev != null && (names.length == 0 || prev.testName(names))) {
			link(prev, null);
		}
	}

	// ===== rendering ================================================================================

	/**
	 * The subtree as program text: a node with two children is a binary operator ("a + b"), a
	 * bracket holds its contents ("[i]", "()"), any other node is its text followed by its children.
	 */
	public String resolveBinaryTree(TreeResolverConfig config) {
		String text = getAttribute("text");
		String close = closer(text);
		StringBuilder sb = new StringBuilder();
		if (close != null) {
			sb.append(text);
			for (ASTElement c = first; c != null; c = c.next) {
				sb.append(c.resolveBinaryTree(config));
			}
			return sb.append(close).toString();
		}
		if (first != null && first.next == last && first != last) {
			return first.resolveBinaryTree(config) + " " + text + " " + last.resolveBinaryTree(config);
		}
		sb.append(text);
		for (ASTElement c = first; c != null; c = c.next) {
			sb.append(c.resolveBinaryTree(config));
		}
		return sb.toString();
	}

	private static String closer(String open) {
		switch (open) {
		case "(":
			return ")";
		case "[":
			return "]";
		case "{":
			return "}";
		case "<":
			return ">";
		default:
			return null;
		}
	}

	/** The operand texts of a tree of dot nodes, joined with dots. */
	public String resolveDottedExtression() {
		if (!name.equals("dot") || first == null) {
			return getAttribute("text");
		}
		StringBuilder sb = new StringBuilder();
		for (ASTElement c = first; c != null; c = c.next) {
			sb.append(sb.length() == 0 ? "" : ".").append(c.resolveDottedExtression());
		}
		return sb.toString();
	}

	// ===== tree primitives ==========================================================================

	ASTElement inheritLine(ASTElement from) {
		if (from != null && from.hasAttribute(LINE)) {
			setAttribute(LINE, from.getAttribute(LINE));
		}
		return this;
	}

	void unlink() {
		if (parent == null) {
			return;
		}
		if (prev != null) {
			prev.next = next;
		} else {
			parent.first = next;
		}
		if (next != null) {
			next.prev = prev;
		} else {
			parent.last = prev;
		}
		parent = prev = next = null;
		document.changed();
	}

	/** Moves this element under p, before the child 'before' (null appends). */
	void link(ASTElement p, ASTElement before) {
		if (before == this) {
			return;
		}
		for (ASTElement a = p; a != null; a = a.parent) {
			if (a == this) {
				throw new IllegalArgumentException("An element cannot move into itself: " + getElementLocator());
			}
		}
		unlink();
		parent = p;
		if (before == null) {
			prev = p.last;
			if (p.last != null) {
				p.last.next = this;
			} else {
				p.first = this;
			}
			p.last = this;
		} else {
			prev = before.prev;
			next = before;
			if (before.prev != null) {
				before.prev.next = this;
			} else {
				p.first = this;
			}
			before.prev = this;
		}
		document.changed();
	}

	@Override
	public String toString() {
		return getElementLocator();
	}
}
