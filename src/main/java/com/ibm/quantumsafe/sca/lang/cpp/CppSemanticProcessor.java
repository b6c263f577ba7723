/*
 * Configures a C++ tokenizer on the framework's semantic processor. The constructor fixes default
 * whitespace handling, case-sensitive matching and the language tag "cpp". defineTokens registers
 * regular expressions with token names, some with a trailing numeric argument, and defineKeywords
 * registers reserved words. Both overrides only register entries, so the base class settles how
 * overlapping patterns are ranked, such as "-" against "--" or "number" against "hex-value".
 * Several token names are registered more than once with different patterns.
 */
package com.ibm.quantumsafe.sca.lang.cpp;

import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.enumeration.CaseSensitivity;
import com.turandot.framework.enumeration.WhitespaceProcessing;
import com.turandot.framework.semantic.processor.SemanticProcessor;

import java.io.InputStream;
import java.io.PrintWriter;

public class CppSemanticProcessor extends SemanticProcessor implements CoreConstants {

    public CppSemanticProcessor(InputStream inputStream, PrintWriter out, String logName) throws Exception {
        super(inputStream, WhitespaceProcessing.DEFAULT, CaseSensitivity.SENSITIVE, "cpp", out, logName);
    }

    @Override
    protected void defineTokens() throws Exception {
        addMatchPattern("'[^']*'", "single-quoted-string");
        // Since '.' does not match line terminators, a directive token runs from '#' to the end of
        // its line, for example the whole of #include <vector>.
        addMatchPattern("#.*", "directive");
        // Only spaces are blank characters; tabs, \n and \r get their own token names further
        // down.
        addMatchPattern("[ ]+", "blank-character", 8192);
        addMatchPattern("\\&", "ampersand", 8192);
        // Single and doubled forms are both registered, here & and &&. For the input "&&" either
        // could apply, and the base class decides.
        addMatchPattern("\\&\\&", "and", 8192);
        addMatchPattern("\\*", "asterisk", 8192);
        addMatchPattern("\\*\\*", "exponentiation", 8192);
        addMatchPattern("@", "at-sign", 8192);
        addMatchPattern("!", "bang", 8192);
        addMatchPattern("\\^", "caret", 8192);
        addMatchPattern("\\:", "colon", 8192);
        addMatchPattern("\\:\\:", "class-member", 8192);
        addMatchPattern("\\;", "semicolon", 8192);
        addMatchPattern("\\,", "comma", 8192);
        addMatchPattern("/", "slash", 8192);
        addMatchPattern("\\$", "dollar", 8192);
        addMatchPattern("\"", "dquote", 8192);
        addMatchPattern("\\.", "dot", 8192);
        addMatchPattern("\\.\\.\\.", "ellipsis", 8192);
        addMatchPattern("=", "eq", 8192);
        addMatchPattern(">", "gt", 8192);
        addMatchPattern("#", "hash", 8192);
        addMatchPattern("=>", "implies", 8192);
        addMatchPattern("<", "lt", 8192);
        addMatchPattern("-", "minus", 8192);
        addMatchPattern("--", "decrement", 8192);
        addMatchPattern("!=", "ne", 8192);
        addMatchPattern("==", "eq-compare", 8192);
        addMatchPattern("%", "pct", 8192);
        addMatchPattern("\\|", "pipe", 8192);
        addMatchPattern("\\|\\|", "or", 8192);
        addMatchPattern("\\+", "plus", 8192);
        addMatchPattern("\\+\\+", "plus-plus", 8192);
        addMatchPattern("\\<\\<", "left-shift", 8192);
        addMatchPattern("\\>\\>", "right-shift", 8192);
        addMatchPattern("'", "squote", 8192);
        addMatchPattern("\\?", "question", 8192);
        addMatchPattern("\\~", "tilde", 8192);
        addMatchPattern("\\_", "underscore", 8192);
        // Braces are named body and end-body rather than by their characters.
        addMatchPattern("\\{", "body", 8192);
        addMatchPattern("\\}", "end-body", 8192);
        addMatchPattern("\\[", "left-bracket", 8192);
        addMatchPattern("\\]", "right-bracket", 8192);
        addMatchPattern("\\(", "left-parens", 8192);
        addMatchPattern("\\)", "right-parens", 8192);
        // Line feed \n is named eol and carriage return \r is named lf, so CRLF input yields lf
        // then eol.
        addMatchPattern("\\n", "eol", 8192);
        addMatchPattern("\\r", "lf", 8192);
        addMatchPattern("\\t+", "tab", 8192);
        addMatchPattern("\\-\\>", "pointer-reference", 8192);

        // Word pairs are joined by [\s]+, which also matches tabs and line breaks, so "upon" at a
        // line end followed by "console" on the next line is still one token.
        addMatchPattern(regExAllCase("advancing") + "[\\s]+" + regExAllCase("page"), "advancing-page", 8192);
        addMatchPattern(regExAllCase("label") + "[\\s]+" + regExAllCase("record"), "label-record", 8192);
        addMatchPattern(regExAllCase("data") + "[\\s]+" + regExAllCase("record"), "data-record", 8192);
        addMatchPattern(regExAllCase("set") + "[\\s]+" + regExAllCase("FILE"), "set-file", 4);
        addMatchPattern(regExAllCase("write") + "[\\s]+" + regExAllCase("FILE"), "write-file", 4);
        addMatchPattern(regExAllCase("exit") + "[\\s]+" + regExAllCase("PROGRAM"), "exit-program", 4);
        addMatchPattern(regExAllCase("REPLY") + "[\\s]+" + regExAllCase("CODE"), "reply-code", 8192);
        addMatchPattern(regExAllCase("when") + "[\\s]+" + regExAllCase("OTHER"), "when-other", 4);
        addMatchPattern(regExAllCase("from") + "[\\s]+" + regExAllCase("console"), "from-console", 8192);
        addMatchPattern(regExAllCase("upon") + "[\\s]+" + regExAllCase("console"), "upon-console", 8192);
        // SYSLST reuses the upon-console token name, so later stages see it as the console form.
        addMatchPattern(regExAllCase("upon") + "[\\s]+" + regExAllCase("SYSLST"), "upon-console", 8192);
        addMatchPattern(regExAllCase("for") + "[\\s]+" + regExAllCase("ALL"), "for-all", 8192);

        // The ne name gets a second pattern for != here and a third for <> on the next line.
        addMatchPattern("\\!=", "ne", 8192);
        addMatchPattern(regExAllCase("<>"), "ne", 8192);
        addMatchPattern(regExAllCase(">="), "ge", 8192);
        addMatchPattern(regExAllCase("<="), "le", 8192);
        // extern "C" allows zero or more whitespace characters between extern and the quoted C.
        addMatchPattern(regExAllCase("extern") + "[\\s]*\"" + regExAllCase("C") + "\"", "extern-c", 4);
        // Hex literals need the lowercase 0x prefix; 0X1F does not match this pattern.
        addMatchPattern("0x[\\da-fA-F]+", "hex-value");
        addMatchPattern("[+-]?[\\d]+", "number");
        // The second number pattern accepts any mix of digits and dots with an optional sign, so
        // 3.14 and -0.5 match, and so does 1.2.3.
        addMatchPattern("[+-]?[\\d\\.]+", "number");
        // Needs at least two characters; a '-' ends it, so a-b is two operands and a minus.
        // Leading digits are accepted. Single letters come from the next pattern.
        addMatchPattern("[\\$A-Za-z_0-9]+[\\$A-Za-z_0-9]*[_~\\$A-Za-z0-9]", "identifier");
        addMatchPattern("[a-zA-Z]", "identifier");
        // Stops at the first following double quote that is not escaped and never spans CR or LF,
        // so a string split across lines is not one token.
        addMatchPattern('"' + "(?:[^" + '"' + "\\\\\r\n]|\\\\.)*" + '"', "double-quoted-string");
        // This is the second pattern named single-quoted-string. Unlike the first one in this
        // method it stops at CR or LF, so a quote left open at a line end is not closed on a later
        // line.
        addMatchPattern("'[^'\r\n]*'", "single-quoted-string");
    }

