/*
 * Names every step a run can select and maps a step name back to its constant. getName and getEnum
 * are inverses for every listed name, and any other name resolves to DEFAULT.
 */
package com.ibm.quantumsafe.lang.driver;

/**
 * The steps a run can select, by their names in the step list.
 */
public enum DriverSingelStepEnum {
	/**
	 * getEnum compares only the string passed to each constant, never the Java constant name.
	 * Renaming a constant keeps selection working, but changing a string breaks any step list that
	 * used the old one.
	 */
	MULTI_LANGUAGE_SELECTION("multi-language-selection"),
	GENERAL_UTILITIES("general-utilities"),
	DATA_MINE_DART_HTML_DOCUMENTATION("data-mine-dart-html-documentation"),
	DATA_MINE_PYTHON_HTML_DOCUMENTATION("data-mine-python-html-documentation"),
	DATA_MINE_JAVA_HTML_DOCUMENTATION("data-mine-java-html-documentation"),
	COMPLETE_CLASS_CATALOG("complete-class-catalog"),
	BUILD_JAVA_CLASS_CATALOG("build-java-class-catalog"),
	BUILD_DART_CLASS_CATALOG("build-dart-class-catalog"),
	BUILD_PYTHON_CLASS_CATALOG("build-python-class-catalog"),
	DELETE_PROJECT_ROOT("delete-project-root"),
	PROCESS_MODEL("process-model"),
	ANALYZE_MODEL("analyze-model"),
	MERGE_DEPENDENCIES("merge-dependencies"),
	COMPLETE_DEPENDENCIES("complete-dependencies"),
	ISOLATE_DEPENDENCIES("isolate-dependencies"),
	PROPAGATE_CONSTANTS("propagate-constants"),
	ISOLATE_GRAPH_MODEL("isolate-graph-model"),
	BUILD_RCG_FROM_RDF("build-rcg-from-rdf"),
	NORMALIZE_JAVA_CLASS_CATALOG("normalize-java-class-catalog"),
	ANALYZE_QS_UI_MESSAGE("analyze-qs-ui-message"),
	BUILD_DATA_FOR_CRYPTO_ANALYSIS("build-data-for-crypto-analysis"),
	REGRESSION_TEST_CRYPTO_ANALYSIS("regression-test-crypto-analysis"),
	CBOM("cbom"),
	SUMMARY_REPORT("summary-report"),
	DART("dart"),
	DART_PREPROCESS("dart-preprocess"),
	DART_TOKENIZE("dart-tokenize"),
	DART_STRUCTURE("dart-structure"),
	DART_BUILD_GRAPH_MODEL("dart-build-graph-model"),
	JAR_GENERATE_FILE_LIST("jar-generate-file-list"),
	JAR_BUILD_CLASS_CATALOG_FROM_LIBRARIES("jar-build-class-catalog-from-libraries"),
	JAR_EXTRACT_CLASSES("jar-extract-classes"),
	JAVA_PARSER("java-parser"),
	JAVA_BUILD_GRAPH_MODEL("java-build-graph-model"),
	JAVA_BUILD_CLASS_CATALOG("java-build-class-catalog"),
	JAVA_BUILD_LOCAL_CLASS_CATALOG("java-build-local-class-catalog"),
	JAVA_STRUCTURE("java-structure"),
	JAVA_ANALYZE_CLASS_CATALOG("java-analyze-class-catalog"),
	CRYPTO_NAME_MATCHING_ONLY("crypto-name-matching-only"),
	DEFAULT("default");

	/**
	 * Set once by the constructor. The labels are all distinct, so a name matches at most one
	 * step.
	 */
	private final String name;

	DriverSingelStepEnum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The step with this name; DEFAULT, which runs nothing, for a name no step has.
	 */
	public DriverSingelStepEnum getEnum(String name) {
		// An exact, case-sensitive scan in declaration order: "cbom" gives CBOM, but "CBOM" or "
		// cbom" gives DEFAULT. A null name also gives DEFAULT, since equals(null) is false.
		// Because getEnum is an instance method, callers reach it through some constant, as in
		// DEFAULT.getEnum("cbom").
		for (DriverSingelStepEnum step : values()) {
			if (step.name.equals(name)) {
				return step;
			}
		}
		return DEFAULT;
	}
}
