/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.ast;

import com.turandot.framework.log.CoreLogger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A list of elements and the rewrites done on all of them. Every derived list is a new snapshot;
 * the list a document hands out by getElementList() is refilled from the tree whenever the tree
 * changed. Operations walk the list in order and skip elements an earlier step detached.
 */
@SuppressWarnings("serial")
public class ASTList extends ArrayList<ASTElement> {
	private final transient ASTDocument owner;

	public ASTList() {
		this.owner = null;
	}

	ASTList(ASTDocument owner) {
		this.owner = owner;
	}

	private void sync() {
		if (owner != null) {
			owner.refresh();
		}
	}

	/** The current elements, copied, so that tree changes cannot disturb the walk. */
	private List<ASTElement> items() {
		sync();
		return new ArrayList<ASTElement>(this);
	}

	@Override
	public int size() {
		sync();
		return super.size();
	}

	@Override
	public boolean isEmpty() {
		return size() == 0;
	}

	@Override
	public ASTElement get(int index) {
		sync();
		return super.get(index);
	}

	@Override
	public Iterator<ASTElement> iterator() {
		sync();
		return super.iterator();
	}

	/** Adds the element unless it is null or already present. */
	private static void addOnce(ASTList list, Set<ASTElement> seen, ASTElement e) {
		if (e != null && seen.add(e)) {
			list.add(e);
		}
	}

	// ===== selection ================================================================================

	public ASTList retain(String... names) {
		return retain(Arrays.asList(names));
	}

	public ASTList retain(Collection<String> names) {
		ASTList list = new ASTList();
		for (ASTElement e : items()) {
			if (names.contains(e.getName())) {
				list.add(e);
			}
		}
		return list;
	}

	public ASTList retainWithAttribute(String attr) {
		ASTList list = new ASTList();
		for (ASTElement e : items()) {
			if (e.hasAttribute(attr)) {
				list.add(e);
			}
		}
		return list;
	}

	public ASTList retainWithAttributes(String attr, String... values) {
		return retainWithAttributes(attr, new HashSet<String>(Arrays.asList(values)));
	}

	public ASTList retainWithAttributes(String attr, Set<String> values) {
		ASTList list = new ASTList();
		for (ASTElement e : items()) {
			if (e.hasAttribute(attr) && values.contains(e.getAttribute(attr))) {
				list.add(e);
			}
		}
		return list;
	}

	/** The list without the elements with one of the names (the tree is not changed). */
	public ASTList removeElementFromList(String... names) {
		ASTList list = new ASTList();
		for (ASTElement e : items()) {
			if (!e.testName(names)) {
				list.add(e);
			}
		}
		return list;
	}

	public ASTList reverseOrder() {
		ASTList list = new ASTList();
		list.addAll(items());
		Collections.reverse(list);
		return list;
	}

	public ASTElement getFirstElement() {
		return isEmpty() ? null : get(0);
	}

	/** Each element's next sibling, or its nearest following sibling with one of the names. */
	public ASTList getNext(String... names) {
		ASTList list = new ASTList();
		Set<ASTElement> seen = new HashSet<ASTElement>();
		for (ASTElement e : items()) {
			addOnce(list, seen, e.getNext(names));
		}
		return list;
	}

	/** Each element's previous sibling, or its nearest preceding sibling with one of the names. */
	public ASTList getFirstPrevious(String... names) {
		ASTList list = new ASTList();
		Set<ASTElement> seen = new HashSet<ASTElement>();
		for (ASTElement e : items()) {
			addOnce(list, seen, e.getPrevious(names));
		}
		return list;
	}

	/** Each element's parent, kept when it has one of the names (or any name); no duplicates. */
	public ASTList getParent(String... names) {
		ASTList list = new ASTList();
		Set<ASTElement> seen = new HashSet<ASTElement>();
		for (ASTElement e : items()) {
			ASTElement p = e.getParent();
			if (p != null && (names.length == 0 || p.testName(names))) {
				addOnce(list, seen, p);
			}
		}
		return list;
	}

	/** Each element's first child with one of the names (or its first child). */
	public ASTList getFirstChild(String... names) {
		ASTList list = new ASTList();
		Set<ASTElement> seen = new HashSet<ASTElement>();
		for (ASTElement e : items()) {
			ASTList children = e.getChildren(names);
			addOnce(list, seen, children.isEmpty() ? null : children.get(0));
		}
		return list;
	}

	public ASTList getLastChild(String... names) {
		ASTList list = new ASTList();
		Set<ASTElement> seen = new HashSet<ASTElement>();
		for (ASTElement e : items()) {
			ASTList children = e.getChildren(names);
			addOnce(list, seen, children.isEmpty() ? null : children.get(children.size() - 1));
		}
		return list;
	}

