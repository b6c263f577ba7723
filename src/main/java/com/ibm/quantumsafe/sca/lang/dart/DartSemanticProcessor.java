/*
 * Supplies the Dart lexing grammar to the framework's SemanticProcessor. The constructor passes
 * the input stream, output writer and prefix to the superclass, together with default whitespace
 * handling and case-sensitive matching. The token override registers regular-expression patterns
 * through addMatchPattern, each with a tag name and mostly a numeric third argument. The keyword
 * override registers reserved words through addKeyword. The class keeps no state of its own.
 */
package com.ibm.quantumsafe.sca.lang.dart;

import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.enumeration.CaseSensitivity;
import com.turandot.framework.enumeration.WhitespaceProcessing;
import com.turandot.framework.semantic.processor.SemanticProcessor;

import java.io.InputStream;
import java.io.PrintWriter;

public class DartSemanticProcessor extends SemanticProcessor implements CoreConstants {



	/**
	 * Get the Lexer and Parser started for this grammar.
	 */
	public DartSemanticProcessor( final InputStream inputStream, final PrintWriter out, final String prefix ) throws Exception {

		// The stream, writer and prefix pass through unchanged, and "js" is handed over as is. Any
		// exception thrown by the superclass propagates out of the constructor.
		super( inputStream,  WhitespaceProcessing.DEFAULT, CaseSensitivity.SENSITIVE, "js", out, prefix );
	}


