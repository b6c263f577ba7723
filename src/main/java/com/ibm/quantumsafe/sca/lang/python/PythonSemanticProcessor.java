/*
 * Configures a token scanner for source text by subclassing the framework's SemanticProcessor. The
 * constructor passes the input stream, the output writer and the prefix to the base class, with
 * fixed whitespace and case settings and the "js" tag. defineTokens registers regular-expression
 * patterns for operators, punctuation, brackets, line ends, multi-word phrases, numbers,
 * identifiers and single-line quoted strings. defineKeywords registers reserved words. The class
 * keeps no state of its own; all registration goes through the inherited addMatchPattern and
 * addKeyword.
 */
package com.ibm.quantumsafe.sca.lang.python;

import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.enumeration.CaseSensitivity;
import com.turandot.framework.enumeration.WhitespaceProcessing;
import com.turandot.framework.semantic.processor.SemanticProcessor;

import java.io.InputStream;
import java.io.PrintWriter;

public class PythonSemanticProcessor extends SemanticProcessor implements CoreConstants
{

    public PythonSemanticProcessor(InputStream inputStream, PrintWriter out, String prefix) throws Exception
    {
        // Default whitespace handling and case-sensitive matching are fixed here, so a caller
        // cannot choose other settings.
        super(inputStream, WhitespaceProcessing.DEFAULT, CaseSensitivity.SENSITIVE, "js",out,prefix);
    }

    /**
     * Each token is registered as a regular expression, a token name and, in most cases, a numeric
     * argument. Some names are shared by several patterns: ne has three, and div, number,
     * identifier and upon-console have two each. Later stages therefore see one name for different
     * spellings, such as "upon console" and "upon SYSLST".
     */
    protected void defineTokens() throws Exception
    {
        // Python comments start with "#" and are blanked by the preprocessor; "//" is floor division.
        addMatchPattern("//", "div", 8192);
        addMatchPattern("/\\*", "block-comment-start");
        addMatchPattern("\\*/", "block-comment-end");

        // Basic characters
        addMatchPattern("[ ]+", "blank-character" ,8192);

        // Operators

        addMatchPattern("\\&", "ampersand", 8192);
        // Single and doubled forms of an operator are registered as separate tokens, such as "&"
        // and "&&", ":" and "::", "|" and "||", and "+" and "++".
        addMatchPattern("\\&\\&", "and", 8192);
        addMatchPattern("\\*\\*", "exponentiation", 8192);
        addMatchPattern("@", "at-sign", 8192);
        addMatchPattern("!", "not", 8192);
        addMatchPattern("\\^", "caret", 8192);
        addMatchPattern("\\:", "colon", 8192);
        addMatchPattern("\\:\\:", "class-member", 8192);
        addMatchPattern("\\;", "semicolon", 8192);
        addMatchPattern("\\,", "comma", 8192); // ,
        addMatchPattern("/", "div", 8192); // "/"
        addMatchPattern("\\$", "dollar", 8192); // "$"
        addMatchPattern("\"", "dquote", 8192); // "
        addMatchPattern("\\.", "dot", 8192); // "\."
        addMatchPattern("\\.\\.\\.", "ellipsis", 8192); // "..."
        addMatchPattern("=", "eq", 8192); // =
        addMatchPattern("==", "eq-compare", 8192); // "=="
        addMatchPattern("===", "eq-identical", 8192); // "==="
        addMatchPattern(">", "gt", 8192); // ">"
        addMatchPattern("#", "hash", 8192); // #
        addMatchPattern("=>", "arrow-function", 8192); // "=>"
        addMatchPattern("<", "lt", 8192); // LT
        addMatchPattern("-", "minus", 8192); // \-

        addMatchPattern("\\*", "mult", 8192);
        addMatchPattern("--", "decrement", 8192);
        addMatchPattern("!=", "ne", 8192);
        addMatchPattern("!==", "ne-identical", 8192);
        addMatchPattern("%", "pct", 8192);

        addMatchPattern("\\|", "pipe", 8192);
        addMatchPattern("\\|\\|", "or", 8192);

        addMatchPattern("\\+=", "plus-equals", 8192);
        addMatchPattern("\\+", "plus", 8192);
        addMatchPattern("\\+\\+", "plus-plus", 8192);

        addMatchPattern("\\<\\<", "left-shift", 8192);
        addMatchPattern("\\>\\>", "right-shift", 8192);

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

        // A newline becomes eol and a carriage return becomes lf, one token per character, while a
        // run of tabs becomes a single tab token.
        addMatchPattern("\\n", "eol", 8192);
        addMatchPattern("\\r", "lf", 8192);
        addMatchPattern("\\t+", "tab", 8192);
        addMatchPattern("\\-\\>", "pointer-reference", 8192); // -> pattern


        // Each phrase joins its two words with "[\\s]+", so any run of spaces, tabs or line breaks
        // between them still gives one combined token; for example, "exit", a newline and
        // "PROGRAM" give exit-program.
        addMatchPattern(regExAllCase("advancing")+"[\\s]+"+regExAllCase("page"), "advancing-page", 8);
        addMatchPattern(regExAllCase("label")+"[\\s]+"+regExAllCase("record"), "label-record", 8192);
        addMatchPattern(regExAllCase("data")+"[\\s]+"+regExAllCase("record"), "data-record", 8192);
        addMatchPattern(regExAllCase("set")+"[\\s]+"+regExAllCase("FILE"), "set-file", 4);
        addMatchPattern(regExAllCase("write")+"[\\s]+"+regExAllCase("FILE"), "write-file", 4);
        addMatchPattern(regExAllCase("exit")+"[\\s]+"+regExAllCase("PROGRAM"), "exit-program", 4);
        addMatchPattern(regExAllCase("REPLY")+"[\\s]+"+regExAllCase("CODE"), "reply-code", 8);
        addMatchPattern(regExAllCase("when")+"[\\s]+"+regExAllCase("OTHER"), "when-other", 4);
        addMatchPattern(regExAllCase("from")+"[\\s]+"+regExAllCase("console"),"from-console",8192);
        addMatchPattern(regExAllCase("upon")+"[\\s]+"+regExAllCase("console"),"upon-console",8192);
        addMatchPattern(regExAllCase("upon")+"[\\s]+"+regExAllCase("SYSLST"),"upon-console",8192);


        // LOOPS
        addMatchPattern(regExAllCase("for")+"[\\s]+"+regExAllCase("ALL"),"for-all",8192);

        // CLAUSES
        addMatchPattern("\\!=", "ne", 8);

        // These symbol pairs take the numeric argument 8, like the "!=" entry above it, and "<>"
        // shares the name ne with "!=".
        addMatchPattern( regExAllCase("<>"), "ne", 8); // !=
        addMatchPattern( regExAllCase(">="), "ge", 8); // GE
        addMatchPattern( regExAllCase("<="), "le", 8); // LE

        // LANGUAGE
        addMatchPattern(regExAllCase("extern")+"[\\s]*\"" + regExAllCase("C")+"\"", "extern-c",4);


        // Constants and IDs

        addMatchPattern("[+-]?[\\d]+", "number");
        // Matches any run of digits and dots with an optional sign, such as "3.14" or "-2", so a
        // dotted number is a single token.
        addMatchPattern("[+-]?[\\d\\.]+", "number");
        // A match needs at least two characters, because the first and last character classes each
        // use one, and it may contain dots and hyphens. For example, "os.path" is one identifier.
        // The next pattern handles single letters such as "x".
        addMatchPattern("[\\$A-Za-z_0-9]+[\\.\\$\\-A-Za-z_0-9]*[_~\\$A-Za-z0-9]", "identifier");
        addMatchPattern("[a-zA-Z]", "identifier");

        // QUOTED STRINGS

        addMatchPattern("\"[^\"\r\n]*\"", "double-quoted-string");
        // Both quoted-string patterns end at the next quote of the same kind and exclude line
        // breaks, so a literal never spans two lines.
        addMatchPattern("'[^'\r\n]*'", "single-quoted-string");
    }


