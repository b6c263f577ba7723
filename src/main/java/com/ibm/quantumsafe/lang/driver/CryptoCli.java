/*
 * Command-line front end that registers each option with Apache Commons CLI, parses the arguments,
 * prints a summary of the effective settings, and turns them into properties on a ConfigContainer
 * before running DriverImpl. buildCli must run for each option before parsing. The
 * CryptoCliParameters records it stores in mapOptions later supply the fallback defaults through
 * getArgValue. The chosen mode sets a comma-separated list of step names stored under
 * PARAMETER_RUN_SINGLE_STEP. Paths, filters, catalogs and three in-memory output targets are set
 * the same way whatever the mode.
 */
package com.ibm.quantumsafe.lang.driver;

import com.turandot.framework.standalone.ConfigContainer;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang3.StringUtils;

public class CryptoCli implements CryptoConstants {

	private static final String _UTILITIES_ = "utilities";

	/**
	 * Option records keyed by long name in a TreeMap, so the settings summary prints in
	 * alphabetical order of long names; registering a long name twice replaces its entry.
	 */
	private SortedMap<String, CryptoCliParameters> mapOptions = new TreeMap<String, CryptoCliParameters>();

	/**
	 * Entry point; all the work, including exiting with status 1 on failure, happens in process.
	 */
	public static final void main(String argv[]) {
		CryptoCli cli = new CryptoCli();
		cli.process(argv);
	}

