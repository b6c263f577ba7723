/*
 * Builds small flat token documents from word lists, applies one ASTDocument or ASTList rewrite at
 * a time, and compares the result against the compact text form that show produces. The last test
 * runs a small SemanticProcessor grammar over one source line and reads back the XML of tokens it
 * writes. Every test starts from a new document, so nothing is shared between them.
 */
package com.turandot.framework.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.turandot.common.analysis.ASTJava;
import com.turandot.framework.enumeration.CaseSensitivity;
import com.turandot.framework.enumeration.WhitespaceProcessing;
import com.turandot.framework.semantic.processor.SemanticProcessor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The lexer and the tree rewrites the four structure steps rest on: balancing, statement and
 * item isolation, operator grouping, adoption up to a stopper and assignment splitting.
 */
class TreeRewriteTest {

	/** A flat token document from "name" or "name:text" words. */
	static InputStream tokens(String words) {
		// Each word becomes one empty element. "name:text" gives <name text="text"/>, and a word
		// without a colon uses its name as text, so "if" gives <if text="if"/>.
		StringBuilder xml = new StringBuilder("<ast>");
		for (String w : words.trim().split(" +")) {
			// The limit of 2 lets the text itself contain colons.
			String[] nt = w.split(":", 2);
			// The text goes into the attribute as written, so a literal < must be given as &lt;.
			xml.append('<').append(nt[0]).append(" text=\"").append(nt.length > 1 ? nt[1] : nt[0]).append("\"/>");
		}
		return new ByteArrayInputStream(xml.append("</ast>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The tree as text: an element shows its text (its name when it has none) and children. */
	static String show(ASTElement e) {
		// Wrappers such as statement or lhs have no text, so they show their element name.
		String label = e.getAttribute("text").isEmpty() ? e.getName() : e.getAttribute("text");
		List<String> kids = new ArrayList<String>();
		for (ASTElement c : e.getChildren()) {
			kids.add(show(c));
		}
		// A leaf shows only its label, so an empty wrapper prints as a bare "statement".
		return kids.isEmpty() ? label : label + "(" + String.join(" ", kids) + ")";
	}

	static String show(ASTDocument ast) {
		return show(ast.getDocumentElement());
	}

	@Test
	void balancingMovesContentIntoOpenersInnermostFirstAndMarksStrays() {
		// The inner brace takes b first. The outer brace then takes a and the inner brace, and the
		// closers disappear, leaving two matched pairs.
		ASTDocument ast = new ASTDocument(tokens("body:{ identifier:a body:{ identifier:b end-body:} end-body:} identifier:c"));
		ASTList matched = ast.getElementList().balanceInstruction("body", "end-body");
		assertEquals("ast({(a {(b)) c)", show(ast));
		assertEquals(2, matched.size());

		// a pair with no closer in the file (Java's if/end-if) changes nothing and reports nothing
		ast = new ASTDocument(tokens("if identifier:a if identifier:b"));
		// With no closer anywhere in the document, the openers are not treated as unbalanced.
		assertTrue(ast.balanceInstruction("if", "end-if").isEmpty());
		assertEquals("ast(if a if b)", show(ast));
		assertFalse(ast.getDocumentElement().getFirstChild().hasAttribute("error"));

		// an unbalanced brace stays where it is, marked, and the rest is still paired
		ast = new ASTDocument(tokens("body:{ identifier:a body:{ identifier:b end-body:} identifier:c"));
		ast.balanceInstruction("body", "end-body");
		// The outer brace has no closer, so it stays flat and marked with an error. The inner
		// pair, which does close, is still paired.
		assertEquals("ast({ a {(b) c)", show(ast));
		assertEquals("unbalanced", ast.getDocumentElement().getFirstChild().getAttribute("error"));
		ast = new ASTDocument(tokens("body:{ identifier:a"));
		ast.balanceInstruction("body", "end-body");
		assertEquals("unbalanced", ast.getDocumentElement().getFirstChild().getAttribute("error"));
	}

	@Test
	void statementsAndItemsAreIsolatedAtTheirDelimiters() {
		ASTDocument ast = new ASTDocument(tokens("identifier:a semicolon:; identifier:b identifier:c semicolon:; semicolon:; identifier:d"));
		ASTList live = ast.getElementList();
		// The empty run between two semicolons still becomes a statement, and the trailing d is
		// not wrapped.
		live.isolateStatements("semicolon");
		// terminated runs become statements (an empty one too); the last, unterminated run stays
		assertEquals("ast(statement(a) statement(b c) statement d)", show(ast));
		// the document's list follows the tree: new wrappers in, removed delimiters out
		assertEquals(3, live.retain("statement").size());
		assertTrue(live.retain("semicolon").isEmpty());

		// Commas inside the parentheses split items. The trailing comma before the closer adds no
		// empty item, and x outside is untouched.
		ast = new ASTDocument(tokens("left-parens:( identifier:a comma:, identifier:b identifier:c comma:, right-parens:) identifier:x"));
		ast.balanceInstruction("left-parens", "right-parens");
		ast.isolateCommaSeparatedFields();
		assertEquals("ast(((item(a) item(b c)) x)", show(ast));
		ast = new ASTDocument(tokens("left-parens:( identifier:a right-parens:)"));
		ast.balanceInstruction("left-parens", "right-parens");
		ast.isolateCommaSeparatedFields();
		// Without a comma no item wrapper is made.
		assertEquals("ast(((a))", show(ast));
	}

	@Test
	void operatorsGroupTheirNeighboursLeftToRightOnePassPerName() {
		ASTDocument ast = new ASTDocument(tokens("identifier:a plus:+ identifier:b plus:+ identifier:c"));
		// Grouping runs left to right: a+b is grouped first, and that group becomes the left
		// operand of the second plus.
		assertEquals(2, ast.groupOperators("plus").size());
		assertEquals("ast(+(+(a b) c))", show(ast));
		// an operator that already holds operands is not grouped again
		assertTrue(ast.groupOperators("plus").isEmpty());

		ast = new ASTDocument(tokens("identifier:a dot:. identifier:b plus:+ identifier:c minus:- identifier:d"));
		// groupOperators on a list makes one pass per name in argument order: dot, then plus, then
		// minus. The argument order therefore acts as precedence.
		ast.getElementList().groupOperators("dot", "plus", "minus");
		assertEquals("ast(-(+(.(a b) c) d))", show(ast));

		// one pass over all names follows the document order, one pass per name the name order
		ast = new ASTDocument(tokens("identifier:a lt:&lt; identifier:b eq-compare:== identifier:c"));
		// groupOperator with several names makes one pass in document order, so the lt that comes
		// first takes a and b.
		ast.getElementList().groupOperator("eq-compare", "lt");
		assertEquals("ast(==(<(a b) c))", show(ast));
		ast = new ASTDocument(tokens("identifier:a lt:&lt; identifier:b eq-compare:== identifier:c"));
		// Here the eq-compare pass runs first and takes b and c, so lt then gets a and the ==
		// group.
		ast.getElementList().groupOperators("eq-compare", "lt");
		assertEquals("ast(<(a ==(b c)))", show(ast));

		// an operator without a sibling on each side stays as it is: import java.util.*
		ast = new ASTDocument(tokens("import identifier:java.util dot:. mult:*"));
		// Dot takes java.util and the star. The mult then lacks a left sibling inside the dot
		// group and stays a leaf.
		ast.groupOperators("dot", "mult");
		assertEquals("ast(import .(java.util *))", show(ast));
		// Joins the grouped dot back into "java.util.*".
		assertEquals("java.util.*", ast.getElementList().retain("dot").getFirstElement().resolveDottedExtression());
	}

	@Test
	void adoptionRunsUpToTheNextStopper() {
		ASTDocument ast = new ASTDocument(tokens("class identifier:A body:{ end-body:} class identifier:B body:{ end-body:} identifier:x"));
		ast.balanceInstruction("body", "end-body");
		// Each class adopts the following siblings up to the next class. The last class has no
		// later stopper and takes everything up to the end, including x.
		ast.getElementList().retain("class").adoptFollowingSiblingsToStopper("class");
		assertEquals("ast(class(A {) class(B { x))", show(ast));

		ast = new ASTDocument(tokens("identifier:run throws identifier:X comma:, identifier:Y body:{ end-body:}"));
		ast.balanceInstruction("body", "end-body");
		// throws adopts X, the comma and Y, and stops at the body, which stays a sibling.
		ast.getElementList().retain("throws").adoptFollowingSiblingsToStopper("body", "semicolon");
		assertEquals("ast(run throws(X , Y) {)", show(ast));

		ast = new ASTDocument(tokens("if left-parens:( body:{ else-if left-parens:( body:{ else body:{ identifier:x"));
		// Each else-if and else adopts what follows it up to the next stopper. The if and the
		// parts before the first stopper are left flat.
		ast.balanceByStopper("then", "else-if", "else");
		assertEquals("ast(if ( { else-if(( {) else({ x))", show(ast));
	}

	@Test
	void assignmentsSplitIntoLhsAndRhsAndChainsNest() {
		ASTJava ast = new ASTJava(tokens("identifier:int identifier:a eq:= identifier:b eq:= number:1"));
		// The chain nests from the right: b = 1 becomes the rhs of the outer assignment, and its
		// lhs holds the type and the name.
		ast.processAssigns();
		assertEquals("ast(=(lhs(int a) rhs(=(lhs(b) rhs(1)))))", show(ast));
		// show prints the "=" text, but the element has been renamed eq-assign.
		assertEquals("eq-assign", ast.getDocumentElement().getFirstChild().getName());
	}

	/** A grammar with overlapping patterns, a keyword and a case-blind phrase. */
	static class Grammar extends SemanticProcessor {
		/**
		 * Lexing happens in the constructor, which writes token XML to out. The last argument
		 * reappears in every token id.
		 */
		Grammar(String source, PrintWriter out) throws Exception {
			super(new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)), WhitespaceProcessing.DEFAULT,
					CaseSensitivity.SENSITIVE, "test", out, "T.T");
		}

		@Override
		protected void defineTokens() {
			addMatchPattern("[ ]+", "blank-character", 8192);
			addMatchPattern("\\.", "dot", 8192);
			addMatchPattern("=", "eq", 8192);
			addMatchPattern("==", "eq-compare", 8192);
			addMatchPattern("\\n", "eol", 8192);
			// regExAllCase lets each letter match either case, so "SeT FILE", with its whitespace
			// run, is one set-file token.
			addMatchPattern(regExAllCase("set") + "[\\s]+" + regExAllCase("file"), "set-file", 4);
			addMatchPattern("[\\d\\.]+", "number");
			// Dots after the first letter are allowed, so "a.b" is one identifier, longer than
			// "a".
			addMatchPattern("[a-z]+[a-z.]*", "identifier");
			addMatchPattern("\"[^\"]*\"", "double-quoted-string");
		}

		@Override
		protected void defineKeywords() {
			addKeyword("if");
		}
	}

	@Test
	void lexerTakesTheLongestMatchTiesToTheFirstPatternAndKeywordsOnIdentifiers() throws Exception {
		StringWriter xml = new StringWriter();
		// The source is chosen to test each lexer rule. "==" beats "=" as the longer match. ".5"
		// is a two-character number, longer than dot. A lone "." ties between dot and number, and
		// dot, defined first, wins. "iffy" stays an identifier, while "if" becomes the keyword. €
		// matches no pattern and becomes unknown.
		new Grammar("if a.b==.5 . iffy SeT FILE \"x<&\"\n€", new PrintWriter(xml));
		ASTDocument ast = new ASTDocument(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));
		List<String> names = new ArrayList<String>();
		for (ASTElement e : ast.getElementList()) {
			if (!e.testName("blank-character")) {
				names.add(e.getName() + ":" + e.getAttribute("text"));
			}
		}
		assertEquals(List.of("if:if", "identifier:a.b", "eq-compare:==", "number:.5", "dot:.", "identifier:iffy",
				"set-file:SeT FILE", "double-quoted-string:\"x<&\"", "eol:\n", "unknown:€"), names);
		ASTElement first = ast.getElementList().getFirstElement();
		// "if" covers characters 0 and 1. The end position 2 is one past the last character.
		assertEquals("sns:T.T#N00000001", first.getAttribute("id"));
		assertEquals("0", first.getAttribute("start-position"));
		assertEquals("2", first.getAttribute("end-position"));
	}
}