    /**
     * "from" and "import" are the only keywords given a numeric argument, 4; every other keyword
     * uses the one-argument form.
     */
    protected void defineKeywords()
    {

        addKeyword("abstract");

        addKeyword("as");
        addKeyword("assert");
        addKeyword("async");
        addKeyword("await");
        addKeyword("break");
        addKeyword("case");
        addKeyword("catch");
        addKeyword("class");
        addKeyword("const");
        addKeyword("continue");
        addKeyword("covariant");
        addKeyword("default");
        addKeyword("deferred");
        addKeyword("do");
        addKeyword("dynamic");
        addKeyword("else");
        addKeyword("enum");
        addKeyword("export");
        addKeyword("extends");
        addKeyword("extension");
        addKeyword("external");
        addKeyword("factory");
        addKeyword("false");
        addKeyword("final");
        addKeyword("finally");
        addKeyword("for");
        addKeyword("from",4);

        addKeyword("function");
        addKeyword("get");
        addKeyword("hide");
        addKeyword("if");
        addKeyword("implements");
        addKeyword("import",4);
        addKeyword("in");
        addKeyword("interface");
        addKeyword("is");
        addKeyword("library");
        addKeyword("mixin");
        addKeyword("new");
        addKeyword("null");
        addKeyword("on");
        addKeyword("operator");
        addKeyword("part");
        addKeyword("rethrow");
        addKeyword("return");
        addKeyword("set");
        addKeyword("show");
        addKeyword("static");
        addKeyword("super");
        addKeyword("switch");
        addKeyword("sync");
        addKeyword("then");
        addKeyword("this");
        addKeyword("throw");
        addKeyword("true");
        addKeyword("try");
        addKeyword("typedef");
        addKeyword("var");
        addKeyword("void");
        addKeyword("while");
        addKeyword("with");
        addKeyword("yield");
    }


}