	/**
	 * Define all tokens for this grammar.
	 */
	@Override
	protected void defineTokens() throws Exception{
		
		addMatchPattern( "//.*",            "comment"                         );
		addMatchPattern( "/\\*",            "block-comment-start"             );
		addMatchPattern( "\\*/",            "block-comment-end"               );
		addMatchPattern( "[ ]+",            "blank-character"    , 8192 );	
		// & and && are separate patterns, as are =, ==, === and =>, and | and ||. A change to a
		// shorter pattern can therefore affect how the longer operator text is split.
		addMatchPattern( "\\&",             "ampersand"          , 8192 );
		addMatchPattern( "\\&\\&",          "and"                , 8192 );
		addMatchPattern( "\\*\\*",          "exponentiation"     , 8192 );
		addMatchPattern( "@",               "at-sign"            , 8192 );
		addMatchPattern( "!",               "not"                , 8192 );
		addMatchPattern( "\\^",             "caret"              , 8192 );
		addMatchPattern( "\\:",             "colon"              , 8192 );
		addMatchPattern( "\\:\\:",          "class-member"       , 8192 );
		addMatchPattern( "\\;",             "semicolon"          , 8192 );
		addMatchPattern( "\\,",             "comma"              , 8192 );
		addMatchPattern( "/",               "div"                , 8192 );
		addMatchPattern( "\\$",             "dollar"             , 8192 );
		addMatchPattern( "\"",              "dquote"             , 8192 );
		addMatchPattern( "\\.",             "dot"                , 8192 );
		addMatchPattern( "\\.\\.\\.",       "ellipsis"           , 8192 );
		addMatchPattern( "=",               "eq"                 , 8192 );
		addMatchPattern( "==",              "eq-compare"         , 8192 );
		addMatchPattern( "===",             "eq-identical"       , 8192 );
		addMatchPattern( ">",               "gt"                 , 8192 );
		addMatchPattern( "#",               "hash"               , 8192 );
		// => is tagged arrow-function, the element name that processFunctions in ASTDart scans
		// for.
		addMatchPattern( "=>",              "arrow-function"     , 8192 );
		addMatchPattern( "<",               "lt"                 , 8192 );
		addMatchPattern( "-",               "minus"              , 8192 );
		addMatchPattern( "\\*",             "mult"               , 8192 );
		addMatchPattern( "--",              "decrement"          , 8192 );
		addMatchPattern( "!=",              "ne"                 , 8192 );
		addMatchPattern( "!==",             "ne-identical"       , 8192 );
		addMatchPattern( "%",               "pct"                , 8192 );
		addMatchPattern( "\\|",             "pipe"               , 8192 );
		addMatchPattern( "\\|\\|",          "or"                 , 8192 );
		// plus-equals and eq are the tags that processAssigns in ASTDart treats as assignment
		// operators.
		addMatchPattern( "\\+=",            "plus-equals"        , 8192 );
		addMatchPattern( "\\+",             "plus"               , 8192 );
		addMatchPattern( "\\+\\+",          "plus-plus"          , 8192 );
		addMatchPattern( "\\<\\<",          "left-shift"         , 8192 );
		addMatchPattern( "\\>\\>",          "right-shift"        , 8192 );
		addMatchPattern( "'",               "squote"             , 8192 );
		addMatchPattern( "\\?",             "question"           , 8192 );
		addMatchPattern( "\\~",             "tilde"              , 8192 );
		addMatchPattern( "\\_",             "underscore"         , 8192 );
		// The bracket tags body, end-body, left-bracket and left-parens are what ASTDart turns
		// into then, property-list, array-list and parameter groups, so renaming them breaks those
		// passes.
		addMatchPattern( "\\{",             "body"               , 8192 );
		addMatchPattern( "\\}",             "end-body"           , 8192 );
		addMatchPattern( "\\[",             "left-bracket"       , 8192 );
		addMatchPattern( "\\]",             "right-bracket"      , 8192 );
		addMatchPattern( "\\(",             "left-parens"        , 8192 );
		addMatchPattern( "\\)",             "right-parens"       , 8192 );
		addMatchPattern( "\\n",             "eol"                , 8192 );
		addMatchPattern( "\\r",             "lf"                 , 8192 );
		addMatchPattern( "\\t+",            "tab"                , 8192 );
		addMatchPattern( "\\-\\>",          "pointer-reference"  , 8192 );
		// Each phrase joins two regExAllCase pieces with [\s]+, so the words may be separated by
		// any run of whitespace, including line breaks. Both upon console and upon SYSLST yield
		// upon-console.
		addMatchPattern( regExAllCase("advancing")        + "[\\s]+" + regExAllCase("page"),     "advancing-page", 8 );
		addMatchPattern( regExAllCase("label")            + "[\\s]+" + regExAllCase("record"),   "label-record"   , 8192       );
		addMatchPattern( regExAllCase("data")             + "[\\s]+" + regExAllCase("record"),   "data-record"    , 8192       );
		addMatchPattern( regExAllCase("set")              + "[\\s]+" + regExAllCase("FILE"),     "set-file"       , 4          );
		addMatchPattern( regExAllCase("write")            + "[\\s]+" + regExAllCase("FILE"),     "write-file"     , 4          );
		addMatchPattern( regExAllCase("exit")             + "[\\s]+" + regExAllCase("PROGRAM"),  "exit-program"   , 4          );
		addMatchPattern( regExAllCase("REPLY")            + "[\\s]+" + regExAllCase("CODE"),     "reply-code"     , 8          );
		addMatchPattern( regExAllCase("when")             + "[\\s]+" + regExAllCase("OTHER"),    "when-other"     , 4          );
		addMatchPattern( regExAllCase("from")             + "[\\s]+" + regExAllCase("console"),  "from-console"   , 8192       );
		addMatchPattern( regExAllCase("upon")             + "[\\s]+" + regExAllCase("console"),  "upon-console"   , 8192       );
		addMatchPattern( regExAllCase("upon")             + "[\\s]+" + regExAllCase("SYSLST"),   "upon-console"   , 8192       );
		addMatchPattern( regExAllCase("for")              + "[\\s]+" + regExAllCase("ALL"),      "for-all"		    , 8192       );
		// != and <> both map to ne, as does the earlier != pattern, so later stages see one tag
		// for either spelling.
		addMatchPattern( "\\!=",                                                                "ne"              , 8          );
		addMatchPattern( regExAllCase("<>"),                                               		"ne"              , 8          );
		addMatchPattern( regExAllCase(">="),                                                 	"ge"              , 8          );
		addMatchPattern( regExAllCase("<="),                                                 	"le"              , 8          );
		// extern, then optional whitespace, then a quoted C, as in extern "C", forms a single
		// extern-c token.
		addMatchPattern( regExAllCase("extern") 		  + "[\\s]*\"" + regExAllCase("C")+"\"","extern-c"	      , 4 );
		
		
		
		// The first pattern takes signed integers such as -7. The second also allows dots, as in
		// 3.14 or 1.2.3. Neither pattern passes a third argument.
		addMatchPattern( "[+-]?[\\d]+", 				"number"    		                              );
		addMatchPattern( "[+-]?[\\d\\.]+",						"number"                                          );
		// After @, at least two characters are required: one from the leading class and one from
		// the closing class. So @override is an annotation, while @x is not matched here.
		addMatchPattern( "[@][\\$A-Za-z_0-9]+[\\.\\$\\-A-Za-z_0-9]*[_~\\$A-Za-z0-9]",   "annotation"	 	  );
		// Identifiers may contain dots, $ and hyphens, so foo.bar forms one token. They also need
		// at least two characters; single letters are covered by the next pattern.
		addMatchPattern( "[\\$A-Za-z_0-9]+[\\.\\$\\-A-Za-z_0-9]*[_~\\$A-Za-z0-9]",      "identifier"		  );
		addMatchPattern( "[a-zA-Z]",		                                             "identifier"		  );
		// A string ends at the first matching quote and cannot contain CR or LF, so it never spans
		// lines.
		addMatchPattern( "\"[^\"\r\n]*\"",                                               "double-quoted-string"); // string
		addMatchPattern( "'[^'\r\n]*'",                                                  "single-quoted-string"); // string
			
	}


