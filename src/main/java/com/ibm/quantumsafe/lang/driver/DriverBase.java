/*
 * Drives a source analysis by chaining framework tasks. Each task runs through runTask with a
 * callback that copies paths and settings from the driver's parameters (uparms) into that task's
 * local parameters. execute may first point each of four languages' source class catalogs at one
 * directory. It then splits the requested step list and dispatches each step through selectStep.
 * Most steps are pipelines for Java, Dart, Python, C/C++ or jar input, in which one task writes a
 * path that the next task reads; they usually end in a seven-stage dependency and constant
 * analysis and a findings, CBOM and dashboard report. Tasks here are linked through these paths,
 * so the call order inside each pipeline matters.
 */
package com.ibm.quantumsafe.lang.driver;

import static com.ibm.quantumsafe.lang.driver.DriverParameters.DriverEnum.*;

import com.ibm.quantumsafe.lang.driver.DriverParameters.DriverEnum;
import com.ibm.quantumsafe.sca.analysis.RegressionTestCryptoAnalysisImpl;
import com.ibm.quantumsafe.sca.constant.CryptoServiceConstant;
import com.ibm.quantumsafe.sca.lang.common.CompleteClassCatalogImpl;
import com.ibm.quantumsafe.sca.lang.cpp.task.impl.CppPreprocessImpl;
import com.ibm.quantumsafe.sca.lang.cpp.task.impl.CppStructureImpl;
import com.ibm.quantumsafe.sca.lang.cpp.task.impl.CppTokenizeImpl;
import com.ibm.quantumsafe.sca.lang.dart.task.impl.DartPreprocessImpl;
import com.ibm.quantumsafe.sca.lang.dart.task.impl.DartStructureImpl;
import com.ibm.quantumsafe.sca.lang.dart.task.impl.DartTokenizeImpl;
import com.ibm.quantumsafe.sca.lang.general.task.impl.ClearScanResultsImpl;
import com.ibm.quantumsafe.sca.lang.general.task.impl.DeleteProjectRootDirectoryImpl;
import com.ibm.quantumsafe.sca.lang.general.task.impl.SendScanResultsImpl;
import com.ibm.quantumsafe.sca.lang.html.impl.CaptureHtmlDataMinerImpl;
import com.ibm.quantumsafe.sca.lang.html.impl.ProcessDartHtmlDataMinerImpl;
import com.ibm.quantumsafe.sca.lang.html.impl.ProcessJavaHtmlDataMinerImpl;
import com.ibm.quantumsafe.sca.lang.html.impl.ProcessPythonHtmlDataMinerImpl;
import com.ibm.quantumsafe.sca.lang.jar.task.impl.GenerateJarModelImpl;
import com.ibm.quantumsafe.sca.lang.java.task.impl.ExternalizeNestedCallsImpl;
import com.ibm.quantumsafe.sca.lang.java.task.impl.JarExtractorImpl;
import com.ibm.quantumsafe.sca.lang.java.task.impl.JavaPreprocessImpl;
import com.ibm.quantumsafe.sca.lang.java.task.impl.JavaStructureImpl;
import com.ibm.quantumsafe.sca.lang.java.task.impl.JavaTokenizeImpl;
import com.ibm.quantumsafe.sca.lang.python.task.impl.PythonPreprocessImpl;
import com.ibm.quantumsafe.sca.lang.python.task.impl.PythonStructureImpl;
import com.ibm.quantumsafe.sca.lang.python.task.impl.PythonTokenizeImpl;
import com.ibm.quantumsafe.sca.merge.task.impl.GitMergeImpl;
import com.ibm.quantumsafe.sca.reporting.task.impl.BuildDashboardFromFindings;
import com.ibm.quantumsafe.sca.reporting.task.impl.BuildRcgSummaryAndCBOMFromModelImpl;
import com.ibm.quantumsafe.sca.reporting.task.impl.CryptoMessageAnalyzerImpl;
import com.ibm.quantumsafe.sca.reporting.task.impl.UploadCBOMImpl;
import com.ibm.quantumsafe.sca.reporting.task.impl.UploadSummaryReportImpl;
import com.turandot.common.task.impl.AnalyzeClasssCatalogImpl;
import com.turandot.common.task.impl.BuildDartClassCatalogImpl;
import com.turandot.common.task.impl.BuildJavaClassCatalogImpl;
import com.turandot.common.task.impl.BuildLocalClassCatalogImpl;
import com.turandot.common.task.impl.BuildPythonClassCatalogImpl;
import com.turandot.common.task.impl.CollapseConstantsImpl;
import com.turandot.common.task.impl.CompleteDependenciesImpl;
import com.turandot.common.task.impl.CppBuildGraphModelImpl;
import com.turandot.common.task.impl.DartBuildGraphModelImpl;
import com.turandot.common.task.impl.ExportGraphModelImpl;
import com.turandot.common.task.impl.ExtractCommentsImpl;
import com.turandot.common.task.impl.GenerateJarFileListImpl;
import com.turandot.common.task.impl.IsolateDependenciesImpl;
import com.turandot.common.task.impl.IsolateGraphModelImpl;
import com.turandot.common.task.impl.JavaBuildGraphModelImpl;
import com.turandot.common.task.impl.MergeDependenciesImpl;
import com.turandot.common.task.impl.NormalizeClassCatalogImpl;
import com.turandot.common.task.impl.PropagateConstantsImpl;
import com.turandot.common.task.impl.PythonBuildGraphModelImpl;
import com.turandot.common.task.impl.RemoveNonConstantsImpl;
import com.turandot.common.task.impl.ResolveClassCatalogImpl;
import com.turandot.common.task.impl.RetainFilteredImpl;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.log.CoreLogger;
import com.turandot.framework.runtime.DriverStatus;
import com.turandot.framework.standalone.ConfigContainer;
import com.turandot.framework.standalone.LocalParameterList;
import com.turandot.framework.standalone.LocalParameters;
import com.turandot.framework.standalone.ParameterSettings;
import com.turandot.framework.standalone.StandaloneConnector;
import com.turandot.framework.standalone.StandaloneTask;
import com.turandot.framework.token.task.impl.AddLineNumbersImpl;
import com.turandot.framework.vertex.Graph;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Base driver keyed on DriverEnum parameters. It holds the sequencing of tasks and the mapping of
 * parameter paths to each task's named inputs, such as source-path, target-rdf or
 * parameter-language; the analysis itself happens inside the tasks it starts. Subclasses must
 * implement buildDataForCryptoAnalysis, which the BUILD_DATA_FOR_CRYPTO_ANALYSIS step calls. The
 * members uparms, cc, runTask, validate, addSingleStep, getSingleSteps and getDriverStatus are not
 * declared here and are inherited.
 */
public abstract class DriverBase extends StandaloneTask<DriverParameters.DriverEnum> implements CoreConstants, CryptoServiceConstant {
  /**
   * Maps each language name to the parameter key of its source class catalog; execute uses it to
   * build catalog file paths. Because it is a TreeMap it iterates alphabetically: cpp, dart, java,
   * python. A new entry here gives that language a catalog path in execute, but selectStep and
   * multiLanguageSelection still need their own cases for it.
   */
  private final static SortedMap<String, DriverEnum> supportedLanguages = new TreeMap<String, DriverEnum>();
  static {
    // The map key also forms the file name, so "cpp" becomes "cpp-class-catalog.json" inside the
    // catalogs directory.
    supportedLanguages.put("cpp", SOURCE_CPP_CLASS_CATALOG_JSON);
    supportedLanguages.put("dart", SOURCE_DART_CLASS_CATALOG_JSON);
    supportedLanguages.put("java", SOURCE_JAVA_CLASS_CATALOG_JSON);
    supportedLanguages.put("python", SOURCE_PYTHON_CLASS_CATALOG_JSON);
  }
  /**
   * Step names requested for the current run. processSingleSteps refills this from
   * getSingleSteps(), and the Java graph-build callback reads it to choose its execution mode, so
   * it stays empty until processSingleSteps has run.
   */
  private final List<String> singleSteps = new ArrayList<String>();

  /**
   * Hands the enum class, the config container and a new DriverParameters to the superclass before
   * anything else happens. It then logs every parameter and validates the single-step parameter.
   * Both checked exceptions are declared rather than caught, so any failure here aborts
   * construction.
   */
  public DriverBase(ConfigContainer cc) throws FileNotFoundException, IOException {
    super(DriverEnum.class, cc, new DriverParameters());
    
    System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");    
    System.out.println("+                PARAMETERS SENT TO SCA AND ANALYTICS                  +");    
    System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
    // Pads each key to 40 characters so the values line up: a 12-character key gets 28 spaces
    // before the colon. StringUtils.rightPad does not truncate, so a key of 40 or more characters
    // is printed as is.
    for (String key : cc.getParameters()) {
      System.out.println("+ " + StringUtils.rightPad(key, 40) + ": " + cc.getParameterValue(key));
    }
    System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
    
    // Runs the inherited validate on the run-single-step parameter, passing DEFAULT of the step
    // enum. This happens at construction time, before execute ever reads that parameter.
    validate(DriverParameters.DriverEnum.PARAMETER_RUN_SINGLE_STEP, DriverSingelStepEnum.DEFAULT);
  }

  // =====================================================================================================================
  // MULTIPLE EXECUTION ENTRY POINTS (Based on PARAMETER_RUN_SINGLE_STEP)
  // =====================================================================================================================
  public DriverStatus execute() throws Exception {
    // Catalog-directory override: it applies only when the key is present and its value is not
    // blank. For the directory "/data/catalogs" the loop adds four entries, for example
    // "/data/catalogs/java-class-catalog.json" under the name of SOURCE_JAVA_CLASS_CATALOG_JSON.
    // It must run before processSingleSteps, because the local-catalog, data-mining,
    // complete-catalog and normalize steps read those source catalog keys.
    if (uparms.containsGlobalKey(PARAMETER_CLASS_CATALOGS_DIRECTORY)) {
      String dir = uparms.getParameterValue(PARAMETER_CLASS_CATALOGS_DIRECTORY);
      // A value made only of spaces counts as absent and leaves the catalog keys unchanged.
      if (!dir.trim().isEmpty()) {
        for (String language : supportedLanguages.keySet()) {
          // Each language's entry is written with addEntry under the name its enum constant
          // reports through getName(), not under the constant itself.
          String path = dir + "/" + language + "-class-catalog.json";
          uparms.addEntry(supportedLanguages.get(language).getName(), path);
        }
      }
    }
    // Runs every requested step, then returns the status held by the superclass.
    processSingleSteps();
    return getDriverStatus();
  }