    @Override
    protected void defineKeywords() {
        // Entries include non-word forms such as #define and exit(), and the alternative operator
        // spellings and, or, not, xor and bitand; how these are matched is up to addKeyword.
        addKeyword("#define");
        addKeyword("and");
        addKeyword("and_eq");
        addKeyword("asm");
        addKeyword("auto");
        addKeyword("bitand");
        addKeyword("bitor");
        addKeyword("bool");
        addKeyword("break");
        addKeyword("case");
        addKeyword("catch");
        addKeyword("char");
        addKeyword("class");
        addKeyword("compl");
        addKeyword("const");
        addKeyword("const_cast");
        addKeyword("continue");
        addKeyword("default");
        addKeyword("delete");
        addKeyword("do");
        addKeyword("double");
        addKeyword("dynamic_cast");
        addKeyword("else");
        addKeyword("enum");
        addKeyword("exit()");
        addKeyword("explicit");
        addKeyword("export");
        addKeyword("extern");
        addKeyword("false");
        addKeyword("float");
        addKeyword("for");
        addKeyword("friend");
        addKeyword("goto");
        addKeyword("if");
        addKeyword("inline");
        addKeyword("int");
        addKeyword("long");
        addKeyword("mutable");
        addKeyword("namespace");
        addKeyword("new");
        addKeyword("not");
        addKeyword("not_eq");
        addKeyword("operator");
        addKeyword("or");
        addKeyword("or_eq");
        addKeyword("private");
        addKeyword("protected");
        addKeyword("public");
        addKeyword("register");
        addKeyword("reinterpret_cast");
        addKeyword("return");
        addKeyword("short");
        addKeyword("signed");
        addKeyword("static");
        addKeyword("static_cast");
        addKeyword("struct");
        addKeyword("switch");
        addKeyword("template");
        addKeyword("this");
        addKeyword("throw");
        addKeyword("true");
        addKeyword("try");
        addKeyword("typedef");
        addKeyword("typeid");
        addKeyword("typename");
        addKeyword("union");
        addKeyword("unsigned");
        addKeyword("using");
        addKeyword("virtual");
        addKeyword("void");
        // void is registered a second time; the effect of a repeat depends on addKeyword.
        addKeyword("void");
        addKeyword("volatile");
        addKeyword("wchar_t");
        addKeyword("while");
        addKeyword("xor");
    }
}