	public ASTList getChildren(String... names) {
		ASTList list = new ASTList();
		Set<ASTElement> seen = new HashSet<ASTElement>();
		for (ASTElement e : items()) {
			for (ASTElement c : e.getChildren(names)) {
				addOnce(list, seen, c);
			}
		}
		return list;
	}

	public ASTList getDescendants(String... names) {
		ASTList list = new ASTList();
		Set<ASTElement> seen = new HashSet<ASTElement>();
		for (ASTElement e : items()) {
			for (ASTElement d : e.getDescendants(names)) {
				addOnce(list, seen, d);
			}
		}
		return list;
	}

	public ASTList getDescendantsOrSelf(String... names) {
		ASTList list = new ASTList();
		Set<ASTElement> seen = new HashSet<ASTElement>();
		for (ASTElement e : items()) {
			for (ASTElement d : e.getDescendantsOrSelf(names)) {
				addOnce(list, seen, d);
			}
		}
		return list;
	}

	/** The text attribute of each element, "" where it is missing. */
	public List<String> getAttribute(String attr) {
		List<String> values = new ArrayList<String>();
		for (ASTElement e : items()) {
			values.add(e.getAttribute(attr));
		}
		return values;
	}

	// ===== per element changes ======================================================================

	public ASTList process(ASTCustomProcessor processor) {
		for (ASTElement e : items()) {
			processor.process(e);
		}
		return this;
	}

	public ASTList renameElement(String name) {
		for (ASTElement e : items()) {
			e.renameElement(name);
		}
		return this;
	}

	public ASTList setAttribute(String key, String value) {
		for (ASTElement e : items()) {
			e.setAttribute(key, value);
		}
		return this;
	}

	public ASTList detachFromParent() {
		for (ASTElement e : items()) {
			e.detachFromParent();
		}
		return this;
	}

	public ASTList removeElementPreserveChildren() {
		for (ASTElement e : items()) {
			e.removeElementPreserveChildren();
		}
		return this;
	}

	public ASTList adoptFollowingSibling(String... names) {
		for (ASTElement e : items()) {
			e.adoptFollowingSibling(names);
		}
		return this;
	}

	public ASTList adoptFollowingSiblings(String... names) {
		for (ASTElement e : items()) {
			e.adoptFollowingSiblings(names);
		}
		return this;
	}

	public ASTList adoptFollowingSiblingsToStopper(String... stoppers) {
		for (ASTElement e : items()) {
			e.adoptFollowingSiblingsToStopper(stoppers);
		}
		return this;
	}

	public ASTList adoptByPreviousSibling(String... names) {
		for (ASTElement e : items()) {
			e.adoptByPreviousSibling(names);
		}
		return this;
	}

	public ASTList adoptByFollowingSibling(String... names) {
		for (ASTElement e : items()) {
			e.adoptByFollowingSibling(names);
		}
		return this;
	}

	/** Each element with a previous sibling becomes that sibling's attribute (its text) and goes. */
	public ASTList moveToPreviousElemAttribute(String attr) {
		for (ASTElement e : items()) {
			ASTElement prev = e.getPrevious();
			if (prev != null) {
				prev.setAttribute(attr, e.getAttribute("text"));
				e.detachFromParent();
			}
		}
		return this;
	}

	// ===== structural rewrites ======================================================================

	/**
	 * Pairs openers and closers that share a parent, innermost first: the siblings between them
	 * move into the opener and the closer goes. Unpaired ones stay, marked and reported (a word
	 * opener such as "if" only when the list holds its closer at all). Returns the matched openers.
	 */
	public ASTList balanceInstruction(String open, String close) {
		ASTList matched = new ASTList();
		Map<ASTElement, Deque<ASTElement>> stacks = new HashMap<ASTElement, Deque<ASTElement>>();
		List<ASTElement> unmatched = new ArrayList<ASTElement>();
		boolean closers = false;
		for (ASTElement e : items()) {
			ASTElement parent = e.getParent();
			if (parent == null) {
				continue;
			}
			if (e.getName().equals(open)) {
				stacks.computeIfAbsent(parent, p -> new ArrayDeque<ASTElement>()).push(e);
			} else if (e.getName().equals(close)) {
				closers = true;
				Deque<ASTElement> stack = stacks.get(parent);
				while (stack != null && !stack.isEmpty() && stack.peek().getParent() != parent) {
					unmatched.add(stack.pop());
				}
				if (stack == null || stack.isEmpty()) {
					unmatched.add(e);
					continue;
				}
				ASTElement opener = stack.pop();
				while (opener.next != null && opener.next != e) {
					opener.next.link(opener, null);
				}
				e.detachFromParent();
				matched.add(opener);
			}
		}
		for (Deque<ASTElement> stack : stacks.values()) {
			unmatched.addAll(stack);
		}
		for (ASTElement e : unmatched) {
			if (e.getParent() != null && (closers || !e.getAttribute("text").matches("\\w+"))) {
				e.setAttribute("error", "unbalanced");
				CoreLogger.showError("Unbalanced " + open + "/" + close, e.getElementLocator());
			}
		}
		return matched;
	}

