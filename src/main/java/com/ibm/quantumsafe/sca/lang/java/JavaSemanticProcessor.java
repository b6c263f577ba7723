/*
 * Configures the generic SemanticProcessor for Java text. The constructor fixes default whitespace
 * handling, case-sensitive matching and the language name "java". defineTokens pairs regular
 * expressions with token names, and defineKeywords registers Java's reserved words plus true and
 * false. Most patterns pass 8192 as a third argument, a few pass 8 or 4, and the number,
 * identifier and string-literal patterns at the end pass none.
 */
package com.ibm.quantumsafe.sca.lang.java;

import com.turandot.framework.enumeration.CaseSensitivity;
import com.turandot.framework.enumeration.WhitespaceProcessing;
import com.turandot.framework.semantic.processor.SemanticProcessor;

import java.io.InputStream;
import java.io.PrintWriter;

public class JavaSemanticProcessor extends SemanticProcessor {

	public JavaSemanticProcessor(InputStream inputStream, PrintWriter out, String prefix) throws Exception {
		super(inputStream, WhitespaceProcessing.DEFAULT, CaseSensitivity.SENSITIVE, "java", out, prefix);
	}

	@Override
	protected void defineTokens() throws Exception {

		// This pattern spans line breaks, unlike the single-quoted pattern registered at the end
		// of this method, which stops at \r or \n.
		addMatchPattern("'[^']*'", "single-quoted-string", 8192);
		addMatchPattern("\\/\\*(\\*(?!\\/)|[^*])*\\*\\/", "block-comment", 8192);
		addMatchPattern("//.*", "comment", 8192);
		addMatchPattern("[ ]+", "blank-character", 8192);
		// One-character operators and their longer forms are both registered, e.g. & and &&, =
		// with == and ===, . with ..., and | with ||.
		addMatchPattern("\\&", "ampersand", 8192);
		addMatchPattern("\\&\\&", "and", 8192);
		addMatchPattern("\\*\\*", "exponentiation", 8192);
		addMatchPattern("@", "at-sign", 8192);
		addMatchPattern("!", "not", 8192);
		addMatchPattern("\\^", "caret", 8192);

		addMatchPattern("\\:", "colon", 8192);
		addMatchPattern("\\:\\:", "class-member", 8192);
		addMatchPattern("\\;", "semicolon", 8192);
		addMatchPattern("\\,", "comma", 8192);

		addMatchPattern("/", "div", 8192);
		addMatchPattern("\\$", "dollar", 8192);
		addMatchPattern("\"", "dquote", 8192);
		addMatchPattern("\\.", "dot", 8192);
		addMatchPattern("\\.\\.\\.", "ellipsis", 8192);
		addMatchPattern("=", "eq", 8192);
		addMatchPattern("==", "eq-compare", 8192);
		addMatchPattern("===", "eq-identical", 8192);
		addMatchPattern(">", "gt", 8192);
		addMatchPattern("#", "hash", 8192);
		addMatchPattern("=>", "implies", 8192);

		addMatchPattern("<", "lt", 8192);
		addMatchPattern("-", "minus", 8192);
		addMatchPattern("\\*", "mult", 8192);
		addMatchPattern("\\+\\+", "increment", 8192);
		addMatchPattern("--", "decrement", 8192);
		addMatchPattern("!=", "ne", 8192);
		addMatchPattern("!==", "ne-identical", 8192);
		addMatchPattern("%", "pct", 8192);

		addMatchPattern("\\|", "pipe", 8192);
		addMatchPattern("\\|\\|", "or", 8192);
		addMatchPattern("\\+", "plus", 8192);
		addMatchPattern("'", "squote", 8192);
		addMatchPattern("\\?", "question", 8192);

		addMatchPattern("\\~", "tilde", 8192);
		addMatchPattern("\\_", "underscore", 8192);
		addMatchPattern("\\{", "body", 8192);
		addMatchPattern("\\}", "end-body", 8192);
		addMatchPattern("\\[", "left-bracket", 8192);
		addMatchPattern("\\]", "right-bracket", 8192);

		addMatchPattern("\\(", "left-parens", 8192);
		addMatchPattern("\\)", "right-parens", 8192);
		addMatchPattern("\\r?\\n", "eol", 8192);
		addMatchPattern("\\t+", "tab", 8192);
		addMatchPattern("\\-\\>", "pointer-reference", 8192);

		addMatchPattern("\\^=", "not-equals", 8192);
		addMatchPattern("\\>\\>\\=", "shift-right-equals", 8192);
		addMatchPattern("\\<\\<\\=", "shift-left-equals", 8192);
		addMatchPattern("\\-=", "minus-equals", 8192);
		addMatchPattern("\\+=", "plus-equals", 8192);
		addMatchPattern("\\%=", "modula-equals", 8192);
		addMatchPattern("\\*=", "multiply-equals", 8192);
		addMatchPattern("\\/=", "divide-equals", 8192);
		addMatchPattern("\\&=", "and-equals", 8192);
		addMatchPattern("\\|=", "or-equals", 8192);

		// Multi-word phrases
		addMatchPattern(regExAllCase("advancing") + "[\\s]+" + regExAllCase("page"), "advancing-page",
				8);

		// Each phrase accepts any run of whitespace, line breaks included, between its two words,
		// so "data record" split across two lines still yields one data-record token.
		addMatchPattern(regExAllCase("label") + "[\\s]+" + regExAllCase("record"), "label-record",
				8192);
		addMatchPattern(regExAllCase("data") + "[\\s]+" + regExAllCase("record"), "data-record",
				8192);

		addMatchPattern(regExAllCase("set") + "[\\s]+" + regExAllCase("FILE"), "set-file", 4);
		addMatchPattern(regExAllCase("write") + "[\\s]+" + regExAllCase("FILE"), "write-file", 4);

		addMatchPattern(regExAllCase("exit") + "[\\s]+" + regExAllCase("PROGRAM"), "exit-program",
				4);
		addMatchPattern(regExAllCase("REPLY") + "[\\s]+" + regExAllCase("CODE"), "reply-code",
				8);
		addMatchPattern(regExAllCase("when") + "[\\s]+" + regExAllCase("OTHER"), "when-other", 4);

		addMatchPattern(regExAllCase("from") + "[\\s]+" + regExAllCase("console"), "from-console",
				8192);
		addMatchPattern(regExAllCase("upon") + "[\\s]+" + regExAllCase("console"), "upon-console",
				8192);
		// SYSLST produces the same upon-console token as console.
		addMatchPattern(regExAllCase("upon") + "[\\s]+" + regExAllCase("SYSLST"), "upon-console",
				8192);
		addMatchPattern(regExAllCase("for") + "[\\s]+" + regExAllCase("ALL"), "for-all", 8192);

		// != is registered a second time, here with 8, and <> also yields the ne token.
		addMatchPattern("\\!=", "ne", 8);
		addMatchPattern(regExAllCase("<>"), "ne", 8);
		addMatchPattern(regExAllCase(">="), "ge", 8);
		addMatchPattern(regExAllCase("<="), "le", 8);

		addMatchPattern(regExAllCase("extern") + "[\\s]*\"" + regExAllCase("C") + "\"", "extern-c",
				4);
		
		// The number patterns: this one takes an optional sign and an L suffix (42, -7, 100L), the
		// next admits dots (3.14, but also 1.2.3), and the one after admits underscores (1_000).
		// The hex pattern needs a lowercase 0x prefix.
		addMatchPattern("[+-]?[\\d]+[L]?", "number");
		addMatchPattern("[+-]?[\\d\\.]+", "number");

		addMatchPattern("[+-]?[\\d\\_]+", "number");
		addMatchPattern("0x[0-9ABCDEFabcdef]+", "hex-value");
		// At least two characters must follow '@', so "@Override" is one annotation token, while a
		// one-letter "@A" is not matched here.
		addMatchPattern("\\@[\\$_a-zA-Z_0-9]+[\\$\\-a-zA-Z_0-9]*[_~\\$a-zA-Z0-9]", "annotation",
				8192);
		// A name starts with a letter, _ or $, may contain dots, $ and hyphens, and must end in a
		// letter, digit, _, ~ or $, so "java.util.List" is one token. This pattern needs at least
		// two characters; the next one covers single letters such as i.
		addMatchPattern("[_\\$a-zA-Z]+[\\.\\$\\-a-zA-Z_0-9]*[_~\\$a-zA-Z0-9]", "identifier");
		addMatchPattern("[a-zA-Z]", "identifier");
		addMatchPattern("\"[^\"\r\n]*\"", "double-quoted-string");
		addMatchPattern("'[^'\r\n]*'", "single-quoted-string");
	}