	private void process(String[] args) {
		Options options = new Options();

		// Every option registered here is optional, since required is always false. The last flag
		// says whether it takes a value, so flags such as em, clean and da carry no value and are
		// only tested with hasOption.
		buildCli(options, _EM_, _EXACT_MATCH, "", false, false);

		buildCli(options, CLEAN, _CLEAR_RESULTS, "", false, false);
		buildCli(options, _NMO_, _NAME_MATCHING_ONLY_, "", false, false);
		buildCli(options, _DA_, _DATA_ANALYTICS, "", false, false);

		buildCli(options, _H_, HELP, "", false, false);
		buildCli(options, _I_, _INPUT_FOLDER, "../quantum-safe-sca/src/test/resources", false, true);

		buildCli(options, _CCDIR_, _CLASS_CATALOGS_DIRECTORY, "../quantum-safe-sca/class-catalog", false, true);
		buildCli(options, _JCC_, _JAVA_CLASS_CATALOG,
				"../quantum-safe-sca/class-catalog/java-class-catalog.json", false, true);
		buildCli(options, _DCC, _DART_CLASS_CATALOG,
				"../quantum-safe-sca/class-catalog/dart-class-catalog.json", false, true);
		buildCli(options, _PCC, _PYTHON_CLASS_CATALOG,
				"../quantum-safe-sca/class-catalog/python-class-catalog.json", false, true);

		buildCli(options, _L_, _LANGUAGE_LIST, ".jar,.dart,.java,.py,.c", false, true);
		buildCli(options, _O_, _OUTPUT_FOLDER, _RESULTS_DIRECTORY, false, true);
		buildCli(options, _PF_, _PATH_FILTER, "", false, true);
		buildCli(options, _RT_, _REGRESSION_TEST, "", false, false);
		buildCli(options, _SF_, _SOURCE_FILTER, "", false, true);
		buildCli(options, _SSP_, _SINGLE_STEPS, "multi-language-selection", false, true);
		buildCli(options, _TAB_, _TAB_SIZE, "4", false, true);

		buildCli(options, _BUILDCC_, _BUILD_CLASS_CATALOG, "", false, false);
		buildCli(options, _COMPLETECC_, _COMPLETE_CLASS_CATALOG, "", false, false);

		buildCli(options, _MINE_DART_HTML_, _MINE_DART_HTML_DOCUMENTATION_,
				"https://pub.dev/documentation/cryptography/latest/cryptography.dart/cryptography.dart-library.html"
				, false, true
				);
		buildCli(options, _MINE_PYTHON_HTML_, _MINE_PYTHON_HTML_DOCUMENTATION_,
				"https://www.pycrypto.org/api/current/,https://www.pycryptodome.org/src/api,https://cryptography.io/en/latest/"
				, false, true);

		buildCli(options, _MINE_JAVA_HTML_, _MINE_JAVA_HTML_DOCUMENTATION_,
				"https://javadoc.io/doc/org.bouncycastle/bcprov-jdk15on/latest/index.html",
				false, true);

		// Uses the same string as short and long name; its value becomes the absolute path for the
		// general-utilities step.
		buildCli(options, _UTILITIES_, _UTILITIES_, "", false, true);

		CommandLineParser parser = new DefaultParser();
		try {
			CommandLine cmd = parser.parse(options, args);

			// Help prints the usage text and skips all processing; no exit call follows, so the
			// program ends normally.
			if (cmd.hasOption(_H_)) {
				showHelp(options);
			} else {
				String inputFilePath = getInputFilePath(cmd, mapOptions);
				String outputFilePath = getOutputFilePath(cmd, mapOptions, inputFilePath);
				System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
				// Prints one padded line per registered option; rightPad only pads, so long names
				// over 20 characters, such as mine_python_html_documentation, stay whole.
				for (String key : mapOptions.keySet()) {
					CryptoCliParameters ccp = mapOptions.get(key);
					if (!key.equals(HELP)) {
						if (key.equals(_INPUT_FOLDER)) {
							System.out.println(StringUtils.rightPad(key, 20) + " : "
									+ new File(inputFilePath).getCanonicalPath());
						} else if (key.equals(_OUTPUT_FOLDER)) {
							System.out.println(StringUtils.rightPad(key, 20) + " : "
									+ new File(outputFilePath).getCanonicalPath());
						} else {
							String opt = ccp.getOpt();
							String optionValue;
							// data_analytics takes no value, so it is reported as true or false
							// from hasOption; other value-less flags reach getOptionValue, which
							// yields null, and then print their default.
							if (key.equals(_DATA_ANALYTICS)) {
								if (cmd.hasOption(_DA_)) {
									optionValue = "true";
								} else
									optionValue = "false";
							} else {
								optionValue = cmd.getOptionValue(opt);
							}
							if (optionValue != null) {
								System.out.println(StringUtils.rightPad(key, 20) + " : " + optionValue);
							} else {
								System.out.println(StringUtils.rightPad(key, 20) + " : " + ccp.getDefaultValue());
							}
						}

					}
				}
				System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

				// The language list defaults to .jar,.dart,.java,.py,.c and is passed on unchanged
				// as a comma-separated string.
				String languageList = getArgValue(cmd, mapOptions.get(_LANGUAGE_LIST));

				ConfigContainer cc = new ConfigContainer(null);

				StringBuffer singleStepList = new StringBuffer();
				// Only the first matching mode applies, in this order: utilities, Dart, Python and
				// Java documentation mining, complete class catalog; otherwise the scan pipeline
				// is assembled. Each mining option's value, or its registered default list,
				// becomes PARAMETER_ROOT_URI.
				if (cmd.hasOption(_UTILITIES_)) {
					singleStepList.append(GENERAL_UTILITIES);
					cc.setProperty(PARAMETER_ABSOLUTE_PATH, getArgValue(cmd, mapOptions.get(_UTILITIES_)));
				} else if (cmd.hasOption(_MINE_DART_HTML_)) {
					singleStepList.append(DATA_MINE_DART_HTML_DOCUMENTATION);
					cc.setProperty(PARAMETER_ROOT_URI, getArgValue(cmd, mapOptions.get(_MINE_DART_HTML_DOCUMENTATION_)));
				} else if (cmd.hasOption(_MINE_PYTHON_HTML_)) {
					singleStepList.append(DATA_MINE_PYTHON_HTML_DOCUMENTATION);
					cc.setProperty(PARAMETER_ROOT_URI, getArgValue(cmd, mapOptions.get(_MINE_PYTHON_HTML_DOCUMENTATION_)));
				} else if (cmd.hasOption(_MINE_JAVA_HTML_)) {
					singleStepList.append(DATA_MINE_JAVA_HTML_DOCUMENTATION);
					cc.setProperty(PARAMETER_ROOT_URI, getArgValue(cmd, mapOptions.get(_MINE_JAVA_HTML_DOCUMENTATION_)));
				} else if (cmd.hasOption(_COMPLETECC_)) {
					singleStepList.append(COMPLETE_CLASS_CATALOG);
				} else {

					// Steps are appended in a fixed order: clean, name matching only, the
					// single_steps value, data analytics, regression test, class-catalog build.
					// For example, -clean -rt without -ssp yields the DELETE_PROJECT_ROOT step
					// name, then multi-language-selection, then the
					// REGRESSION_TEST_CRYPTO_ANALYSIS step name, comma-separated.
					if (cmd.hasOption(CLEAN)) {
						singleStepList.append(DELETE_PROJECT_ROOT);
					}
					if (cmd.hasOption(_NMO_)) {
						addCommaIfNecessary(singleStepList);
						singleStepList.append(CRYPTO_NAME_MATCHING_ONLY);
					}
					// The single_steps value is always appended, so with its default this branch
					// never yields an empty list.
					addCommaIfNecessary(singleStepList);
					String singleStepListBase = getArgValue(cmd, mapOptions.get(_SINGLE_STEPS));
					singleStepList.append(singleStepListBase);

					if (cmd.hasOption(_DA_)) {
						addCommaIfNecessary(singleStepList);
						singleStepList.append(BUILD_DATA_FOR_CRYPTO_ANALYSIS);
					}

					if (cmd.hasOption(_RT_)) {
						addCommaIfNecessary(singleStepList);
						singleStepList.append(REGRESSION_TEST_CRYPTO_ANALYSIS);
					}

					// The exact-match property is set only on this pipeline branch; the mode
					// branches above leave it unset.
					if (cmd.hasOption(_EM_)) {
						cc.setProperty("parameter-source-filter-exact-match", "true");
					} else {
						cc.setProperty("parameter-source-filter-exact-match", "false");
					}

					if (cmd.hasOption(_BUILDCC_)) {
						addCommaIfNecessary(singleStepList);
						singleStepList.append(BUILD_DART_CLASS_CATALOG); 
						cc.setProperty(PARAMETER_RUN_SINGLE_STEP, singleStepList.toString());
					} 
				}
				// Stores the final list for whichever branch ran; a mode branch contributes
				// exactly one step name.
				cc.setProperty(PARAMETER_RUN_SINGLE_STEP, singleStepList.toString());
				// The input folder is canonicalised and becomes ROOT; getCanonicalPath may throw
				// IOException, which the generic handler reports.
				File f = new File(getArgValue(cmd, mapOptions.get(_INPUT_FOLDER)));
				System.out.println("canonical pathname >> " + f.getCanonicalPath());
				// PROJECT_ROOT and both log files use the output value as given, so the default
				// yields qs_scan_result/log/multi-language.log, not the input-prefixed path shown
				// in the summary.
				String output = getArgValue(cmd, mapOptions.get(_OUTPUT_FOLDER));
				cc.setProperty(PROJECT_ROOT, output);
				cc.setProperty(RUN_LOG_FILE, output + "/log/multi-language.log");
				cc.setProperty(ERROR_LOG_FILE, output + "/log/multi-language-err.log");
				cc.setProperty(PARAMETER_LANGUAGE_PROCESSING_LIST, languageList);
				cc.setProperty(PARAMETER_USE_ABSOLUTE_SOURCE_PATHS, "true");
				cc.setProperty(ROOT, f.getCanonicalPath());
				cc.setProperty("parameter-tab-size", getArgValue(cmd, mapOptions.get(_TAB_SIZE)));
				cc.setProperty(PARAMETER_PATH_FILTER, getArgValue(cmd, mapOptions.get(_PATH_FILTER)));
				cc.setProperty(PARAMETER_SOURCE_FILTER, getArgValue(cmd, mapOptions.get(_SOURCE_FILTER)));
				cc.setProperty(PARAMETER_DETAIL_RESULTS, "true");

				cc.setProperty(PARAMETER_CLASS_CATALOGS_DIRECTORY, getArgValue(cmd, mapOptions.get(_CLASS_CATALOGS_DIRECTORY)));
				cc.setProperty(SOURCE_JAVA_CLASS_CATALOG_JSON, getArgValue(cmd, mapOptions.get(_JAVA_CLASS_CATALOG)));
				cc.setProperty(SOURCE_DART_CLASS_CATALOG_JSON, getArgValue(cmd, mapOptions.get(_DART_CLASS_CATALOG)));
				cc.setProperty(SOURCE_PYTHON_CLASS_CATALOG_JSON, getArgValue(cmd, mapOptions.get(_PYTHON_CLASS_CATALOG)));

				// The knowledge-base path is fixed and not exposed as an option.
				cc.setProperty(SOURCE_KNOWLEDGE_BASE_DB, "kb/cd_kb.db");

				// Three PrintWriters over StringWriters serve as the external targets, so whatever
				// the driver writes to them stays in memory.
				StringWriter swFindings = new StringWriter();
				PrintWriter outFindings = new PrintWriter(swFindings);
				StringWriter swCBOM = new StringWriter();
				PrintWriter outCBOM = new PrintWriter(swCBOM);
				StringWriter swDashboard = new StringWriter();
				PrintWriter outDashboard = new PrintWriter(swDashboard);

				cc.setTarget("target-external-1", outFindings);
				cc.setTarget("target-external-2", outCBOM);
				cc.setTarget("target-external-3", outDashboard);

				// Runs the configured steps; the DriverImpl constructor and execute may throw,
				// which lands in the generic handler below.
				DriverImpl driver = new DriverImpl(cc);
				driver.execute();
				swFindings.flush();
				outFindings.flush();
				swFindings.close();
				outFindings.close();
			}
		} catch (ParseException e) {
			// Unknown options, or a value-taking option given without its value, end here: usage
			// is shown, then the parser's message, and the process exits with status 1.
			showHelp(options);
			System.out.println(e.getMessage());
			System.exit(1);
		} catch (Exception e) {
			// Any other failure, such as I/O during path resolution or an error in the driver,
			// prints a stack trace and exits with status 1.
			e.printStackTrace();
			System.exit(1);
		}

	}