	/**
	 * Construct the keywords for this grammar.
	 */
	@Override
	protected void defineKeywords() {
		
		// Each word is added in lower case under the case-sensitive setting. ASYNC and AWAIT come
		// from DartConstants. var, const, if, while, for and function are also element names that
		// ASTDart scans for.
		addKeyword( "abstract" );
		 addKeyword( "as" );
		 addKeyword( "assert" );
		 addKeyword( DartConstants.ASYNC );
		 addKeyword( DartConstants.AWAIT );
		 addKeyword( "break" );
		 addKeyword( "case" );
		 addKeyword( "catch" );
		 addKeyword( "class" );
		 addKeyword( "const" );
		 addKeyword( "continue" );
		 addKeyword( "covariant" );
		 addKeyword( "default" );
		 addKeyword( "deferred" );
		 addKeyword( "do" );
		 addKeyword( "dynamic" );
		 addKeyword( "else" );
		 addKeyword( "enum" );
		 addKeyword( "export" );
		 addKeyword( "extends" );
		 addKeyword( "extension" );
		 addKeyword( "external" );
		 addKeyword( "factory" );
		 addKeyword( "future" );
		 addKeyword( "false" );
		 addKeyword( "final" );
		 addKeyword( "finally" );
		 addKeyword( "for" );
		 addKeyword( "function" );
		 addKeyword( "get" );
		 addKeyword( "hide" );
		 addKeyword( "if" );
		 addKeyword( "implements" );
		 addKeyword( "import" );
		 addKeyword( "in" );
		 addKeyword( "interface" );
		 addKeyword( "is" );
		 addKeyword( "library" );
		 addKeyword( "mixin" );
		 addKeyword( "new" );
		 addKeyword( "null" );
		 addKeyword( "on" );
		 addKeyword( "operator" );
		 addKeyword( "part" );
		 addKeyword( "rethrow" );
		 addKeyword( "return" );
		 addKeyword( "set" );
		 addKeyword( "show" );
		 addKeyword( "static" );
		 addKeyword( "super" );
		 addKeyword( "switch" );
		 addKeyword( "sync" );
		 addKeyword( "then" );
		 addKeyword( "this" );
		 addKeyword( "throw" );
		 addKeyword( "true" );
		 addKeyword( "try" );
		 addKeyword( "typedef" );
		 addKeyword( "var" );
		 addKeyword( "void" );
		 addKeyword( "while" );
		 addKeyword( "with" );
		 addKeyword( "yield" );	
		
	}

}