  private void processSingleSteps() throws Exception {
    // The step parameter is a comma-separated list. "A, B" splits into "A" and " B"; the pieces go
    // to addSingleStep untrimmed and are trimmed only later, in getSingleStepEnum. A value without
    // a comma, including an empty one, is added as a single entry.
    String singleStepList = uparms.getValue(DriverParameters.DriverEnum.PARAMETER_RUN_SINGLE_STEP);
    if (singleStepList.contains(",")) {
      for (String singleStep : singleStepList.split(",")) {
        addSingleStep(singleStep);
      }
    } else {
      addSingleStep(singleStepList);
    }
    // Cleared first so that a second call does not keep the previous run's names in the field. The
    // contents then come from getSingleSteps(), not directly from the split pieces.
    singleSteps.clear();
    singleSteps.addAll(getSingleSteps());
    // Steps run one at a time, each completing all of its tasks before the next step begins.
    for (String singleStep : singleSteps) {
      selectStep(singleStep);
    }
  }
  
  private void selectStep(String singleStep) throws Exception {
    // Any name that getEnum maps to DEFAULT, or to a constant without a case below, falls through
    // to the default branch and runs nothing.
    DriverSingelStepEnum sse = getSingleStepEnum(singleStep);
    switch (sse) {
      // Runs the full multi-language scan: it clears the results, runs each listed language, then
      // builds the dashboard and sends the results.
      case MULTI_LANGUAGE_SELECTION: multiLanguageSelection(); break;
      case GENERAL_UTILITIES: generalUtilities(); break;
      // The data-mining cases capture before they process, because each process task reads the
      // directory the capture task wrote under the matching TARGET_*_DATA_MINER key.
      case DATA_MINE_DART_HTML_DOCUMENTATION: captureDartDataMinedHtml(); processDartDataMinedHtml(); break;
      case DATA_MINE_PYTHON_HTML_DOCUMENTATION: capturePythonDataMinedHtml(); processPythonDataMinedHtml(); break;
      case DATA_MINE_JAVA_HTML_DOCUMENTATION: captureJavaDataMinedHtml(); processJavaDataMinedHtml(); break;
      // Completes only the Java catalog; the source and target keys are fixed here, so this step
      // has no Dart or Python variant.
      case COMPLETE_CLASS_CATALOG: completeClassCatalog(SOURCE_JAVA_CLASS_CATALOG_JSON, TARGET_JAVA_CLASS_CATALOG_JSON); break;
      // These catalog builds read the SSA AST that the matching language's graph-model build
      // writes as target-path, so that file must already exist when the step runs.
      case BUILD_JAVA_CLASS_CATALOG: javaBuildClassCatalog(TARGET_JAVA_STRUCTURE_SSA_AST); break;
      case BUILD_DART_CLASS_CATALOG: dartBuildClassCatalog(TARGET_DART_STRUCTURE_SSA_AST); break;
      case BUILD_PYTHON_CLASS_CATALOG: pythonBuildClassCatalog(TARGET_PYTHON_STRUCTURE_SSA_AST); break;
      case DELETE_PROJECT_ROOT: deleteProjectRoot(); break;
      // PROCESS_MODEL externalizes nested calls, builds the graph model and runs the full
      // analysis. ANALYZE_MODEL runs only the analysis, on graph files already on disk.
      case PROCESS_MODEL: javaProcessModel(); break;
      case ANALYZE_MODEL: javaAnalyzeModel(); break;
      // These four cases run Java analysis stages one to four on their own. Stages five to seven
      // have no single-step case and run only inside javaAnalyzeModel.
      case MERGE_DEPENDENCIES: javaMergeDependencies_01(); break;
      case COMPLETE_DEPENDENCIES: javaCompleteDependencies_02(); break;
      case ISOLATE_DEPENDENCIES: javaIsolateDependencies_03(); break;
      case PROPAGATE_CONSTANTS: javaPropagateConstants_04(); break;
      // Java only: traces the local data-dependency RDF, filtered by the trace-vertex regex
      // parameter.
      case ISOLATE_GRAPH_MODEL: isolateGraphModel(TARGET_JAVA_STRUCTURE_LOCAL_DATA_DEPENDENCIES_RDF); break;
      // Builds the Java report straight from the merged global RDF and skips the seven-stage
      // chain.
      case BUILD_RCG_FROM_RDF: javaBuildRcgDashboardAndCBOMFromModel(TARGET_JAVA_STRUCTURE_GLOBAL_INTEGRATED_RDF); break;
      case NORMALIZE_JAVA_CLASS_CATALOG: normalizeJavaClassCatalog(); break;
      case ANALYZE_QS_UI_MESSAGE: analyzeQsUiMessage(); break;
      // Delegates to the subclass implementation of the abstract hook.
      case BUILD_DATA_FOR_CRYPTO_ANALYSIS: buildDataForCryptoAnalysis(); break;
      case REGRESSION_TEST_CRYPTO_ANALYSIS: regressionTestCryptoAnalysis(); break;
      case CBOM: retrieveCBOM(); break;
      case SUMMARY_REPORT: retrieveSummaryReport(); break;
      // --(DART)------------------------------------------------------------------------------------------------------
      case DART: dart(); break;
      case DART_PREPROCESS: dartPreprocess(); break;
      case DART_TOKENIZE: dartTokenize(); break;
      case DART_STRUCTURE: dartStructure(); break;
      // Runs both the Dart graph build and the Dart analysis, not the graph build alone.
      case DART_BUILD_GRAPH_MODEL: dartProcessModel(); break;
      // --(JAVA)------------------------------------------------------------------------------------------------------
      case JAR_GENERATE_FILE_LIST: generateJarFileList(); break;
      // Reuses the Java catalog builder on an AST built from libraries instead of from project
      // sources.
      case JAR_BUILD_CLASS_CATALOG_FROM_LIBRARIES: javaBuildClassCatalog(TARGET_STRUCTURE_FROM_LIBRARIES_AST); break;
      // Extraction alone; the jar model and the jar report run only through the "jar" language in
      // multiLanguageSelection.
      case JAR_EXTRACT_CLASSES: extractClassesFromJar(); break;
      // The same as java() without the final class-catalog analysis.
      case JAVA_PARSER: 
        javaParser(JAVA_SOURCE);
        javaProcessModel();
        break;
      // Externalizes nested calls first; the key it returns names the AST file that the graph
      // build then reads.
      case JAVA_BUILD_GRAPH_MODEL: javaBuildGraphModel(javaExternalizeNestedCalls(TARGET_JAVA_STRUCTURE_AST)); break;
      case JAVA_BUILD_CLASS_CATALOG: javaBuildClassCatalog(TARGET_JAVA_STRUCTURE_AST); break;
      case JAVA_BUILD_LOCAL_CLASS_CATALOG: javaBuildLocalClassCatalog(); break;
      // This also rebuilds the local Java class catalog, because javaStructureJava runs that build
      // after structuring.
      case JAVA_STRUCTURE: javaStructureJava(); break;
      // Writes the methodless-classes JSON from the local Java catalog.
      case JAVA_ANALYZE_CLASS_CATALOG: javaAnalyzeClassCatalog(TARGET_JAVA_LOCAL_CLASS_CATALOG_JSON); break;
      // --(DEFAULT)---------------------------------------------------------------------------------------------------
      default: break;
    }
  }