	/** Each stopper adopts its following siblings up to the next stopper or the end. */
	public ASTList balanceByStopper(String... stoppers) {
		return retain(stoppers).adoptFollowingSiblingsToStopper(stoppers);
	}

	/**
	 * Where an element named sequence[0] is followed by siblings named sequence[1..], it takes the
	 * new name and their joined texts, and those siblings go.
	 */
	public ASTList combineToSingleToken(String newName, String... sequence) {
		for (ASTElement e : items()) {
			if (sequence.length == 0 || e.getParent() == null || !e.getName().equals(sequence[0])) {
				continue;
			}
			List<ASTElement> run = new ArrayList<ASTElement>();
			ASTElement s = e.getNext();
			for (int i = 1; i < sequence.length && s != null && s.getName().equals(sequence[i]); i++, s = s.getNext()) {
				run.add(s);
			}
			if (run.size() == sequence.length - 1) {
				StringBuilder text = new StringBuilder(e.getAttribute("text"));
				for (ASTElement r : run) {
					text.append(' ').append(r.getAttribute("text"));
					r.detachFromParent();
				}
				e.renameElement(newName).setAttribute("text", text.toString());
			}
		}
		return this;
	}

	/**
	 * One pass per name, in the order given (all elements in one pass when none is given): each
	 * operator still without children that has siblings on both sides adopts the previous one as
	 * first child and the next one as last. Returns the operators grouped.
	 */
	public ASTList groupOperators(String... names) {
		if (names.length == 0) {
			return group(items());
		}
		ASTList grouped = new ASTList();
		for (String name : names) {
			grouped.addAll(group(retain(name)));
		}
		return grouped;
	}

	/** One pass over the elements with any of the names. */
	public ASTList groupOperator(String... names) {
		return group(names.length == 0 ? items() : retain(names));
	}

	private static ASTList group(List<ASTElement> operators) {
		ASTList grouped = new ASTList();
		for (ASTElement op : operators) {
			if (op.getParent() != null && !op.hasChild() && op.prev != null && op.next != null) {
				op.adoptPreviousSibling();
				op.adoptFollowingSibling();
				grouped.add(op);
			}
		}
		return grouped;
	}

	/**
	 * In each parent holding delimiters, every run of siblings ended by a delimiter (even an empty
	 * one) is wrapped in a "statement" and the delimiter goes; a last run without one stays.
	 */
	public ASTList isolateStatements(String delimiter) {
		for (ASTElement parent : parentsOf(delimiter)) {
			ASTElement runStart = parent.first;
			for (ASTElement c = parent.first; c != null;) {
				ASTElement following = c.next;
				if (c.getName().equals(delimiter)) {
					ASTElement statement = c.createElement("statement").inheritLine(runStart);
					statement.link(parent, runStart);
					while (statement.next != c) {
						statement.next.link(statement, null);
					}
					c.unlink();
					runStart = following;
				}
				c = following;
			}
		}
		return this;
	}

	/**
	 * In each parent holding delimiters, the children between delimiters, the last run included,
	 * are wrapped in wrapper elements and the delimiters go. Empty runs give no wrapper. The
	 * document root and type declarations (whose commas list supertypes) are left alone.
	 */
	public ASTList isolateByDelimiter(String delimiter, String wrapperName) {
		for (ASTElement parent : parentsOf(delimiter)) {
			if (parent == parent.document.root || parent.testName("class", "interface", "enum")) {
				continue;
			}
			ASTElement runStart = parent.first;
			for (ASTElement c = parent.first;; ) {
				ASTElement following = c == null ? null : c.next;
				if (c == null || c.getName().equals(delimiter)) {
					if (runStart != c) {
						ASTElement wrapper = runStart.createElement(wrapperName).inheritLine(runStart);
						wrapper.link(parent, runStart);
						while (wrapper.next != c) {
							wrapper.next.link(wrapper, null);
						}
					}
					if (c == null) {
						break;
					}
					c.unlink();
					runStart = following;
				}
				c = following;
			}
		}
		return this;
	}

	private Set<ASTElement> parentsOf(String name) {
		Set<ASTElement> parents = new LinkedHashSet<ASTElement>();
		for (ASTElement e : items()) {
			if (e.getName().equals(name) && e.getParent() != null) {
				parents.add(e.getParent());
			}
		}
		return parents;
	}
}