	/**
	 * Keywords are registered separately from the token patterns. true and false are literals in
	 * Java but are added here, and const and goto are reserved words the language never uses.
	 */
	protected void defineKeywords() {

		addKeyword("abstract");
		addKeyword("assert");
		addKeyword("boolean");
		addKeyword("break");
		addKeyword("case");
		addKeyword("catch");
		addKeyword("class");
		addKeyword("const");
		addKeyword("continue");
		addKeyword("default");
		
		addKeyword("do");
		addKeyword("else");
		addKeyword("enum");
		addKeyword("extends");
	    addKeyword("false");
		addKeyword("final");
		addKeyword("finally");
		addKeyword("for");
		addKeyword("goto");
		addKeyword("if");
		
		addKeyword("implements");
		addKeyword("import");
		addKeyword("instanceof");
		addKeyword("interface");
		addKeyword("native");
		addKeyword("new");
		addKeyword("package");
		addKeyword("private");
		addKeyword("protected");
		addKeyword("public");
		
		addKeyword("return");
		addKeyword("static");
		addKeyword("strictfp");
		addKeyword("super");
		addKeyword("switch");
		addKeyword("synchronized");
		addKeyword("this");
		addKeyword("throw");
		addKeyword("throws");
		addKeyword("transient");
		
		addKeyword("true");
		addKeyword("try");
		addKeyword("void");
		addKeyword("volatile");
		addKeyword("while");
	}
}