	/**
	 * Adds a separator only when something precedes it, so the joined list never starts with a
	 * comma.
	 */
	private void addCommaIfNecessary(StringBuffer singleStepList) {
		if (singleStepList.length() != 0) {
			singleStepList.append(",");
		}
	}

	/**
	 * Returns the -i value, or its registered default when it is absent; the result is used only
	 * for the printed summary.
	 */
	private String getInputFilePath(CommandLine cmd, SortedMap<String, CryptoCliParameters> mapOptions) {
		CryptoCliParameters ccp = mapOptions.get(_INPUT_FOLDER);
		String opt = ccp.getOpt();
		String optionValue = cmd.getOptionValue(opt);
		String inputFilePath;
		if (optionValue != null) {
			inputFilePath = optionValue;
		} else {
			inputFilePath = ccp.getDefaultValue();
		}
		return inputFilePath;
	}

	/**
	 * Resolves the output value the same way, then joins it under the input path: with both
	 * defaults the result is ../quantum-safe-sca/src/test/resources/qs_scan_result. Used only for
	 * the printed summary.
	 */
	private String getOutputFilePath(CommandLine cmd, SortedMap<String, CryptoCliParameters> mapOptions, String inputFilePath) {
		CryptoCliParameters ccp = mapOptions.get(_OUTPUT_FOLDER);
		String opt = ccp.getOpt();
		String optionValue = cmd.getOptionValue(opt);
		String outputFilePath;
		if (optionValue != null) {
			outputFilePath = optionValue;
		} else {
			outputFilePath = ccp.getDefaultValue();
		}
		return inputFilePath + "/" + outputFilePath;
	}