  private void generalUtilities() {
    // Runs the git merge task. Its only local parameter is the absolute path taken from the driver
    // parameters.
    runTask(GitMergeImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm(PARAMETER_ABSOLUTE_PATH, uparms.getValue(DriverParameters.DriverEnum.PARAMETER_ABSOLUTE_PATH));
      }
    });
    
  }

  private void captureDartDataMinedHtml() {
    // Captures HTML for the Dart data miner into the miner directory and its catalog JSON. The
    // root URI parameter is passed as the path filter. The Python and Java capture methods below
    // follow the same pattern with their own keys.
    runTask(CaptureHtmlDataMinerImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("target-path", uparms.getValue(TARGET_DART_DATA_MINER));
        lparms.addParm("target-json", uparms.getValue(TARGET_DART_DATA_MINER_CATALOG_JSON));
        lparms.addParm(PARAMETER_PATH_FILTER, uparms.getValue(PARAMETER_ROOT_URI));
      }
    });
  }

  private void capturePythonDataMinedHtml() {
    // The Python capture writes to the Python miner directory and catalog JSON and uses the same
    // root-URI filter as the others.
    runTask(CaptureHtmlDataMinerImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("target-path", uparms.getValue(TARGET_PYTHON_DATA_MINER));
        lparms.addParm("target-json", uparms.getValue(TARGET_PYTHON_DATA_MINER_CATALOG_JSON));
        lparms.addParm(PARAMETER_PATH_FILTER, uparms.getValue(PARAMETER_ROOT_URI));
      }
    });
}

  private void captureJavaDataMinedHtml() {
    // The Java capture writes to the Java miner directory and catalog JSON, again filtered by the
    // root URI.
    runTask(CaptureHtmlDataMinerImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("target-path", uparms.getValue(TARGET_JAVA_DATA_MINER));
        lparms.addParm("target-json", uparms.getValue(TARGET_JAVA_DATA_MINER_CATALOG_JSON));
        lparms.addParm(PARAMETER_PATH_FILTER, uparms.getValue(PARAMETER_ROOT_URI));
      }
    });
  }

  private void processDartDataMinedHtml() {
    // Reads the captured Dart HTML directory together with the Dart source class catalog, which
    // execute may have repointed, and writes a generated Dart catalog. The catalog JSON written by
    // the capture step is not among its inputs.
    runTask(ProcessDartHtmlDataMinerImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_DART_DATA_MINER));
        lparms.addParm("source-json", uparms.getValue(SOURCE_DART_CLASS_CATALOG_JSON));
        lparms.addParm("target-json", uparms.getValue(TARGET_GENERATED_DART_CLASS_CATALOG_JSON));
        lparms.addParm("parameter-language", "dart");
      }
    });
  }

  private void processPythonDataMinedHtml() {
    // Python counterpart: it reads the Python miner directory and the Python source catalog, and
    // writes the generated Python catalog with the language tag "python".
    runTask(ProcessPythonHtmlDataMinerImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_PYTHON_DATA_MINER));
        lparms.addParm("source-json", uparms.getValue(SOURCE_PYTHON_CLASS_CATALOG_JSON));
        lparms.addParm("target-json", uparms.getValue(TARGET_GENERATED_PYTHON_CLASS_CATALOG_JSON));
        lparms.addParm("parameter-language", "python");
      }
    });
  }

  private void processJavaDataMinedHtml() {
    // Java counterpart: it reads the Java miner directory and the Java source catalog, and writes
    // the generated Java catalog with the language tag "java".
    runTask(ProcessJavaHtmlDataMinerImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_JAVA_DATA_MINER));
        lparms.addParm("source-json", uparms.getValue(SOURCE_JAVA_CLASS_CATALOG_JSON));
        lparms.addParm("target-json", uparms.getValue(TARGET_GENERATED_JAVA_CLASS_CATALOG_JSON));
        lparms.addParm("parameter-language", "java");
      }
    });
  }

  private void completeClassCatalog(DriverEnum source, DriverEnum target) {
    // The task receives only the two catalog paths named by the keys the caller passes in.
    runTask(CompleteClassCatalogImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(source));
        lparms.addParm("target-path", uparms.getValue(target));
      }
    });
  }

  private void deleteProjectRoot() {
    // The callback adds no local parameters, so the task gets nothing beyond what runTask itself
    // supplies.
    runTask(DeleteProjectRootDirectoryImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
      }
    });
  }

  private void regressionTestCryptoAnalysis() {
      // Passes three source/target pairs with matching suffixes: the findings, dashboard and CBOM
      // JSON files, each paired with its regression-test output. The target-text parameter also
      // receives the findings JSON path.
      runTask(RegressionTestCryptoAnalysisImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-json-1", uparms.getValue(TARGET_FINDINGS_JSON));
        lparms.addParm("target-json-1", uparms.getValue(TARGET_FINDINGS_REGRESSION_TEST_JSON));
        lparms.addParm("source-json-2", uparms.getValue(TARGET_DASHBOARD_JSON));
        lparms.addParm("target-json-2", uparms.getValue(TARGET_DASHBOARD_REGRESSION_TEST_JSON));
        lparms.addParm("source-json-3", uparms.getValue(TARGET_CBOM_JSON));
        lparms.addParm("target-json-3", uparms.getValue(TARGET_CBOM_REGRESSION_TEST_JSON));
        lparms.addParm("target-text", uparms.getValue(TARGET_FINDINGS_JSON));
      }
    });
  }

  private void javaAnalyzeModel() {
    // Name-matching mode applies when the inherited step list contains CRYPTO_NAME_MATCHING_ONLY.
    // The seven stages are skipped, and the report reads the simple-name-matching RDF that
    // javaBuildGraphModel wrote as target-rdf-4. This test reads getSingleSteps(), not the
    // singleSteps field.
    if (getSingleSteps().contains(CRYPTO_NAME_MATCHING_ONLY)) {
      javaBuildRcgDashboardAndCBOMFromModel(TARGET_JAVA_STRUCTURE_SIMPLE_NAME_MATCHING_RDF);
    } else {
      // The stage order is fixed because each stage reads the file the previous stage wrote. Merge
      // writes the global integrated RDF; complete reads it and writes the complete RDF; isolate
      // reads that; propagate also rereads the local combined RDF; collapse, remove-non-constants
      // and retain-filtered each consume the prior output. Reordering the stages would hand one of
      // them a missing or stale file.
      javaMergeDependencies_01();
      javaCompleteDependencies_02();
      javaIsolateDependencies_03();
      javaPropagateConstants_04();
      javaCollapseConstants_05();
      javaRemoveNonConstants_06();
      javaRetainFiltered_07();     
      // The Java report is built from the global integrated RDF, which is the output of stage one.
      javaBuildRcgDashboardAndCBOMFromModel(TARGET_JAVA_STRUCTURE_GLOBAL_INTEGRATED_RDF);
    }
  }

  private void dartAnalyzeModel() {
    // The same structure as javaAnalyzeModel, using the Dart keys and the Dart name-matching RDF.
    if (getSingleSteps().contains(CRYPTO_NAME_MATCHING_ONLY)) {
      dartBuildRcgDashboardAndCBOMFromModel(TARGET_DART_STRUCTURE_SIMPLE_NAME_MATCHING_RDF);
    } else {
      dartMergeDependencies_01();
      dartCompleteDependencies_02();
      dartIsolateDependencies_03();
      dartPropagateConstants_04();
      dartCollapseConstants_05();
      dartRemoveNonConstants_06();
      dartRetainFiltered_07();     
      // The Dart report reads the global integrated complete RDF, which is the output of stage
      // two.
      dartBuildRcgDashboardAndCBOMFromModel(TARGET_DART_STRUCTURE_GLOBAL_INTEGRATED_COMPLETE_RDF);
    }
  }

  private void pythonAnalyzeModel() {
    // The Python variant follows the same branching on CRYPTO_NAME_MATCHING_ONLY.
    if (getSingleSteps().contains(CRYPTO_NAME_MATCHING_ONLY)) {
      pythonBuildRcgDashboardAndCBOMFromModel(TARGET_PYTHON_STRUCTURE_SIMPLE_NAME_MATCHING_RDF);
    } else {
      pythonMergeDependencies_01();
      pythonCompleteDependencies_02();
      pythonIsolateDependencies_03();
      pythonPropagateConstants_04();
      pythonCollapseConstants_05();
      pythonRemoveNonConstants_06();
      pythonRetainFiltered_07();     
      // The Python report reads the global isolated data-trace RDF, which is the output of stage
      // four (propagate constants).
      pythonBuildRcgDashboardAndCBOMFromModel(TARGET_PYTHON_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_RDF);
    }
  }

  private void cppAnalyzeModel() {
    // The C/C++ variant follows the same branching; all of its stages use the language tag "c".
    if (getSingleSteps().contains(CRYPTO_NAME_MATCHING_ONLY)) {
      cppBuildRcgDashboardAndCBOMFromModel(TARGET_CPP_STRUCTURE_SIMPLE_NAME_MATCHING_RDF);
    } else {
      cppMergeDependencies_01();
      cppCompleteDependencies_02();
      cppIsolateDependencies_03();
      cppPropagateConstants_04();
      cppCollapseConstants_05();
      cppRemoveNonConstants_06();
      cppRetainFiltered_07();     
      // Like Python, the C/C++ report reads the stage-four data-trace RDF.
      cppBuildRcgDashboardAndCBOMFromModel(TARGET_CPP_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_RDF);
    }
  }

  /**
   * Subclass hook for the BUILD_DATA_FOR_CRYPTO_ANALYSIS step. Separately, the
   * BUILD_DATA_FOR_CRYPTO_ANALYSIS constant also selects the Java graph build's execution mode
   * when the singleSteps field contains it.
   */
  abstract public void buildDataForCryptoAnalysis();

  private void retrieveSummaryReport() {
    // Runs the summary-report upload task on the dashboard JSON. PARAMETER_EXTERNAL_TARGET is
    // added with the constant itself as its value, not with a configured path.
    runTask(UploadSummaryReportImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_DASHBOARD_JSON));
        lparms.addParm(PARAMETER_EXTERNAL_TARGET, PARAMETER_EXTERNAL_TARGET);
      }
    });
}

  private void retrieveCBOM() {
    // Same pattern for the CBOM: the upload task gets the CBOM JSON path and the external-target
    // flag.
    runTask(UploadCBOMImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_CBOM_JSON));
        lparms.addParm(PARAMETER_EXTERNAL_TARGET, PARAMETER_EXTERNAL_TARGET);
      }
    });
}

  // =====================================================================================================================
  // HELPER ROUTINES
  // =====================================================================================================================
  private DriverSingelStepEnum getSingleStepEnum(String singleStep) {
    // Trimming happens only here. An empty entry becomes DEFAULT without any lookup; "  X " is
    // looked up as "X"; a string of spaces is not empty, so it is looked up as "". What an
    // unmatched name yields depends on getEnum.
    DriverSingelStepEnum sse;
    if (singleStep.isEmpty()) {
      sse = DriverSingelStepEnum.DEFAULT;
    } else {
      sse = DriverSingelStepEnum.DEFAULT.getEnum(singleStep.trim());
    }
    return sse;
  }

  private void multiLanguageSelection() throws Exception {
    // The language-list parameter is read as ParameterSettings, and its string value is the
    // comma-separated list of languages.
    ParameterSettings languageList = uparms.getValue(PARAMETER_LANGUAGE_PROCESSING_LIST);
    String languages = languageList.getValue();
    List<String> languageSet = new ArrayList<String>();
    // Each entry loses every dot and its surrounding spaces, so ".java, .py" becomes "java" and
    // "py". An input without a comma becomes a one-element list.
    if (languages.contains(",")) {
      for (String language : languages.split(",")) {
        languageSet.add(language.replace(".", "").trim());
      }
    } else {
      languageSet.add(languages.replace(".", "").trim());
    }
    // The findings, CBOM, dashboard and CycloneDX result files are cleared once, before any
    // language runs. Every language's report step below is then given those same four paths.
    clearScanResults();
    for (String lang : languageSet) {
      // Dispatches per entry in list order. "py" and "python" both run python(), and "c" and "cpp"
      // both run cpp(). An unknown entry is logged as an error and skipped. A repeated entry runs
      // its pipeline again.
      switch (lang){
        case "java": java(); break;
        case "jar": jar(); break;
        case "dart": dart(); break;
        case "py":
        case "python": python(); break;
        case "cpp":
        case "c": cpp(); break;
        default: CoreLogger.showError("Unprocessed Language", lang);
      }  
    }
    // The dashboard and sending run once, after every listed language has finished.
    generateDashboard();
    sendScanResults();    
  }

  private void generateDashboard() {
    // Reads the findings and the metrics summary JSON and writes the dashboard JSON that
    // sendScanResults later sends.
    runTask(BuildDashboardFromFindings.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_FINDINGS_JSON));
        lparms.addParm("source-json", uparms.getValue(TARGET_METRICS_SUMMARY_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_DASHBOARD_JSON));
      }
    });
  }

  private void cpp() {
    // Each C/C++ step reads what the previous one wrote: preprocessed text, then the tokenized AST
    // with line numbers, then the structure AST and local catalog, then the graph model and the
    // analysis.
    cppPreprocess();
    cppTokenize();
    cppStructure();
    cppProcessModel();
  }

  private void python() {
    // The Python pipeline uses the same four-step order and file chain as C/C++, under Python
    // keys.
    pythonPreprocess();
    pythonTokenize();
    pythonStructure();
    pythonProcessModel();
  }

  // ----- JAR ----------------------------------------------------------------------------------------------------------
  private void jar() {
    // Jar pipeline: extraction writes the jar catalog JSON, the model step turns it into the jar
    // data-trace RDF, and the report reads both. No preprocessing, tokenizing or structure steps
    // apply.
    extractClassesFromJar();
    generateJarModel();
    jarBuildRcgDashboardAndCBOMFromModel();
  }

  private void generateJarModel() {
    // Builds the jar model directly from the extracted catalog. It writes the data-trace RDF and
    // GraphML and is given the metrics summary JSON, with the detail-results and knowledge-base
    // settings passed through.
    runTask(GenerateJarModelImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_JAR_CATALOG_JSON));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_JAR_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_JAR_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_GRAPHML));
        lparms.addParm("target-json", uparms.getValue(TARGET_METRICS_SUMMARY_JSON));
        lparms.addParm(PARAMETER_DETAIL_RESULTS, uparms.getValue(DriverParameters.DriverEnum.PARAMETER_DETAIL_RESULTS));
        lparms.addParm(SOURCE_KNOWLEDGE_BASE_DB, uparms.getValue(DriverParameters.DriverEnum.SOURCE_KNOWLEDGE_BASE_DB));
        lparms.addParm("parameter-language", "java");
      }
    });
  }

  private void sendScanResults() {
    // Sends the same four result files that clearScanResults clears and that the report steps
    // write.
    runTask(SendScanResultsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_FINDINGS_JSON));
        lparms.addParm("source-json-1", uparms.getValue(TARGET_CBOM_JSON));
        lparms.addParm("source-json-2", uparms.getValue(TARGET_DASHBOARD_JSON));
        lparms.addParm("source-json-3", uparms.getValue(TARGET_CYCLONEDX_CBOM_JSON));
      }
    });
  }

  private void clearScanResults() {
    // Uses the exact keys that sendScanResults and the report steps use, so a change to one list
    // must be matched in the others.
    runTask(ClearScanResultsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_FINDINGS_JSON));
        lparms.addParm("source-json-1", uparms.getValue(TARGET_CBOM_JSON));
        lparms.addParm("source-json-2", uparms.getValue(TARGET_DASHBOARD_JSON));
        lparms.addParm("source-json-3", uparms.getValue(TARGET_CYCLONEDX_CBOM_JSON));
      }
    });
  }

  // ----- JAVA ---------------------------------------------------------------------------------------------------------
  private void java() {
      // The key javaParser returns is not used here. javaProcessModel starts from
      // TARGET_JAVA_STRUCTURE_AST, which javaParser writes through javaStructureJava. The catalog
      // analysis then reads the local class catalog rebuilt during structuring.
      javaParser(JAVA_SOURCE);
      javaProcessModel();
      javaAnalyzeClassCatalog(TARGET_JAVA_LOCAL_CLASS_CATALOG_JSON);
  }

  private void javaProcessModel() {
    // Externalization must come first. Its returned key, the nested-calls-resolved AST, becomes
    // the graph build's source, and the analysis reads the RDF files the graph build writes.
    javaBuildGraphModel(javaExternalizeNestedCalls(TARGET_JAVA_STRUCTURE_AST));
    javaAnalyzeModel();
  }

  // ----- DART ---------------------------------------------------------------------------------------------------------
  private void dart() {
      // The Dart order mirrors the other languages: preprocess, tokenize, structure with local
      // catalog, then graph model and analysis.
      dartPreprocess();
      dartTokenize();
      dartStructure();
      dartProcessModel();
  }

  private void dartProcessModel() {
    // Same chaining as Java: the externalize step's returned key feeds the Dart graph build.
    dartBuildGraphModel(dartExternalizeNestedCalls(TARGET_DART_STRUCTURE_AST)); // NOTE: PROCESSING THE AST
    dartAnalyzeModel();
  }

  // ----- PYTHON ---------------------------------------------------------------------------------------------------------
  private void pythonProcessModel() {
    // Python externalization writes the resolved AST whose key is passed straight into the Python
    // graph build.
    pythonBuildGraphModel(pythonExternalizeNestedCalls(TARGET_PYTHON_STRUCTURE_AST)); 
    pythonAnalyzeModel();
  }

  // ----- CPP ---------------------------------------------------------------------------------------------------------
  private void cppProcessModel() {
    // C/C++ externalization likewise supplies the source key for the C/C++ graph build.
    cppBuildGraphModel(cppExternalizeNestedCalls(TARGET_CPP_STRUCTURE_AST)); 
    cppAnalyzeModel();
  }

  private void javaAnalyzeClassCatalog(DriverEnum source) {
    // Analyzes whichever catalog key the caller passes and writes the methodless-classes JSON;
    // both callers pass the local Java catalog.
    runTask(AnalyzeClasssCatalogImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(source));
        lparms.addParm("target-path", uparms.getValue(TARGET_JAVA_CLASS_CATALOG_METHODLESS_CLASSES_JSON));
      }
    });
  }

  // ----- <<<<<< DART UNIQUE STEPS >>>>>>>> ---------------------------------------------------------------------------------------------------------
  private void dartPreprocess() {
    // Dart preprocessing writes the preprocessed text plus a JSON of preprocessed files. The graph
    // build and the Dart catalog builder read that JSON later.
    runTask(DartPreprocessImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(DART_SOURCE));
        lparms.addParm("target-path", uparms.getValue(TARGET_DART_PREPROCESSED));
        lparms.addParm("target-json", uparms.getValue(TARGET_DART_PREPROCESSED_FILES_JSON));
      }
    });
    // Comment extraction reads both the original sources and the preprocessed text, so it must
    // follow preprocessing.
    runTask(ExtractCommentsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(DART_SOURCE));
        lparms.addParm("source-text", uparms.getValue(TARGET_DART_PREPROCESSED));
        lparms.addParm("target-path", uparms.getValue(TARGET_DART_COMMENTS));
      }
    });
  }

  private void dartTokenize() {
    // Tokenizing writes an intermediate without line counts. AddLineNumbersImpl then writes the
    // tokenized AST that structuring reads.
    runTask(DartTokenizeImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_DART_PREPROCESSED));
        lparms.addParm("target-path", uparms.getValue(TARGET_DART_TOKENIZE_NO_LINE_COUNT));
      }
    });
    runTask(AddLineNumbersImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_DART_TOKENIZE_NO_LINE_COUNT));
        lparms.addParm("target-path", uparms.getValue(TARGET_DART_TOKENIZE_AST));
      }
    });
  }

  private void dartStructure() {
    // Structuring reads the tokenized AST and is given the metrics summary JSON as a target. The
    // local catalog is built afterwards because it reads the structure AST written here.
    runTask(DartStructureImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_DART_TOKENIZE_AST));
        lparms.addParm("target-path", uparms.getValue(TARGET_DART_STRUCTURE_AST));
        lparms.addParm("target-json", uparms.getValue(TARGET_METRICS_SUMMARY_JSON));
        lparms.addParm(PARAMETER_DETAIL_RESULTS, uparms.getValue(DriverParameters.DriverEnum.PARAMETER_DETAIL_RESULTS));
      }
    });
    dartBuildLocalClassCatalog();
  }

  private void dartBuildGraphModel(DriverEnum source) {
    // The graph build reads the externalized AST passed in, the local class catalog and the
    // preprocessed-files JSON. Of its outputs, target-rdf-3 (local combined RDF) feeds the merge
    // stage, target-rdf-4 feeds name-matching mode, and target-path (the SSA AST) feeds the Dart
    // catalog step.
    runTask(DartBuildGraphModelImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(source));
        lparms.addParm("source-json-1", uparms.getValue(TARGET_DART_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("source-json-2", uparms.getValue(TARGET_DART_PREPROCESSED_FILES_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_DART_STRUCTURE_SSA_AST));
        lparms.addParm("target-graphml-1", uparms.getValue(TARGET_DART_LOCAL_DATA_DEPENDENCIES_GRAPHML));
        lparms.addParm("target-graphml-2", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_CALLS_GRAPHML));
        lparms.addParm("target-graphml-3", uparms.getValue(TARGET_DART_STRUCTURE_LOCAL_COMBINED_GRAPHML));
        lparms.addParm("target-rdf-1", uparms.getValue(TARGET_DART_STRUCTURE_LOCAL_DATA_DEPENDENCIES_RDF));
        lparms.addParm("target-rdf-2", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_CALLS_RDF));
        lparms.addParm("target-rdf-3", uparms.getValue(TARGET_DART_STRUCTURE_LOCAL_COMBINED_RDF));
        lparms.addParm("target-graphml-4", uparms.getValue(TARGET_DART_STRUCTURE_SIMPLE_NAME_MATCHING_GRAPHML));
        lparms.addParm("target-rdf-4", uparms.getValue(TARGET_DART_STRUCTURE_SIMPLE_NAME_MATCHING_RDF));
        lparms.addParm("target-rdf-5", uparms.getValue(TARGET_DART_STRUCTURE_LOCAL_COMBINED_NO_PACKAGE_RDF));
        lparms.addParm("target-text-2", uparms.getValue(TARGET_DART_STRUCTURE_LOUVAN_TEXT));
        lparms.addParm("target-csv", uparms.getValue(TARGET_DART_TYPE_COVERAGE_CSV));
        // TARGET_AST_1 and TARGET_AST_2 are shared keys, not language-specific, so every graph
        // build here is given the same two paths.
        lparms.addParm("target-ast-1", uparms.getValue(TARGET_AST_1));
        lparms.addParm("target-ast-2", uparms.getValue(TARGET_AST_2));
      }
    });
  }

  // ----- <<<<<< PYTHON UNIQUE STEPS >>>>>>>> ---------------------------------------------------------------------------------------------------------
  private void pythonPreprocess() {
    // Python preprocessing writes the preprocessed text and the preprocessed-files JSON that the
    // Python graph build reads later.
    runTask(PythonPreprocessImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(PYTHON_SOURCE));
        lparms.addParm("target-path", uparms.getValue(TARGET_PYTHON_PREPROCESSED));
        lparms.addParm("target-json", uparms.getValue(TARGET_PYTHON_PREPROCESSED_FILES_JSON));
      }
    });
    // Must follow preprocessing, because it reads the preprocessed Python text alongside the
    // original sources.
    runTask(ExtractCommentsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(PYTHON_SOURCE));
        lparms.addParm("source-text", uparms.getValue(TARGET_PYTHON_PREPROCESSED));
        lparms.addParm("target-path", uparms.getValue(TARGET_PYTHON_COMMENTS));
      }
    });
  }
  
  private void pythonTokenize() {
    // Two passes: tokens without line counts, then AddLineNumbersImpl writes the tokenized AST
    // that Python structuring reads.
    runTask(PythonTokenizeImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_PYTHON_PREPROCESSED));
        lparms.addParm("target-path", uparms.getValue(TARGET_PYTHON_TOKENIZE_NO_LINE_COUNT));
      }
    });
    runTask(AddLineNumbersImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_PYTHON_TOKENIZE_NO_LINE_COUNT));
        lparms.addParm("target-path", uparms.getValue(TARGET_PYTHON_TOKENIZE_AST));
      }
    });
  }
    
  private void pythonStructure() {
    // Writes the Python structure AST; pythonBuildLocalClassCatalog then reads that AST, which is
    // why it runs second.
    runTask(PythonStructureImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_PYTHON_TOKENIZE_AST));
        lparms.addParm("target-path", uparms.getValue(TARGET_PYTHON_STRUCTURE_AST));
        lparms.addParm("target-json", uparms.getValue(TARGET_METRICS_SUMMARY_JSON));
        lparms.addParm(PARAMETER_DETAIL_RESULTS, uparms.getValue(DriverParameters.DriverEnum.PARAMETER_DETAIL_RESULTS));
      }
    });
    pythonBuildLocalClassCatalog();
  }
  
  private void pythonBuildGraphModel(DriverEnum source) {
    // Python graph build. Unlike the Dart and C/C++ builds, it also receives "parameter-language"
    // set to "python"; its target-rdf-3 and target-rdf-4 outputs feed the merge stage and
    // name-matching mode.
    runTask(PythonBuildGraphModelImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(source));
        lparms.addParm("source-json-1", uparms.getValue(TARGET_PYTHON_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("source-json-2", uparms.getValue(TARGET_PYTHON_PREPROCESSED_FILES_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_PYTHON_STRUCTURE_SSA_AST));
        lparms.addParm("target-graphml-1", uparms.getValue(TARGET_PYTHON_LOCAL_DATA_DEPENDENCIES_GRAPHML));
        lparms.addParm("target-graphml-2", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_CALLS_GRAPHML));
        lparms.addParm("target-graphml-3", uparms.getValue(TARGET_PYTHON_STRUCTURE_LOCAL_COMBINED_GRAPHML));
        lparms.addParm("target-rdf-1", uparms.getValue(TARGET_PYTHON_STRUCTURE_LOCAL_DATA_DEPENDENCIES_RDF));
        lparms.addParm("target-rdf-2", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_CALLS_RDF));
        lparms.addParm("target-rdf-3", uparms.getValue(TARGET_PYTHON_STRUCTURE_LOCAL_COMBINED_RDF));
        lparms.addParm("target-graphml-4", uparms.getValue(TARGET_PYTHON_STRUCTURE_SIMPLE_NAME_MATCHING_GRAPHML));
        lparms.addParm("target-rdf-4", uparms.getValue(TARGET_PYTHON_STRUCTURE_SIMPLE_NAME_MATCHING_RDF));
        lparms.addParm("target-rdf-5", uparms.getValue(TARGET_PYTHON_STRUCTURE_LOCAL_COMBINED_NO_PACKAGE_RDF));
        lparms.addParm("target-text-2", uparms.getValue(TARGET_PYTHON_STRUCTURE_LOUVAN_TEXT));
        lparms.addParm("parameter-language", "python");
        lparms.addParm("target-csv", uparms.getValue(TARGET_PYTHON_TYPE_COVERAGE_CSV));
        lparms.addParm("target-ast-1", uparms.getValue(TARGET_AST_1));
        lparms.addParm("target-ast-2", uparms.getValue(TARGET_AST_2));
      }
    });
  }

  // ----- <<<<<< CPP UNIQUE STEPS >>>>>>>> ---------------------------------------------------------------------------------------------------------
  private void cppPreprocess() {
    // C/C++ preprocessing writes the preprocessed text and the preprocessed-files JSON later read
    // by the C/C++ graph build.
    runTask(CppPreprocessImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(CPP_SOURCE));
        lparms.addParm("target-path", uparms.getValue(TARGET_CPP_PREPROCESSED));
        lparms.addParm("target-json", uparms.getValue(TARGET_CPP_PREPROCESSED_FILES_JSON));
      }
    });
    // Reads the original C/C++ sources and the preprocessed text, so it runs after preprocessing.
    runTask(ExtractCommentsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(CPP_SOURCE));
        lparms.addParm("source-text", uparms.getValue(TARGET_CPP_PREPROCESSED));
        lparms.addParm("target-path", uparms.getValue(TARGET_CPP_COMMENTS));
      }
    });
  }

  private void cppTokenize() {
    // Tokens are written without line counts first; the next task adds line numbers to produce the
    // AST that structuring reads.
    runTask(CppTokenizeImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_CPP_PREPROCESSED));
        lparms.addParm("target-path", uparms.getValue(TARGET_CPP_TOKENIZE_NO_LINE_COUNT));
      }
    });
    runTask(AddLineNumbersImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_CPP_TOKENIZE_NO_LINE_COUNT));
        lparms.addParm("target-path", uparms.getValue(TARGET_CPP_TOKENIZE_AST));
      }
    });
  }

  private void cppStructure() {
    // Writes the C/C++ structure AST; the local catalog build that follows reads it.
    runTask(CppStructureImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_CPP_TOKENIZE_AST));
        lparms.addParm("target-path", uparms.getValue(TARGET_CPP_STRUCTURE_AST));
        lparms.addParm("target-json", uparms.getValue(TARGET_METRICS_SUMMARY_JSON));
        lparms.addParm(PARAMETER_DETAIL_RESULTS, uparms.getValue(DriverParameters.DriverEnum.PARAMETER_DETAIL_RESULTS));
      }
    });
    cppBuildLocalClassCatalog();
  }

  private void cppBuildGraphModel(DriverEnum source) {
    // C/C++ graph build, with the same input and output keys as the Dart build, under C/C++ names.
    runTask(CppBuildGraphModelImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(source));
        lparms.addParm("source-json-1", uparms.getValue(TARGET_CPP_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("source-json-2", uparms.getValue(TARGET_CPP_PREPROCESSED_FILES_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_CPP_STRUCTURE_SSA_AST));
        lparms.addParm("target-graphml-1", uparms.getValue(TARGET_CPP_LOCAL_DATA_DEPENDENCIES_GRAPHML));
        lparms.addParm("target-graphml-2", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_CALLS_GRAPHML));
        lparms.addParm("target-graphml-3", uparms.getValue(TARGET_CPP_STRUCTURE_LOCAL_COMBINED_GRAPHML));
        lparms.addParm("target-rdf-1", uparms.getValue(TARGET_CPP_STRUCTURE_LOCAL_DATA_DEPENDENCIES_RDF));
        lparms.addParm("target-rdf-2", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_CALLS_RDF));
        lparms.addParm("target-rdf-3", uparms.getValue(TARGET_CPP_STRUCTURE_LOCAL_COMBINED_RDF));
        lparms.addParm("target-graphml-4", uparms.getValue(TARGET_CPP_STRUCTURE_SIMPLE_NAME_MATCHING_GRAPHML));
        lparms.addParm("target-rdf-4", uparms.getValue(TARGET_CPP_STRUCTURE_SIMPLE_NAME_MATCHING_RDF));
        lparms.addParm("target-rdf-5", uparms.getValue(TARGET_CPP_STRUCTURE_LOCAL_COMBINED_NO_PACKAGE_RDF));
        lparms.addParm("target-text-2", uparms.getValue(TARGET_CPP_STRUCTURE_LOUVAN_TEXT));
        lparms.addParm("target-csv", uparms.getValue(TARGET_CPP_TYPE_COVERAGE_CSV));
        lparms.addParm("target-ast-1", uparms.getValue(TARGET_AST_1));
        lparms.addParm("target-ast-2", uparms.getValue(TARGET_AST_2));
      }
    });
  }

  // =====================================================================================================================
  // ----- OTHER SINGLE STEPS ---------------------------------------------------------------------------------------------------------
  // =====================================================================================================================
  private void analyzeQsUiMessage() {
    // Reads the UI message JSON and writes an HTML file.
    runTask(CryptoMessageAnalyzerImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(SOURCE_QS_UI_MESSAGE_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_QS_UI_MESSAGE_HTML));
      }
    });
  }

  private void generateJarFileList() {
    // Reads the jar-files source and writes a Maven Java target plus a Maven class catalog JSON.
    runTask(GenerateJarFileListImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(SOURCE_JAR_FILES));
        lparms.addParm("target-path", uparms.getValue(TARGET_MAVEN_JAVA));
        lparms.addParm("target-json", uparms.getValue(TARGET_JAVA_CLASS_CATALOG_MAVEN_JSON));
      }
    });
  }

  private void normalizeJavaClassCatalog() {
    // Reads the Java source catalog, which execute may have repointed, and writes a normalized
    // catalog with a status JSON.
    runTask(NormalizeClassCatalogImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(SOURCE_JAVA_CLASS_CATALOG_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_JAVA_CLASS_CATALOG_NORMALIZED_JSON));
        lparms.addParm("target-json", uparms.getValue(TARGET_JAVA_CLASS_CATALOG_NORMALIZED_STATUS_JSON));
      }
    });
  }

  private void javaMergeDependencies_01() {
    // Stage one merges the local combined RDF with the local class catalog into the global
    // integrated RDF and GraphML. Every stage passes a language tag; the C/C++ stages use "c".
    runTask(MergeDependenciesImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_JAVA_STRUCTURE_LOCAL_COMBINED_RDF));
        lparms.addParm("target-path", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_INTEGRATED_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_INTEGRATED_GRAPHML));
        lparms.addParm("source-json", uparms.getValue(TARGET_JAVA_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("parameter-language", "java");
      }
    });
  }

  private void javaCompleteDependencies_02() {
    // Stage two reads both the local combined RDF and stage one's output, and writes the complete
    // RDF that stage three reads.
    runTask(CompleteDependenciesImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_JAVA_STRUCTURE_LOCAL_COMBINED_RDF));
        lparms.addParm("source-rdf", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_INTEGRATED_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_INTEGRATED_COMPLETE_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_INTEGRATED_COMPLETE_GRAPHML));
        lparms.addParm("parameter-language", "java");
      }
    });
  }

  private void javaIsolateDependencies_03() {
    // Stage three isolates the complete RDF into the isolated complete RDF, using the
    // knowledge-base DB as an extra input.
    runTask(IsolateDependenciesImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_INTEGRATED_COMPLETE_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_INTEGRATED_ISOLATED_COMPLETE_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_INTEGRATED_ISOLATED_COMPLETE_GRAPHML));
        lparms.addParm("parameter-language", "java");
        lparms.addParm(SOURCE_KNOWLEDGE_BASE_DB, uparms.getValue(DriverParameters.DriverEnum.SOURCE_KNOWLEDGE_BASE_DB));
      }
    });
  }

  private void javaPropagateConstants_04() {
      // Stage four reads stage three's output and rereads the local combined RDF, and writes the
      // data-trace RDF that stage five and some language reports use.
      runTask(PropagateConstantsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_INTEGRATED_ISOLATED_COMPLETE_RDF));
        lparms.addParm("source-rdf", uparms.getValue(TARGET_JAVA_STRUCTURE_LOCAL_COMBINED_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_GRAPHML));
        lparms.addParm("parameter-language", "java");
      }
    });
  }

  private void javaCollapseConstants_05() {
      // Stage five reads the data-trace RDF and writes the collapsed variant.
      runTask(CollapseConstantsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_COLLAPSED_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_COLLAPSED_GRAPHML));
        lparms.addParm("parameter-language", "java");
      }
    });
  }

  private void javaRemoveNonConstants_06() {
      // Stage six reads the collapsed RDF and writes the constants-only RDF and GraphML.
      runTask(RemoveNonConstantsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_COLLAPSED_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_GRAPHML));
        lparms.addParm("parameter-language", "java");
      }
    });
  }

  private void javaRetainFiltered_07() {
      // Stage seven reads the constants-only RDF and writes the filtered variant, again given the
      // knowledge-base DB.
      runTask(RetainFilteredImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_FILTERED_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_FILTERED_GRAPHML));
        lparms.addParm("parameter-language", "java");
        lparms.addParm(SOURCE_KNOWLEDGE_BASE_DB, uparms.getValue(DriverParameters.DriverEnum.SOURCE_KNOWLEDGE_BASE_DB));
      }
    });
  }

  // -----(DART)---------------------------------------------------------------------------------------------------------------------
  private void dartMergeDependencies_01() {
    // Dart versions of the seven stages, with the same file chain under Dart keys and the tag
    // "dart".
    runTask(MergeDependenciesImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_DART_STRUCTURE_LOCAL_COMBINED_RDF));
        lparms.addParm("source-json", uparms.getValue(TARGET_DART_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_INTEGRATED_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_INTEGRATED_GRAPHML));
        lparms.addParm("parameter-language", "dart");
      }
    });
  }

  private void dartCompleteDependencies_02() {
    // Dart stage two reads the Dart local combined RDF and the stage-one global integrated RDF.
    runTask(CompleteDependenciesImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_DART_STRUCTURE_LOCAL_COMBINED_RDF));
        lparms.addParm("source-rdf", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_INTEGRATED_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_INTEGRATED_COMPLETE_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_INTEGRATED_COMPLETE_GRAPHML));
        lparms.addParm("parameter-language", "dart");
      }
    });
  }

  private void dartIsolateDependencies_03() {
    runTask(IsolateDependenciesImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_INTEGRATED_COMPLETE_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_INTEGRATED_ISOLATED_COMPLETE_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_INTEGRATED_ISOLATED_COMPLETE_GRAPHML));
        lparms.addParm("parameter-language", "dart");
        lparms.addParm(SOURCE_KNOWLEDGE_BASE_DB, uparms.getValue(DriverParameters.DriverEnum.SOURCE_KNOWLEDGE_BASE_DB));
      }
    });
  }

  private void dartPropagateConstants_04() {
      // Dart stage four also rereads the Dart local combined RDF.
      runTask(PropagateConstantsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_INTEGRATED_ISOLATED_COMPLETE_RDF));
        lparms.addParm("source-rdf", uparms.getValue(TARGET_DART_STRUCTURE_LOCAL_COMBINED_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_GRAPHML));
        lparms.addParm("parameter-language", "dart");
      }
    });
  }

  private void dartCollapseConstants_05() {
      runTask(CollapseConstantsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_COLLAPSED_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_COLLAPSED_GRAPHML));
        lparms.addParm("parameter-language", "dart");
      }
    });
  }

  private void dartRemoveNonConstants_06() {
      runTask(RemoveNonConstantsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_COLLAPSED_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_GRAPHML));
        lparms.addParm("parameter-language", "dart");
      }
    });
  }

  private void dartRetainFiltered_07() {
      runTask(RetainFilteredImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_FILTERED_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_DART_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_FILTERED_GRAPHML));
        lparms.addParm("parameter-language", "dart");
        lparms.addParm(SOURCE_KNOWLEDGE_BASE_DB, uparms.getValue(DriverParameters.DriverEnum.SOURCE_KNOWLEDGE_BASE_DB));
        lparms.addParm("parameter-language", "dart");
      }
    });
  }

  // -----(CPP)---------------------------------------------------------------------------------------------------------------------
  private void cppMergeDependencies_01() {
    // C/C++ versions of the seven stages, tagged "c", with the same file chain under C/C++ keys.
    runTask(MergeDependenciesImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_CPP_STRUCTURE_LOCAL_COMBINED_RDF));
        lparms.addParm("source-json", uparms.getValue(TARGET_CPP_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_INTEGRATED_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_INTEGRATED_GRAPHML));
        lparms.addParm("parameter-language", "c");
      }
    });
  }

  private void cppCompleteDependencies_02() {
    runTask(CompleteDependenciesImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_CPP_STRUCTURE_LOCAL_COMBINED_RDF));
        lparms.addParm("source-rdf", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_INTEGRATED_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_INTEGRATED_COMPLETE_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_INTEGRATED_COMPLETE_GRAPHML));
        lparms.addParm("parameter-language", "c");
      }
    });
  }

  private void cppIsolateDependencies_03() {
    runTask(IsolateDependenciesImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_INTEGRATED_COMPLETE_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_INTEGRATED_ISOLATED_COMPLETE_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_INTEGRATED_ISOLATED_COMPLETE_GRAPHML));
        lparms.addParm("parameter-language", "c");
        lparms.addParm(SOURCE_KNOWLEDGE_BASE_DB, uparms.getValue(DriverParameters.DriverEnum.SOURCE_KNOWLEDGE_BASE_DB));
        lparms.addParm("parameter-language", "c");
      }
    });
  }

  /**
   * C/C++ stage four reads stage three's output and the C/C++ local combined RDF.
   */
  private void cppPropagateConstants_04() {
      runTask(PropagateConstantsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_INTEGRATED_ISOLATED_COMPLETE_RDF));
        lparms.addParm("source-rdf", uparms.getValue(TARGET_CPP_STRUCTURE_LOCAL_COMBINED_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_GRAPHML));
        lparms.addParm("parameter-language", "c");
      }
    });
  }

  private void cppCollapseConstants_05() {
      runTask(CollapseConstantsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_COLLAPSED_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_COLLAPSED_GRAPHML));
        lparms.addParm("parameter-language", "c");
      }
    });
  }

  private void cppRemoveNonConstants_06() {
      runTask(RemoveNonConstantsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_COLLAPSED_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_GRAPHML));
        lparms.addParm("parameter-language", "c");
      }
    });
  }

  private void cppRetainFiltered_07() {
      runTask(RetainFilteredImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_FILTERED_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_CPP_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_FILTERED_GRAPHML));
        lparms.addParm("parameter-language", "c");
        lparms.addParm(SOURCE_KNOWLEDGE_BASE_DB, uparms.getValue(DriverParameters.DriverEnum.SOURCE_KNOWLEDGE_BASE_DB));
        lparms.addParm("parameter-language", "c");
      }
    });
  }

  // -----(python)---------------------------------------------------------------------------------------------------------------------
  private void pythonMergeDependencies_01() {
    // Python versions of the seven stages, tagged "python", with the same file chain under Python
    // keys.
    runTask(MergeDependenciesImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_PYTHON_STRUCTURE_LOCAL_COMBINED_RDF));
        lparms.addParm("source-json", uparms.getValue(TARGET_PYTHON_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_INTEGRATED_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_INTEGRATED_GRAPHML));
        lparms.addParm("parameter-language", "python");
      }
    });
  }

  private void pythonCompleteDependencies_02() {
    runTask(CompleteDependenciesImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_PYTHON_STRUCTURE_LOCAL_COMBINED_RDF));
        lparms.addParm("source-rdf", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_INTEGRATED_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_INTEGRATED_COMPLETE_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_INTEGRATED_COMPLETE_GRAPHML));
        lparms.addParm("parameter-language", "python");
      }
    });
  }

  private void pythonIsolateDependencies_03() {
    runTask(IsolateDependenciesImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_INTEGRATED_COMPLETE_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_INTEGRATED_ISOLATED_COMPLETE_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_INTEGRATED_ISOLATED_COMPLETE_GRAPHML));
        lparms.addParm("parameter-language", "python");
        lparms.addParm(SOURCE_KNOWLEDGE_BASE_DB, uparms.getValue(DriverParameters.DriverEnum.SOURCE_KNOWLEDGE_BASE_DB));
      }
    });
  }

  /**
   * Python stage four writes the data-trace RDF that pythonAnalyzeModel passes to the Python
   * report.
   */
  private void pythonPropagateConstants_04() {
      runTask(PropagateConstantsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_INTEGRATED_ISOLATED_COMPLETE_RDF));
        lparms.addParm("source-rdf", uparms.getValue(TARGET_PYTHON_STRUCTURE_LOCAL_COMBINED_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_GRAPHML));
        lparms.addParm("parameter-language", "python");
      }
    });
  }

  private void pythonCollapseConstants_05() {
      runTask(CollapseConstantsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_COLLAPSED_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_COLLAPSED_GRAPHML));
        lparms.addParm("parameter-language", "python");
      }
    });
  }

  private void pythonRemoveNonConstants_06() {
      runTask(RemoveNonConstantsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_COLLAPSED_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_GRAPHML));
        lparms.addParm("parameter-language", "python");
      }
    });
  }

  private void pythonRetainFiltered_07() {
      runTask(RetainFilteredImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_RDF));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_FILTERED_RDF));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_PYTHON_STRUCTURE_GLOBAL_INTEGRATED_CONSTANTS_ONLY_FILTERED_GRAPHML));
        lparms.addParm("parameter-language", "python");
        lparms.addParm(SOURCE_KNOWLEDGE_BASE_DB, uparms.getValue(DriverParameters.DriverEnum.SOURCE_KNOWLEDGE_BASE_DB));
        lparms.addParm("parameter-language", "python");
      }
    });
  }

  // ----- BUILD_RCG_DASHBOARD_AND_CBOM_FROM_MODEL ---------------------------------------------------------------------------------------------------------
  private void javaBuildRcgDashboardAndCBOMFromModel(DriverEnum source) {
      // Report step: reads the RDF key passed in, the local catalog and the metrics summary, and
      // writes findings, CBOM, dashboard, CycloneDX CBOM and knowledge-base JSON. All language
      // variants write to these same shared keys, so a later language run in one scan targets the
      // same files as an earlier one.
      runTask(BuildRcgSummaryAndCBOMFromModelImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(source));
        lparms.addParm("source-json-1", uparms.getValue(TARGET_JAVA_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("source-json-2", uparms.getValue(TARGET_METRICS_SUMMARY_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_FINDINGS_JSON));
        lparms.addParm("target-json-1", uparms.getValue(TARGET_CBOM_JSON));
        lparms.addParm("target-json-2", uparms.getValue(TARGET_DASHBOARD_JSON));
        lparms.addParm("target-json-3", uparms.getValue(TARGET_CYCLONEDX_CBOM_JSON));
        lparms.addParm("target-json-4", uparms.getValue(TARGET_KNOWLWDGE_BASE_JSON));
        lparms.addParm(PARAMETER_EXTERNAL_TARGET, PARAMETER_EXTERNAL_TARGET);
        lparms.addParm(SOURCE_KNOWLEDGE_BASE_DB, uparms.getValue(DriverParameters.DriverEnum.SOURCE_KNOWLEDGE_BASE_DB));
        // The project root comes from the ROOT parameter.
        lparms.addParm("parameter-root", uparms.getValue(ROOT));
        lparms.addParm("parameter-language", "java");
      }
    });
  }

  private void dartBuildRcgDashboardAndCBOMFromModel(DriverEnum source) {
      // Dart report: same outputs, with the Dart local catalog as source-json-1.
      runTask(BuildRcgSummaryAndCBOMFromModelImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(source));
        lparms.addParm("source-json-1", uparms.getValue(TARGET_DART_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("source-json-2", uparms.getValue(TARGET_METRICS_SUMMARY_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_FINDINGS_JSON));
        lparms.addParm("target-json-1", uparms.getValue(TARGET_CBOM_JSON));
        lparms.addParm("target-json-2", uparms.getValue(TARGET_DASHBOARD_JSON));
        lparms.addParm("target-json-3", uparms.getValue(TARGET_CYCLONEDX_CBOM_JSON));
        lparms.addParm("target-json-4", uparms.getValue(TARGET_KNOWLWDGE_BASE_JSON));
        lparms.addParm(PARAMETER_EXTERNAL_TARGET, PARAMETER_EXTERNAL_TARGET);
        lparms.addParm("parameter-root", uparms.getValue(ROOT));
        lparms.addParm(SOURCE_KNOWLEDGE_BASE_DB, uparms.getValue(DriverParameters.DriverEnum.SOURCE_KNOWLEDGE_BASE_DB));
        lparms.addParm("parameter-language", "dart");
      }
    });
  }

  private void pythonBuildRcgDashboardAndCBOMFromModel(DriverEnum source) {
      // Python report: same outputs, plus the tab-size parameter.
      runTask(BuildRcgSummaryAndCBOMFromModelImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(source));
        lparms.addParm("source-json-1", uparms.getValue(TARGET_PYTHON_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("source-json-2", uparms.getValue(TARGET_METRICS_SUMMARY_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_FINDINGS_JSON));
        lparms.addParm("target-json-1", uparms.getValue(TARGET_CBOM_JSON));
        lparms.addParm("target-json-2", uparms.getValue(TARGET_DASHBOARD_JSON));
        lparms.addParm("target-json-3", uparms.getValue(TARGET_CYCLONEDX_CBOM_JSON));
        lparms.addParm("target-json-4", uparms.getValue(TARGET_KNOWLWDGE_BASE_JSON));
        lparms.addParm(PARAMETER_EXTERNAL_TARGET, PARAMETER_EXTERNAL_TARGET);
        lparms.addParm("parameter-root", uparms.getValue(ROOT));
        lparms.addParm(SOURCE_KNOWLEDGE_BASE_DB, uparms.getValue(DriverParameters.DriverEnum.SOURCE_KNOWLEDGE_BASE_DB));
        lparms.addParm("parameter-language", "python");
        lparms.addParm("parameter-tab-size", uparms.getValue(PARAMETER_TAB_SIZE));
      }
    });
  }

  private void cppBuildRcgDashboardAndCBOMFromModel(DriverEnum source) {
      // C/C++ report: writes the findings, CBOM, dashboard and CycloneDX outputs, with the C/C++
      // local catalog and the tag "c".
      runTask(BuildRcgSummaryAndCBOMFromModelImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(source));
        lparms.addParm("source-json-1", uparms.getValue(TARGET_CPP_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("source-json-2", uparms.getValue(TARGET_METRICS_SUMMARY_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_FINDINGS_JSON));
        lparms.addParm("target-json-1", uparms.getValue(TARGET_CBOM_JSON));
        lparms.addParm("target-json-2", uparms.getValue(TARGET_DASHBOARD_JSON));
        lparms.addParm("target-json-3", uparms.getValue(TARGET_CYCLONEDX_CBOM_JSON));
        lparms.addParm(PARAMETER_EXTERNAL_TARGET, PARAMETER_EXTERNAL_TARGET);
        lparms.addParm("parameter-root", uparms.getValue(ROOT));
        lparms.addParm(SOURCE_KNOWLEDGE_BASE_DB, uparms.getValue(DriverParameters.DriverEnum.SOURCE_KNOWLEDGE_BASE_DB));
        lparms.addParm("parameter-language", "c");
      }
    });
  }

  private void jarBuildRcgDashboardAndCBOMFromModel() {
      // Jar report: the source is fixed to the jar data-trace RDF, and the jar catalog JSON stands
      // in the place the other languages use for their local class catalog.
      runTask(BuildRcgSummaryAndCBOMFromModelImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_JAR_STRUCTURE_GLOBAL_ISOLATED_DATA_TRACE_RDF));
        lparms.addParm("source-json-1", uparms.getValue(TARGET_JAR_CATALOG_JSON));
        lparms.addParm("source-json-2", uparms.getValue(TARGET_METRICS_SUMMARY_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_FINDINGS_JSON));
        lparms.addParm("target-json-1", uparms.getValue(TARGET_CBOM_JSON));
        lparms.addParm("target-json-2", uparms.getValue(TARGET_DASHBOARD_JSON));
        lparms.addParm("target-json-3", uparms.getValue(TARGET_CYCLONEDX_CBOM_JSON));
        lparms.addParm("target-json-4", uparms.getValue(TARGET_KNOWLWDGE_BASE_JSON));
        lparms.addParm(PARAMETER_EXTERNAL_TARGET, PARAMETER_EXTERNAL_TARGET);
        lparms.addParm("parameter-root", uparms.getValue(ROOT));
        lparms.addParm(SOURCE_KNOWLEDGE_BASE_DB, uparms.getValue(DriverParameters.DriverEnum.SOURCE_KNOWLEDGE_BASE_DB));
        lparms.addParm("parameter-language", "jar");
      }
    });
  }

  // ----- HEAVY LIFTING ======================================================================================================
  private DriverEnum javaExternalizeNestedCalls(DriverEnum source) {
    // Reads the given AST and the local Java catalog, and writes the nested-calls-resolved AST
    // plus a JSON of catalog methods not found. The processing-mode parameter is passed through.
    runTask(ExternalizeNestedCallsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(source));
        lparms.addParm("source-json", uparms.getValue(TARGET_JAVA_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_JAVA_NESTED_CALLS_RESOLVED_AST));
        lparms.addParm("target-json", uparms.getValue(TARGET_JAVA_CLASS_CATALOG_MISSING_METHODS_JSON));
        lparms.addParm("parameter-processing-mode", uparms.getValue(DriverParameters.DriverEnum.PARAMETER_PROCESSING_MODE));
        lparms.addParm("parameter-language", "java");
      }
    });
    // Returning the written key ties the next step's input to this step's output instead of
    // repeating the constant at each call site.
    return TARGET_JAVA_NESTED_CALLS_RESOLVED_AST;
  }

  private DriverEnum dartExternalizeNestedCalls(DriverEnum source) {
    // Dart counterpart; it returns the Dart nested-calls-resolved AST key.
    runTask(ExternalizeNestedCallsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(source));
        lparms.addParm("source-json", uparms.getValue(TARGET_DART_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_DART_NESTED_CALLS_RESOLVED_AST));
        lparms.addParm("target-json", uparms.getValue(TARGET_DART_CLASS_CATALOG_MISSING_METHODS_JSON));
        lparms.addParm("parameter-processing-mode", uparms.getValue(DriverParameters.DriverEnum.PARAMETER_PROCESSING_MODE));
        lparms.addParm("parameter-language", "dart");
      }
    });
    return TARGET_DART_NESTED_CALLS_RESOLVED_AST;
  }

  private DriverEnum pythonExternalizeNestedCalls(DriverEnum source) {
    // Python counterpart; it returns the Python nested-calls-resolved AST key.
    runTask(ExternalizeNestedCallsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(source));
        lparms.addParm("source-json", uparms.getValue(TARGET_PYTHON_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_PYTHON_NESTED_CALLS_RESOLVED_AST));
        lparms.addParm("target-json", uparms.getValue(TARGET_PYTHON_CLASS_CATALOG_MISSING_METHODS_JSON));
        lparms.addParm("parameter-processing-mode", uparms.getValue(DriverParameters.DriverEnum.PARAMETER_PROCESSING_MODE));
        lparms.addParm("parameter-language", "python");
      }
    });
    return TARGET_PYTHON_NESTED_CALLS_RESOLVED_AST;
  }

  private DriverEnum cppExternalizeNestedCalls(DriverEnum source) {
    // C/C++ counterpart, tagged "c"; it returns the C/C++ nested-calls-resolved AST key.
    runTask(ExternalizeNestedCallsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(source));
        lparms.addParm("source-json", uparms.getValue(TARGET_CPP_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_CPP_NESTED_CALLS_RESOLVED_AST));
        lparms.addParm("target-json", uparms.getValue(TARGET_CPP_CLASS_CATALOG_MISSING_METHODS_JSON));
        lparms.addParm("parameter-processing-mode", uparms.getValue(DriverParameters.DriverEnum.PARAMETER_PROCESSING_MODE));
        lparms.addParm("parameter-language", "c");
      }
    });
    return TARGET_CPP_NESTED_CALLS_RESOLVED_AST;
  }

  private void extractClassesFromJar() {
      // Jar extraction writes the jar catalog JSON, which generateJarModel and the jar report
      // read, along with class files and byte-code text, GraphML and JSON.
      runTask(JarExtractorImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(SOURCE_JAR_FILES));
        lparms.addParm("target-path", uparms.getValue(TARGET_JAR_CATALOG_JSON));
        lparms.addParm("target-class", uparms.getValue(TARGET_JAVA_CLASS));
        lparms.addParm("target-text", uparms.getValue(TARGET_BYTE_CODE_TXT));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_BYTE_CODE_GRAPHML));
        lparms.addParm("target-json", uparms.getValue(TARGET_BYTE_CODE_JSON));
      }
    });
  }

  private DriverEnum javaParser(DriverEnum javaSource) {
    // Preprocesses the Java source named by the caller's key into preprocessed text and a
    // preprocessed-files JSON.
    runTask(JavaPreprocessImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(javaSource));
        lparms.addParm("target-path", uparms.getValue(TARGET_JAVA_PREPROCESSED));
        lparms.addParm("target-json", uparms.getValue(TARGET_JAVA_PREPROCESSED_FILES_JSON));
      }
    });
    // Comment extraction reads the original sources and the preprocessed text, so it must follow
    // preprocessing.
    runTask(ExtractCommentsImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(JAVA_SOURCE));
        lparms.addParm("source-text", uparms.getValue(TARGET_JAVA_PREPROCESSED));
        lparms.addParm("target-path", uparms.getValue(TARGET_JAVA_COMMENTS));
      }
    });
    // The tokenizer writes an AST without line numbers, which the next task turns into the
    // tokenized AST.
    runTask(JavaTokenizeImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_JAVA_PREPROCESSED));
        lparms.addParm("target-path", uparms.getValue(TARGET_JAVA_TOKENIZE_NO_LINE_NUMBERS_AST));
      }
    });
    runTask(AddLineNumbersImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_JAVA_TOKENIZE_NO_LINE_NUMBERS_AST));
        lparms.addParm("target-path", uparms.getValue(TARGET_JAVA_TOKENIZE_AST));
      }
    });
    // Finishes with structuring and returns its structure AST key.
    return javaStructureJava();
  }

  private DriverEnum javaStructureJava() {
    // Structuring reads the tokenized AST and the local class catalog. javaBuildLocalClassCatalog
    // then rebuilds that catalog from the new structure AST, so this task sees the catalog as it
    // stood before this run's rebuild.
    runTask(JavaStructureImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_JAVA_TOKENIZE_AST));
        lparms.addParm("source-json-1", uparms.getValue(TARGET_JAVA_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_JAVA_STRUCTURE_AST));
        lparms.addParm("target-json", uparms.getValue(TARGET_METRICS_SUMMARY_JSON));
        lparms.addParm(PARAMETER_DETAIL_RESULTS, uparms.getValue(DriverParameters.DriverEnum.PARAMETER_DETAIL_RESULTS));
      }
    });
    javaBuildLocalClassCatalog();
    // Callers use this key as the input for nested-call externalization.
    return TARGET_JAVA_STRUCTURE_AST;
  }

  private void dartBuildClassCatalog(DriverEnum source) {
    // Reads the given AST and the Dart preprocessed-files JSON, and writes a generated Dart
    // catalog plus a status JSON.
    runTask(BuildDartClassCatalogImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(source));
        lparms.addParm("source-json", uparms.getValue(TARGET_DART_PREPROCESSED_FILES_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_GENERATED_DART_CLASS_CATALOG_JSON));
        lparms.addParm("target-json", uparms.getValue(TARGET_DART_CLASS_CATALOG_STATUS_JSON));
        lparms.addParm("parameter-language", "dart");
      }
    });
  }

  private void pythonBuildClassCatalog(DriverEnum source) {
    // Reads the given AST and the local Python catalog, and writes a status JSON.
    runTask(BuildPythonClassCatalogImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(source));
        lparms.addParm("source-json", uparms.getValue(TARGET_PYTHON_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("target-json", uparms.getValue(TARGET_PYTHON_CLASS_CATALOG_STATUS_JSON));
        lparms.addParm("parameter-language", "python");
      }
    });
}

  private void javaBuildClassCatalog(DriverEnum source) {
    // Reads the given AST and the local Java catalog, and writes a status JSON. Callers pass the
    // SSA AST, the structure AST or the library AST.
    runTask(BuildJavaClassCatalogImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(source));
        lparms.addParm("source-json", uparms.getValue(TARGET_JAVA_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("target-json", uparms.getValue(TARGET_JAVA_CLASS_CATALOG_STATUS_JSON));
        lparms.addParm("parameter-language", "java");
      }
    });
  }

  // ----- BUILD LOCAL CLASS CATALOG FILES ---------------------------------------------------------------------------------------------------------
  private void javaBuildLocalClassCatalog() {
    // Builds the local Java catalog from the structure AST, with the source catalog and
    // knowledge-base DB as inputs. It writes the catalog, a status JSON and the knowledge-base
    // JSON.
    runTask(BuildLocalClassCatalogImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_JAVA_STRUCTURE_AST));
        lparms.addParm("source-json", uparms.getValue(SOURCE_JAVA_CLASS_CATALOG_JSON));
        lparms.addParm("target-json-1", uparms.getValue(TARGET_JAVA_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("target-json-2", uparms.getValue(TARGET_JAVA_LOCAL_CLASS_CATALOG_STATUS_JSON));
        lparms.addParm("target-json-4", uparms.getValue(TARGET_KNOWLWDGE_BASE_JSON));
        lparms.addParm(SOURCE_KNOWLEDGE_BASE_DB, uparms.getValue(DriverParameters.DriverEnum.SOURCE_KNOWLEDGE_BASE_DB));
        lparms.addParm("parameter-language", "java");
      }
    });
    // Reads and writes the same local catalog path, rewriting it in place. It must follow the
    // build so that it works on the freshly written catalog. Of the four local-catalog builds,
    // only the Java one runs this step.
    runTask(ResolveClassCatalogImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_JAVA_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("target-path", uparms.getValue(TARGET_JAVA_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("parameter-language", "java");
      }
    });
  }

  private void dartBuildLocalClassCatalog() {
    // Dart local catalog: built from the Dart structure AST and the Dart source catalog, which
    // execute may have repointed.
    runTask(BuildLocalClassCatalogImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_DART_STRUCTURE_AST));
        lparms.addParm("source-json", uparms.getValue(SOURCE_DART_CLASS_CATALOG_JSON));
        lparms.addParm("target-json-1", uparms.getValue(TARGET_DART_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("target-json-2", uparms.getValue(TARGET_DART_LOCAL_CLASS_CATALOG_STATUS_JSON));
        lparms.addParm("target-json-4", uparms.getValue(TARGET_KNOWLWDGE_BASE_JSON));
        lparms.addParm(SOURCE_KNOWLEDGE_BASE_DB, uparms.getValue(DriverParameters.DriverEnum.SOURCE_KNOWLEDGE_BASE_DB));
        lparms.addParm("parameter-language", "dart");
      }
    });
  }

  private void pythonBuildLocalClassCatalog() {
    // Python local catalog: built from the Python structure AST and the Python source catalog.
    runTask(BuildLocalClassCatalogImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_PYTHON_STRUCTURE_AST));
        lparms.addParm("source-json", uparms.getValue(SOURCE_PYTHON_CLASS_CATALOG_JSON));
        lparms.addParm("target-json-1", uparms.getValue(TARGET_PYTHON_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("target-json-2", uparms.getValue(TARGET_PYTHON_LOCAL_CLASS_CATALOG_STATUS_JSON));
        lparms.addParm("target-json-4", uparms.getValue(TARGET_KNOWLWDGE_BASE_JSON));
        lparms.addParm(SOURCE_KNOWLEDGE_BASE_DB, uparms.getValue(DriverParameters.DriverEnum.SOURCE_KNOWLEDGE_BASE_DB));
        lparms.addParm("parameter-language", "python");
      }
    });
  }

  private void cppBuildLocalClassCatalog() {
    // C/C++ local catalog: built from the C/C++ structure AST and source catalog, tagged "c".
    runTask(BuildLocalClassCatalogImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(TARGET_CPP_STRUCTURE_AST));
        lparms.addParm("source-json", uparms.getValue(SOURCE_CPP_CLASS_CATALOG_JSON));
        lparms.addParm("target-json-1", uparms.getValue(TARGET_CPP_LOCAL_CLASS_CATALOG_JSON));
        lparms.addParm("target-json-2", uparms.getValue(TARGET_CPP_LOCAL_CLASS_CATALOG_STATUS_JSON));
        lparms.addParm("target-json-4", uparms.getValue(TARGET_KNOWLWDGE_BASE_JSON));
        lparms.addParm(SOURCE_KNOWLEDGE_BASE_DB, uparms.getValue(DriverParameters.DriverEnum.SOURCE_KNOWLEDGE_BASE_DB));
        lparms.addParm("parameter-language", "c");
      }
    });
  }

  private void javaBuildGraphModel(DriverEnum source) {
    // Java graph build. Beyond the inputs the other languages use, it reads the tokenized AST
    // (source-ast) and writes annotation text, a transfer-target map and a files-by-frequency
    // JSON. target-rdf-3 feeds the merge stage and target-rdf-4 feeds name-matching mode.
    runTask(JavaBuildGraphModelImpl.class, new LocalParameterList() {
        @Override()
        public void addLocalPrameters(LocalParameters lparms) {
          lparms.addParm("source-path", uparms.getValue(source));
          lparms.addParm("source-json-1", uparms.getValue(TARGET_JAVA_LOCAL_CLASS_CATALOG_JSON));
          lparms.addParm("source-json-2", uparms.getValue(TARGET_JAVA_PREPROCESSED_FILES_JSON));
          lparms.addParm("source-ast", uparms.getValue(TARGET_JAVA_TOKENIZE_AST));
          lparms.addParm("target-text-1", uparms.getValue(TARGET_JAVA_ANNOTATION_TEXT));
          lparms.addParm("target-path", uparms.getValue(TARGET_JAVA_STRUCTURE_SSA_AST));
          lparms.addParm("target-graphml-1", uparms.getValue(TARGET_JAVA_LOCAL_DATA_DEPENDENCIES_GRAPHML));
          lparms.addParm("target-graphml-2", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_CALLS_GRAPHML));
          lparms.addParm("target-graphml-3", uparms.getValue(TARGET_JAVA_STRUCTURE_LOCAL_COMBINED_GRAPHML));
          lparms.addParm("target-rdf-1", uparms.getValue(TARGET_JAVA_STRUCTURE_LOCAL_DATA_DEPENDENCIES_RDF));
          lparms.addParm("target-rdf-2", uparms.getValue(TARGET_JAVA_STRUCTURE_GLOBAL_CALLS_RDF));
          lparms.addParm("target-rdf-3", uparms.getValue(TARGET_JAVA_STRUCTURE_LOCAL_COMBINED_RDF));
          lparms.addParm("target-rdf-4", uparms.getValue(TARGET_JAVA_STRUCTURE_SIMPLE_NAME_MATCHING_RDF));
          lparms.addParm("target-graphml-4", uparms.getValue(TARGET_JAVA_STRUCTURE_SIMPLE_NAME_MATCHING_GRAPHML));
          lparms.addParm("target-rdf-5", uparms.getValue(TARGET_JAVA_STRUCTURE_LOCAL_COMBINED_NO_PACKAGE_RDF));
          lparms.addParm("target-text-2", uparms.getValue(TARGET_JAVA_STRUCTURE_LOUVAN_TEXT));
          lparms.addParm("target-json-1", uparms.getValue(TARGET_JAVA_TRANSFER_TARGET_MAP_JSON));
          lparms.addParm("target-json-2", uparms.getValue(TARGET_JAVA_FILES_BY_FREQUENCY_JSON));
          lparms.addParm("target-csv", uparms.getValue(TARGET_JAVA_TYPE_COVERAGE_CSV));
          // The execution mode is computed while the callback adds its parameters, from the
          // singleSteps field at that moment.
          lparms.addParm("parameter-execution-mode", getExecutionMode());
          lparms.addParm("target-ast-1", uparms.getValue(TARGET_AST_1));
          lparms.addParm("target-ast-2", uparms.getValue(TARGET_AST_2));
        }

        private String getExecutionMode() {
          // Returns the BUILD_DATA_FOR_CRYPTO_ANALYSIS constant when the field contains it,
          // otherwise "default". A call made before processSingleSteps has filled the field yields
          // "default".
          if (singleSteps.contains(BUILD_DATA_FOR_CRYPTO_ANALYSIS)) {
            return BUILD_DATA_FOR_CRYPTO_ANALYSIS;
          } else {
            return "default";
          }
        }
    });
  }

  private void isolateGraphModel(DriverEnum source) {
    // Writes traced-call GraphML and RDF from the given RDF, using the trace-vertex regex
    // parameter as the filter. The output keys are Java-specific whatever source is passed.
    runTask(IsolateGraphModelImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(source));
        lparms.addParm("target-graphml", uparms.getValue(TARGET_JAVA_STRUCTURE_TRACED_CALLS_GRAPHML));
        lparms.addParm("target-rdf", uparms.getValue(TARGET_JAVA_STRUCTURE_TRACED_CALLS_RDF));
        lparms.addParm("parameter-filter", uparms.getValue(PARAMETER_TRACE_VERTEX_REGEX));
      }
    });
  }

  // ------------------------------------------------------------------------------------------------------------------------------------
  public Graph getNamedGraph(final DriverEnum sourceRdf, String name) {
    // Public helper: exports the model for the given RDF key, picks the connector for this
    // project's root, and loads one named graph from disk.
    String projectRoot = cc.getParameterValue(PROJECT_ROOT);
    // runTask returns connectors keyed by project root; the lookup below uses the PROJECT_ROOT
    // value from the config container.
    SortedMap<String, StandaloneConnector> connnector = runTask(ExportGraphModelImpl.class, new LocalParameterList() {
      @Override()
      public void addLocalPrameters(LocalParameters lparms) {
        lparms.addParm("source-path", uparms.getValue(sourceRdf));
      }
    });
    StandaloneConnector c = connnector.get(projectRoot);
    String filePath = uparms.getValue(sourceRdf);
    try {
      String root = c.getSource().getRoot();
      FileInputStream fis = new FileInputStream(root + "/" + filePath.replace("*", "default/" + name));
      return c.getSource().loadAsGraph(projectRoot, fis, c);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return null;
    }
  }

}
