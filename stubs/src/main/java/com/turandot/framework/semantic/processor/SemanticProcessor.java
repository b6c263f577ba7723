/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.semantic.processor;

import com.turandot.framework.ast.ASTDocument;
import com.turandot.framework.ast.ASTElement;
import com.turandot.framework.enumeration.CaseSensitivity;
import com.turandot.framework.enumeration.WhitespaceProcessing;
import com.turandot.framework.log.CoreLogger;

import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A lexer driven by the patterns and keywords a grammar subclass registers. The constructor does
 * all the work: it reads the source and writes the token document to out (which it does not
 * close): a root "ast" element with one child per token in source order, named after the token,
 * with attributes text, id ("sns:" + prefix + "#N" + hex counter), token-type (the int of the
 * pattern), start-position and end-position (character offsets). Whitespace tokens are kept.
 * <p>
 * At each position the longest match wins, ties going to the pattern registered first. An
 * identifier whose text is a keyword is named after the keyword. A character no pattern matches
 * becomes an "unknown" token.
 */
public abstract class SemanticProcessor {
	private final List<Pattern> patterns = new ArrayList<Pattern>();
	private final List<String> names = new ArrayList<String>();
	private final List<Integer> types = new ArrayList<Integer>();
	private final Map<String, Integer> keywords = new HashMap<String, Integer>();
	private final boolean caseSensitive;

	protected SemanticProcessor(InputStream in, WhitespaceProcessing whitespace, CaseSensitivity caseSensitivity,
			String grammar, PrintWriter out, String prefix) throws Exception {
		this.caseSensitive = caseSensitivity != CaseSensitivity.INSENSITIVE;
		defineTokens();
		defineKeywords();
		String text;
		try (InputStream stream = in) {
			text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
		ASTDocument doc = new ASTDocument("ast");
		ASTElement root = doc.getDocumentElement().setAttribute("grammar", grammar).setAttribute("prefix", prefix);
		Matcher[] matchers = new Matcher[patterns.size()];
		for (int i = 0; i < matchers.length; i++) {
			matchers[i] = patterns.get(i).matcher(text);
		}
		int count = 0;
		int unknown = 0;
		for (int pos = 0; pos < text.length();) {
			int best = -1;
			int end = pos;
			for (int i = 0; i < matchers.length; i++) {
				if (lookingAt(matchers[i].region(pos, text.length())) && matchers[i].end() > end) {
					best = i;
					end = matchers[i].end();
				}
			}
			String name = best < 0 ? "unknown" : names.get(best);
			int type = best < 0 ? 0 : types.get(best);
			if (best < 0) {
				end = pos + Character.charCount(text.codePointAt(pos));
				unknown++;
			}
			String token = text.substring(pos, end);
			Integer keyword = name.equals("identifier") ? keywords.get(caseSensitive ? token : token.toLowerCase()) : null;
			if (keyword != null) {
				name = caseSensitive ? token : token.toLowerCase();
				type = keyword;
			}
			root.createAndAppend(name).setAttribute("text", token)
					.setAttribute("id", "sns:" + prefix + "#N" + String.format("%08X", ++count))
					.setAttribute("token-type", String.valueOf(type)).setAttribute("start-position", String.valueOf(pos))
					.setAttribute("end-position", String.valueOf(end));
			pos = end;
		}
		if (unknown > 0) {
			CoreLogger.showWarning("Characters matched by no token pattern in " + prefix, unknown);
		}
		out.print(doc.serialize(true));
	}

	/** A pattern too deep for the regex engine on this input counts as no match. */
	private static boolean lookingAt(Matcher m) {
		try {
			return m.lookingAt();
		} catch (StackOverflowError e) {
			return false;
		}
	}

	protected abstract void defineTokens() throws Exception;

	protected abstract void defineKeywords() throws Exception;

	public void addMatchPattern(String regex, String tokenName) {
		addMatchPattern(regex, tokenName, 0);
	}

	/** Registers a token pattern; the int is written as the token-type of its tokens. */
	public void addMatchPattern(String regex, String tokenName, int tokenType) {
		patterns.add(Pattern.compile(regex));
		names.add(tokenName);
		types.add(tokenType);
	}

	public void addKeyword(String word) {
		addKeyword(word, 0);
	}

	/** Registers a keyword; only words that are valid element names can name a token. */
	public void addKeyword(String word, int tokenType) {
		if (word.matches("[A-Za-z_][A-Za-z0-9_.-]*")) {
			keywords.put(caseSensitive ? word : word.toLowerCase(), tokenType);
		}
	}

	/** A regex matching s in any letter case, e.g. [sS][eE][tT]; other characters are escaped. */
	public static String regExAllCase(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (Character.isLetter(c)) {
				sb.append('[').append(Character.toLowerCase(c)).append(Character.toUpperCase(c)).append(']');
			} else if (Character.isDigit(c)) {
				sb.append(c);
			} else {
				sb.append('\\').append(c);
			}
		}
		return sb.toString();
	}
}