	/**
	 * Prints usage for all registered options under the header Usage:.
	 */
	private void showHelp(Options options) {
		HelpFormatter helper = new HelpFormatter();
		helper.printHelp("Usage:", options);
	}

	/**
	 * Returns the option's value when it is present, else its registered default; for a present
	 * option that takes no value, getOptionValue returns null.
	 */
	private String getArgValue(CommandLine cmd, CryptoCliParameters ccp) {
		String opt = ccp.getOpt();
		String result;
		if (cmd.hasOption(opt)) {
			result = cmd.getOptionValue(opt);
		} else {
			result = ccp.getDefaultValue();
		}
		return result;
	}

	/**
	 * Builds the parser Option from the record, so the help text and the fallback value come from
	 * one source; the description reads, for example, set tab_size default : 4.
	 */
	private void setOption(Options options, CryptoCliParameters ccp) {
		String opt = ccp.getOpt();
		String name = ccp.getName();
		boolean hasArgs = ccp.isHasArgs();
		boolean required = ccp.isRequired();
		Option config = Option.builder(opt).longOpt(name).argName(name).hasArg(hasArgs).required(required)
				.desc("set " + name + " default : " + ccp.getDefaultValue()).build();
		options.addOption(config);
	}

	/**
	 * Stores the record first, then registers the Option from the stored entry, which keeps the
	 * map and the parser's options in step.
	 */
	private void buildCli(Options options, String shortName, String longName, String initialValue, boolean required,
			boolean hasArgs) {
		mapOptions.put(longName, new CryptoCliParameters(shortName, longName, required, hasArgs, initialValue));
		setOption(options, mapOptions.get(longName));
	}
}
