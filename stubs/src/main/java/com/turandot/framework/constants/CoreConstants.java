/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.constants;

/**
 * Step names and parameter names shared by drivers and tasks. Each value is the constant name in
 * lower case with '_' turned into '-', except where noted.
 */
public interface CoreConstants {
	public static final String GENERAL_UTILITIES = "general-utilities";
	public static final String DATA_MINE_DART_HTML_DOCUMENTATION = "data-mine-dart-html-documentation";
	public static final String DATA_MINE_PYTHON_HTML_DOCUMENTATION = "data-mine-python-html-documentation";
	public static final String DATA_MINE_JAVA_HTML_DOCUMENTATION = "data-mine-java-html-documentation";
	public static final String COMPLETE_CLASS_CATALOG = "complete-class-catalog";
	public static final String DELETE_PROJECT_ROOT = "delete-project-root";
	public static final String CRYPTO_NAME_MATCHING_ONLY = "crypto-name-matching-only";
	public static final String BUILD_DATA_FOR_CRYPTO_ANALYSIS = "build-data-for-crypto-analysis";
	public static final String REGRESSION_TEST_CRYPTO_ANALYSIS = "regression-test-crypto-analysis";
	public static final String BUILD_DART_CLASS_CATALOG = "build-dart-class-catalog";

	public static final String PARAMETER_RUN_SINGLE_STEP = "parameter-run-single-step";
	public static final String PARAMETER_ABSOLUTE_PATH = "parameter-absolute-path";
	public static final String PARAMETER_ROOT_URI = "parameter-root-uri";
	public static final String PARAMETER_DETAIL_RESULTS = "parameter-detail-results";
	public static final String PARAMETER_PROCESSING_MODE = "parameter-processing-mode";
	public static final String PARAMETER_LANGUAGE_PROCESSING_LIST = "parameter-language-processing-list";
	public static final String PARAMETER_USE_ABSOLUTE_SOURCE_PATHS = "parameter-use-absolute-source-paths";
	public static final String PARAMETER_PATH_FILTER = "parameter-path-filter";
	public static final String PARAMETER_SOURCE_FILTER = "parameter-source-filter";
	public static final String PARAMETER_CLASS_CATALOGS_DIRECTORY = "parameter-class-catalogs-directory";
	public static final String PARAMETER_TRANSACTION_ID = "parameter-transaction-id";
	public static final String SOURCE_KNOWLEDGE_BASE_DB = "source-knowledge-base-db";
	public static final String RUN_LOG_FILE = "run-log-file";
	public static final String ERROR_LOG_FILE = "error-log-file";

	/** Key under which tasks ask for the writer a caller registered on its ConfigContainer. */
	public static final String PARAMETER_EXTERNAL_TARGET = "target-external";
	/** The canonical input folder. */
	public static final String ROOT = "root";
	/** The output folder; a relative one lies under ROOT. */
	public static final String PROJECT_ROOT = "project-root";
}
