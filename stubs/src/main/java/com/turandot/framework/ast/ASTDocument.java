/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.ast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An AST read from and written to XML: a root element whose children are, after tokenizing, the
 * tokens in source order (element name = token name, attributes text, id, line-count, ...).
 * {@link #getElementList()} is one live list of all elements below the root in document order.
 */
public class ASTDocument {
	ASTElement root;
	private int modCount;
	private int listModCount = -1;
	private final ASTList elementList = new ASTList(this);
	private final Map<String, ASTElement> ids = new HashMap<String, ASTElement>();

	/** Reads the XML; an unreadable stream fails with an unchecked exception. */
	public ASTDocument(InputStream in) {
		Deque<ASTElement> open = new ArrayDeque<ASTElement>();
		try (InputStream stream = in) {
			SAXParserFactory.newInstance().newSAXParser().parse(stream, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attrs) {
					ASTElement e = new ASTElement(ASTDocument.this, qName);
					for (int i = 0; i < attrs.getLength(); i++) {
						e.attributes.put(attrs.getQName(i), attrs.getValue(i));
					}
					if (open.isEmpty()) {
						root = e;
					} else {
						e.link(open.peek(), null);
					}
					open.push(e);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					open.pop();
				}
			});
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (SAXException | ParserConfigurationException e) {
			throw new IllegalStateException("Unreadable AST: " + e.getMessage(), e);
		}
	}

	/** An empty document with a root element of that name (used by the tokenizer). */
	public ASTDocument(String rootName) {
		root = new ASTElement(this, rootName);
	}

	void changed() {
		modCount++;
	}

	/** Refills the shared element list when the tree changed since it was last filled. */
	void refresh() {
		if (listModCount != modCount) {
			updateElementList();
		}
	}

	public ASTList getElementList() {
		refresh();
		return elementList;
	}

	public void updateElementList() {
		ASTList all = new ASTList();
		root.collect(all, new String[0]);
		listModCount = modCount;
		elementList.clear();
		elementList.addAll(all);
		ids.clear();
		ids.put(root.getAttribute("id"), root);
		for (ASTElement e : all) {
			ids.putIfAbsent(e.getAttribute("id"), e);
		}
	}

	public ASTElement getDocumentElement() {
		return root;
	}

	/** All elements with one of the names, the root included, in document order. */
	public ASTList getDescendantsOrSelf(String... names) {
		return root.getDescendantsOrSelf(names);
	}

	public ASTElement createElement(String name) {
		return new ASTElement(this, name);
	}

	/** The first element in document order whose id is the value, or null. */
	public ASTElement findElementById(String id) {
		refresh();
		return ids.get(id);
	}

	public void removeAllAttributes(String... names) {
		for (ASTElement e : getDescendantsOrSelf()) {
			for (String name : names) {
				e.removeAttribute(name);
			}
		}
	}

	public ASTList balanceInstruction(String open, String close) {
		return getElementList().balanceInstruction(open, close);
	}

	public ASTList balanceByStopper(String... stoppers) {
		return getElementList().balanceByStopper(stoppers);
	}

	public ASTList defineCombinedTokens(String newName, String... sequence) {
		return getElementList().combineToSingleToken(newName, sequence);
	}

	/** Every adopter takes its immediate next sibling when that has one of the names (or any). */
	public void adoptFollowingNamedSiblings(String adopter, String... adoptees) {
		getElementList().retain(adopter).adoptFollowingSibling(adoptees);
	}

	/** Every element with the name moves into its next sibling when that has one of the names. */
	public void adoptByFollowingSibling(String name, String... followerNames) {
		getElementList().retain(name).adoptByFollowingSibling(followerNames);
	}

	/** Every element with the name moves into its previous sibling when that has one of the names. */
	public void adoptByPreviousSibling(String name, String... previousNames) {
		getElementList().retain(name).adoptByPreviousSibling(previousNames);
	}

	/** The arguments name the adopters: each one adopts all of its following siblings. */
	public void adoptFollowingSiblings(String... adopterNames) {
		getElementList().retain(adopterNames).adoptFollowingSiblings();
	}

	public void isolateCommaSeparatedFields() {
		getElementList().isolateByDelimiter("comma", "item");
	}

	public ASTList groupOperators(String... names) {
		return getElementList().groupOperators(names);
	}

	/** Detaches every element with that name that has no child. */
	public void removeEmptyElements(String name) {
		for (ASTElement e : getElementList().retain(name)) {
			if (!e.hasChild()) {
				e.detachFromParent();
			}
		}
	}

	/** The XML text; pretty puts each element on its own line, indented by depth. */
	public String serialize(boolean pretty) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		write(sb, root, pretty, 0);
		return sb.append(pretty ? "\n" : "").toString();
	}

	private static void write(StringBuilder sb, ASTElement e, boolean pretty, int depth) {
		if (pretty) {
			sb.append('\n');
			for (int i = 0; i < depth; i++) {
				sb.append('\t');
			}
		}
		sb.append('<').append(e.getName());
		for (Map.Entry<String, String> a : e.attributes.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"");
			escape(sb, a.getValue());
			sb.append('"');
		}
		if (e.first == null) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		for (ASTElement c = e.first; c != null; c = c.next) {
			write(sb, c, pretty, depth + 1);
		}
		if (pretty) {
			sb.append('\n');
			for (int i = 0; i < depth; i++) {
				sb.append('\t');
			}
		}
		sb.append("</").append(e.getName()).append('>');
	}

	/** Attribute escaping; line breaks and tabs as references, XML-illegal characters dropped. */
	private static void escape(StringBuilder sb, String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\n':
				sb.append("&#10;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			case '\t':
				sb.append("&#9;");
				break;
			default:
				if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF && !Character.isSurrogate(c)) {
					sb.append(c);
				} else if (Character.isHighSurrogate(c) && i + 1 < s.length() && Character.isLowSurrogate(s.charAt(i + 1))) {
					sb.append(c).append(s.charAt(++i));
				}
			}
		}
	}
}
