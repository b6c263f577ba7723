/*
 * Holds the short and long option names and the configuration property keys that the command-line
 * front end uses. It extends CoreConstants, which supplies the other keys and step names CryptoCli
 * reads, such as PROJECT_ROOT and DELETE_PROJECT_ROOT. Each short name pairs with a long name
 * through CryptoCli.buildCli.
 */
package com.ibm.quantumsafe.lang.driver;

import com.turandot.framework.constants.CoreConstants;

public interface CryptoConstants extends CoreConstants {

	/**
	 * Short option names are matched by cmd.hasOption and passed to Option.builder.
	 */
	public static final String CLEAN = "clean";
	public static final String _NMO_ = "nmo";
	public static final String _DA_ = "da";
	public static final String _H_ = "h";
	public static final String _I_ = "i";
	public static final String _JCC_ = "jcc";
	public static final String _L_ = "l";
	public static final String _O_ = "o";
	public static final String _PF_ = "pf";
	public static final String _RT_ = "rt";
	public static final String _SF_ = "sf";
	public static final String _SSP_ = "ssp";
	public static final String _TAB_ = "tab";
	public static final String _TAB_SIZE = "tab_size";
	public static final String _EM_ = "em";

	public static final String _PCC = "pcc";
	public static final String _DCC = "dcc";

	public static final String _BUILDCC_ = "buildcc";

	public static final String _CCDIR_ = "ccdir";
	
	/**
	 * The three mine_*_html short names pair with the matching *_documentation long names, whose
	 * registered default is the root URI list.
	 */
	public static final String _MINE_DART_HTML_ = "mine_dart_html";
	public static final String _MINE_PYTHON_HTML_ = "mine_python_html";
	public static final String _MINE_JAVA_HTML_ = "mine_java_html";
	public static final String _COMPLETECC_ = "completecc";
	public static final String _MINE_JAVA_HTML_DOCUMENTATION_ = "mine_java_html_documentation";
	public static final String _MINE_DART_HTML_DOCUMENTATION_ = "mine_dart_html_documentation";
	public static final String _MINE_PYTHON_HTML_DOCUMENTATION_ = "mine_python_html_documentation";
	public static final String _COMPLETE_CLASS_CATALOG = "complete_class_catalog";
	
	/**
	 * Long names key CryptoCli's sorted option map and serve as the argument name in the help text
	 * and as labels in the printed summary.
	 */
	public static final String _CLASS_CATALOGS_DIRECTORY = "class-catalogs_directory";

	public static final String _BUILD_CLASS_CATALOG = "build_class_catalog";

	public static final String _PYTHON_CLASS_CATALOG = "python_class_catalog";
	public static final String _DART_CLASS_CATALOG = "dart_class_catalog";

	public static final String _EXACT_MATCH = "exact_match";

	public static final String _CLEAR_RESULTS = "clear_results";

	public static final String _NAME_MATCHING_ONLY_ = "name_matching_only";

	public static final String _DATA_ANALYTICS = "data_analytics";

	public static final String _INPUT_FOLDER = "input_folder";

	public static final String _JAVA_CLASS_CATALOG = "java_class_catalog";

	public static final String _LANGUAGE_LIST = "language_list";
	public static final String _LANGUAGE_LIST_VALUES = ".jar,.dart,.java,.py,.c";

	public static final String _OUTPUT_FOLDER = "output_folder";

	public static final String _PATH_FILTER = "path_filter";

	public static final String _REGRESSION_TEST = "regression_test";

	/**
	 * Default for output_folder; the printed summary shows it joined under the input folder.
	 */
	public static final String _RESULTS_DIRECTORY = "qs_scan_result";

	public static final String _SINGLE_STEPS = "single_steps";

	public static final String _SOURCE_FILTER = "source_filter";


	public static final String CONFIG = "config";

	/**
	 * Properties naming the class catalogs given with -jcc, -dcc and -pcc.
	 */
	public static final String SOURCE_JAVA_CLASS_CATALOG_JSON = "source-java-class-catalog-json";
	public static final String SOURCE_DART_CLASS_CATALOG_JSON = "source-dart-class-catalog-json";
	public static final String SOURCE_PYTHON_CLASS_CATALOG_JSON = "source-python-class-catalog-json";
	/**
	 * Long name of -h; the summary loop skips it.
	 */
	public static final String HELP = "help";

}
