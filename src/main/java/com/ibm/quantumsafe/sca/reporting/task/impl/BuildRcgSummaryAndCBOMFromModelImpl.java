/*
 * Turns the crypto call sites found in a logic-model graph into a JSON crypto-findings report and,
 * for some scan types, a CBOM. execute collects transfer-point, classifier and cluster vertices
 * and walks them twice. The first pass creates one file entry per relative file path under the
 * language child. The second pass builds a crypto info for each call the knowledge base knows and
 * attaches it to an entry from the first pass, so the passes must run in this order. Artifact
 * counts are then summed, results sorted and written, and the CBOM is built from the same findings
 * object.
 */
package com.ibm.quantumsafe.sca.reporting.task.impl;

import com.ibm.quantumsafe.sca.reporting.cbom.CBOMGenerator;
import com.ibm.quantumsafe.sca.reporting.qs.CryptoDecisionTable;
import com.ibm.quantumsafe.sca.reporting.response.CryptoCBOM;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFinding_Children_Children_CryptoInfo_CryptoProperties;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFinding_Children_Children_CryptoVulnerabilities;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings_Children;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings_Children_Children;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings_Children_Children_CryptoInfo;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context;
import com.turandot.common.crypto.CryptoKnowledgeBase;
import com.turandot.common.crypto.MethodAttributesSummary;
import com.turandot.common.ssa.SSAGraphModelImpl;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.constants.OntClass;
import com.turandot.framework.constants.OntProperty;
import com.turandot.framework.constants.VertexProperty;
import com.turandot.framework.gson.GsonHelper;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.utilities.ContentContainer;
import com.turandot.framework.utilities.IntegerUtilities;
import com.turandot.framework.utilities.StringUtilities;
import com.turandot.framework.vertex.Edge;
import com.turandot.framework.vertex.Graph;
import com.turandot.framework.vertex.Vertex;
import com.turandot.framework.vertex.VertexSet;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BuildRcgSummaryAndCBOMFromModelImpl extends SSAGraphModelImpl implements IStandaloneTask {

	/**
	 * Returns an empty TaskStatus once the outputs are written; any lookup or I/O failure
	 * propagates as an exception.
	 */
	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {

		// Need to know the language
		setLanguage(support.getParameterValue("parameter-language"));

		// The knowledge base is confirmed loaded before any isKbName or getMethodAttributesSummary
		// lookup below.
		CryptoKnowledgeBase ckb = CryptoKnowledgeBase.getInstance();
		ckb.confirmLoad(support);
		

		// Write out the CKB in JSON format for debugging
		support.saveToJson("target-json-4", ckb);

		// The root always ends in "/", so stripping it leaves a path with no leading separator,
		// e.g. root "/src/app/" and file "/src/app/a/B.java" give "a/B.java".
		String rootPath = getC14NPath(support);

		// Each finding feeds its title, tooltip and payload names into this table as decision
		// parameters before its outcomes are read.
		CryptoDecisionTable decisionTable = support.getOrCreateSupplementalJsonSource("source-json-1",
				CryptoDecisionTable.class);

		Graph graph = support.getOrCreateSupplementalGraph("source-path", "logic-model");

		String id = support.getParameterValue(PARAMETER_TRANSACTION_ID);

		// Retrieve all of the values of interest
		VertexSet setArtefacts = graph.getVertexList(OntClass.TRANSFERPOINT);
		// One combined set, so both passes see transfer points, classifiers and clusters alike.
		setArtefacts.addAll(graph.getVertexList(OntClass.CLASSIFIER));
		setArtefacts.addAll(graph.getVertexList(OntClass.CLUSTER));

		// This one object is filled by both passes, then counted, sorted, serialized and handed to
		// the CBOM generator.
		CryptoFindings cryptoFindings = CryptoFindings.getInstance();

		cryptoFindings.setId(id);
		cryptoFindings.setName("crypto artifacts");

		CryptoFindings_Children language = cryptoFindings.findOrAddChild(getLanguage());

		// Keyed by relative path, so each file gets one entry however many calls it holds; the
		// second pass finds the entry by the same key.
		Map<String, CryptoFindings_Children_Children> mapFileContent = new TreeMap<>();

		// Build the file content
		for (Vertex v : setArtefacts) {

			// Address all vertex types with path values
			String vertexPath = getVertexPath(v);
			// A vertex with no resolvable path name is reported at the else branch and skipped.
			if (vertexPath != null) {

				if (!ckb.isKbName(getLanguage(), vertexPath)) {
					support.showError("Not Found Crypto Function KB", vertexPath);
				} else {

					// For a cluster this is the first contained vertex carrying a FILE property,
					// or null if there is none; null then gives a null file path and the error
					// below.
					Vertex vPath = getPathVertex(v);

					// Identify the file/path
					String filePathAbs = getFilePath(vPath);

					if (filePathAbs == null) {
						support.showError("File Parameter Expected", v);
					} else {

						// Call line
						Integer callLine = vPath.getIntegerProperty(VertexProperty.LINE_COUNT);

						Map<Integer, List<String>> argValues = new HashMap<Integer, List<String>>();

						ckb.getMethodAttributesSummary(getLanguage(), vertexPath, argValues);

						// Strips the root prefix from the absolute path; see the helper for the
						// case-insensitive match.
						String filePath = getFilePath(filePathAbs, rootPath);

						// Ignore source content if no line count
						if (isValidSegment(callLine, filePath, getLanguage())) {

							// Last path segment, e.g. "a/B.java" gives "B.java".
							String fileName;
							if (filePath.contains("/")) {
								fileName = StringUtils.substringAfterLast(filePath, "/");
							} else {
								fileName = filePath;
							}

							// A fresh id is drawn per vertex, but only the one drawn when the
							// entry is first created is kept.
							String uuidFile = UUID.randomUUID().toString();

							// Build a map of crypto findings including parent nodes
							if (!mapFileContent.containsKey(filePath)) {

								// The first vertex seen for a path creates its entry under the
								// language child; later vertices for the same path reuse it.
								CryptoFindings_Children_Children fileContent = language.adChild();

								mapFileContent.put(filePath, fileContent);
								fileContent.setFile_id(uuidFile);
								fileContent.setFull_name(filePath);

								if (filePath.contains("/")) {
									fileContent.setName(fileName);
								} else {
									fileContent.setName(filePath);
								}
							} else {
								CryptoFindings_Children_Children children = mapFileContent.get(filePath);
							}
						}

					}
				}

			} else { // If NOT Found vertex path -

				support.showError("Path Parameter Expected", v.getName());
			}

		}

		// Post-Process the crypto_info
		for (Vertex v : setArtefacts) {

			String vertexPath = getVertexPath(v);

			if (ckb.isKbName(getLanguage(), vertexPath)) {

				// Identify the file/path
				String filePathAbs = getFilePath(v);
				String filePath = getFilePath(filePathAbs, rootPath);

				// Ensure that we are using the prodecure's call line rather than the payload
				Integer callLine = v.getIntegerProperty(VertexProperty.LINE_COUNT);

				if (isValidSegment(callLine, filePath, getLanguage())) {

					Map<Integer, List<String>> argValues = new HashMap<Integer, List<String>>();
					MethodAttributesSummary cps;
					// Jar content is looked up in the java knowledge base
					if (getLanguage().equals("jar")) {
						cps = ckb.getMethodAttributesSummary("java", vertexPath, argValues);
					} else {
						cps = ckb.getMethodAttributesSummary(getLanguage(), vertexPath, argValues);
					}

										
					
					
					CryptoFindings_Children_Children fileContent = mapFileContent.get(filePath);

					// Only calls whose file was registered in the first pass produce a crypto
					// info.
					if (fileContent != null) {
						CryptoFindings_Children_Children_CryptoInfo cryptoInfo = new CryptoFindings_Children_Children_CryptoInfo();

						cryptoInfo.setTitle(vertexPath);

						cryptoInfo.addTooltip(vertexPath);
						// Title and tooltip are passed to the decision table so its rules can
						// match on the method path.
						decisionTable.addDecisionParameter("tooltip", vertexPath);

						decisionTable.addDecisionParameter("title", vertexPath);

						// Capture the Vertex Values
						Set<String> parameters = new HashSet<>();

						// Each CONTAINS edge to a payload contributes the name of the payload's
						// first USES vertex; the set drops repeated names, while the tooltip and
						// decision parameters get every occurrence.
						for (Edge e : v.getEdges(OntProperty.CONTAINS, OntClass.PAYLOAD)) {

							Vertex vPayload = e.getTargetVertex();
							if (vPayload != null) {
								Vertex vParameter = vPayload.getFirstVertex(OntProperty.USES);
								if (vParameter != null) {
									String value = vParameter.getProperty(VertexProperty.NAME);
									if (value != null) {
										parameters.add(value);
										cryptoInfo.addTooltip(value);
										decisionTable.addDecisionParameter("tooltip", value);
									}
								}
							}
						}

						CryptoFinding_Children_Children_CryptoInfo_CryptoProperties crypto_properties = cryptoInfo
								.addCrypto_properties();

						String library = cps.getLibrary();
						// A knowledge-base entry without a library is reported as "unknown" rather
						// than left null.
						if (library == null) {
							crypto_properties.setLibrary("unknown");
						} else {
							crypto_properties.setLibrary(library);
						}
						crypto_properties.setName(vertexPath);
						crypto_properties.setPrimitive(cps.getPrimitive());
						crypto_properties.setVariant(cps.getVariant());
						crypto_properties.setDigestSize(cps.getDigestSize());
						crypto_properties.setOid(cps.getOid());
						crypto_properties.setPrivateKeySize(cps.getPrivateKeySize());
						crypto_properties.setIsFinal(cps.getIsFinal());
						crypto_properties.setCryptoFunction(cps.getCryptoFunction());
						crypto_properties.setAssetType(cps.getAssetType());
						crypto_properties.setBlockSize(IntegerUtilities.getValue(cps.getBlockSize()));
						crypto_properties.setMode(cps.getMode());

						CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context context = crypto_properties
								.addContext();
						context.setFile_path(filePath);

						// For example, language "java" gives "FileType.Language_Java".
						context.setFile_type("FileType.Language_" + StringUtils.capitalize(getLanguage()));
						context.setLine_number(callLine);

						// Execute the Decision Table to produce the crypto_vulnerabilites
						List<Map<String, String>> outcomeList = decisionTable.getOutcomeList("name", "severity",
								"description");

						for (Map<String, String> mapOutcome : outcomeList) {

							CryptoFinding_Children_Children_CryptoVulnerabilities crypto_vulnerabilities = cryptoInfo
									.addCrypto_vulnerabilities(!mapOutcome.isEmpty());

							// Add content only if the map is not empty
							if (!mapOutcome.isEmpty()) {
								crypto_vulnerabilities.setName(mapOutcome.get("name"));

								crypto_vulnerabilities.setSeverity(IntegerUtilities.getIntegerValue(mapOutcome.get("severity")));

								crypto_vulnerabilities.setDescription(mapOutcome.get("description"));
							}

						}

						cryptoInfo.setFile_path(filePath);
						cryptoInfo.setCall_line(callLine);
						cryptoInfo.setStart(v.getIntegerProperty(VertexProperty.START));

						cryptoInfo.setEnd(v.getIntegerProperty(VertexProperty.END));

						// The scoped range is the same START and END as the unscoped one.
						cryptoInfo.setStartScoped(v.getIntegerProperty(VertexProperty.START));

						cryptoInfo.setEndScoped(v.getIntegerProperty(VertexProperty.END));
						
						fileContent.addCrypto_info(cryptoInfo, support);
						
						// The id is the position of the entry just added
						int size = fileContent.getCrypto_info().size();
						int number = size - 1;
						
						cryptoInfo.setId(number);
					}

				}
			}

		}

		// Sums num_artifacts over every file entry of every language child, e.g. two files holding
		// 3 and 2 give 5.
		ContentContainer<Integer> ccCount = new ContentContainer<Integer>(0);
		
		
		for (CryptoFindings_Children childLevel1 : cryptoFindings.getChildren()) {

			childLevel1.getChildren();

			List<CryptoFindings_Children_Children> children1 = childLevel1.getChildren();

			// Scan and set artifact count
			if (children1 != null) {
				for (CryptoFindings_Children_Children childLevel2 : children1) {
							
					ccCount.increment(childLevel2.getNum_artifacts().intValue());
				}
			}
		}
		cryptoFindings.setNum_artifacts(ccCount.getCount());

		// Sorting runs after counting and before both outputs are written, so the JSON and the
		// CBOM share the sorted order.
		cryptoFindings.sortResults();

		// Write the filtered cryptoReport to the sava folder
		PrintWriter outJson = support.getSupplementalPrintWriter("target-path");
		outJson.print(GsonHelper.toJsonFormatted(cryptoFindings));
		support.flushAndClose(outJson);

		// Trimmed and upper-cased, so " p " counts as "P"; a blank flag or "P" produces the CBOM.
		String scanFlag = support.getParameterValue("parameter-scan-type").trim().toUpperCase();

		if (scanFlag.isEmpty() || "P".equals(scanFlag)) {
			// Write the CBOM built from the cryptoReport to the save folder
			PrintWriter outCBom = support.getSupplementalPrintWriter("target-json-1");

			// The CBOM template is read from the same key the writer above targets.
			CryptoCBOM cryptoCBOM = support.getOrCreateSupplementalJsonSource("target-json-1", CryptoCBOM.class);

			CBOMGenerator cbomGenerator = new CBOMGenerator(cryptoFindings, cryptoCBOM);

			cbomGenerator.generate();

			outCBom.print(cbomGenerator.getJson());

			support.flushAndClose(outCBom);
		}

		return new TaskStatus();
	}

	/**
	 * First file name of the vertex's FILE property, or null when the vertex or the property is
	 * null.
	 */
	private String getFilePath(Vertex v) {
		if ( v != null ) {
			return getFirstValue(v.getProperty(VertexProperty.FILE));
		} else {
			return null;
		}
		
	}

	/**
	 * Clusters hold their file on a contained vertex, so the first contained vertex with a FILE
	 * property is returned; other types carry the file themselves.
	 */
	private Vertex getPathVertex(Vertex v) {
		if (v.getType() == OntClass.CLUSTER) {
			for (Edge e : v.getEdgeList(OntProperty.CONTAINS)) {
				Vertex vTarget = e.getTargetVertex();
				if (vTarget.hasProperty(VertexProperty.FILE)) {
					return vTarget;
				}
			}
			return null;

		}

		return v;

	}

	/**
	 * Classifiers, and clusters not named "default", use their base name; everything else,
	 * including a "default" cluster, uses the PATH property, which may be null.
	 */
	private String getVertexPath(Vertex v) {
		String vertexPath;
		if (v.getType() == OntClass.CLASSIFIER) {
			vertexPath = v.getBaseName();
		} else if (v.getType() == OntClass.CLUSTER && !v.getBaseName().equals("default")) {
			// In some cases the path name is in the name filed of a cluster
			vertexPath = v.getBaseName();

		} else {
			vertexPath = v.getProperty(VertexProperty.PATH);
		}
		return vertexPath;
	}

	private boolean isValidSegment(Integer callLine, String filePath, String languageName) {

		if (filePath.isEmpty())
			return false;

		if ("jar".equals(languageName))
			return true;

		if (callLine == 0)
			return false;

		return true;

	}

	private boolean contains(List<String> list, String test) {

		for (String s : list) {
			if (s.contains(test))
				return true;
		}

		return false;
	}

	/**
	 * Matches the root case-insensitively but returns the suffix in its original case, e.g.
	 * "/Src/App/a/B.java" with root "/src/app/" gives lower suffix "a/b.java" of length 8, index
	 * 17 - 8 = 9, result "a/B.java"; if the root is absent the suffix is empty, the index equals
	 * the full length and "" is returned.
	 */
	private String getFilePath(String filePathAbs, String rootPath) {

		if (filePathAbs == null) {
			return "unknown";
		}

		// Match the root path case-insensitively
		String bwFilePathAbs = filePathAbs.toLowerCase();
		String bwRootPath = rootPath.toLowerCase();

		String bwFilePath = StringUtils.substringAfter(bwFilePathAbs, bwRootPath);
		int lengthFilePath = bwFilePath.length();
		int lengthAbsPath = bwFilePathAbs.length();
		int index = lengthAbsPath - lengthFilePath;

		return StringUtils.substring(filePathAbs, index);

	}

	/**
	 * Only a root starting with ".." is canonicalized; any root then gets a trailing "/", e.g.
	 * "/proj" becomes "/proj/".
	 */
	private String getC14NPath(ITaskSupport support) throws IOException {

		String rootPath = support.getParameterValue("parameter-root");
		String c14nPath;
		if (rootPath.startsWith("..")) {
			File fRoot = new File(rootPath);
			c14nPath = fRoot.getCanonicalPath();
		} else {
			c14nPath = rootPath;
		}

		if (c14nPath.endsWith("/")) {
			// do nothing
		} else {
			c14nPath = c14nPath + "/";
		}

		return c14nPath;
	}

	/**
	 * A comma-separated FILE value yields its first element, e.g. "a.java,b.java" gives "a.java";
	 * null stays null.
	 */
	private String getFirstValue(String s) {
		if (s != null) {
			String result;
			if (s.contains(",")) {
				result = StringUtils.substringBefore(s, ",");
			} else {
				result = s;
			}
			return result;
		}

		return null;

	}

	/**
	 * Depth-first walk over forward edges that collects literal values with double quotes removed;
	 * a VALUE vertex lacking a VALUE property gets its base name stored as the value, so the walk
	 * changes the graph. Which edges are followed depends on the edge type and the source and
	 * target vertex types.
	 */
	private void walkAndCaptureValue(Vertex v, SortedSet<String> values, HashSet<Edge> visited, ITaskSupport support) {

		if (v.getType() == OntClass.VALUE) {

			String value = v.getProperty(VertexProperty.VALUE);

			if (value != null) {
				values.add(StringUtilities.removeDoubleQuotes(value));
			} else {
				String baseName = v.getBaseName();
				v.setProperty(VertexProperty.VALUE, baseName);
				values.add(StringUtilities.removeDoubleQuotes(baseName));
			}

		} else {

			for (Edge e : v.getForwardEdges()) {
				Vertex vTarget = e.getTargetVertex();
				
				if (vTarget.getBaseName().equals("java.lang.String.getBytes")) {
					getClassCatalog().getMethod(vTarget.getBaseName(), support);
				}
				OntProperty edgeType = e.getEdgeType();

				switch (edgeType) {
				case OVERWRITES:
					walkAndCaptureValues(values, visited, e, support);
					break;
				case USES:
					if (v.getType() == OntClass.PAYLOAD) {
						walkAndCaptureValues(values, visited, e, support);
					}
					break;
				case CONTAINS:
					if (v.getType() == OntClass.TRANSFERPOINT && vTarget.getType() == OntClass.PAYLOAD) {
						walkAndCaptureValues(values, visited, e, support);
					} else if (v.getType() == OntClass.COMPUTATIONALDIRECTIVE
							&& vTarget.getType() == OntClass.TRANSFERPOINT) {
						walkAndCaptureValues(values, visited, e, support);
					}
					break;
				case CALLS:
					if (v.getType() == OntClass.COMPUTATIONALDIRECTIVE && vTarget.getType() == OntClass.TRANSFERPOINT) {
						walkAndCaptureValues(values, visited, e, support);
					} else if (v.getType() == OntClass.TRANSFERPOINT && vTarget.getType() == OntClass.TRANSFERTARGET) {
						walkAndCaptureValues(values, visited, e, support);
					}
					break;
				case CALCULATES:
					if (v.getType() == OntClass.VARIABLE && vTarget.getType() == OntClass.COMPUTATIONALDIRECTIVE) {
						walkAndCaptureValues(values, visited, e, support);
					}
					break;
				case PRODUCES:
					walkAndCaptureValues(values, visited, e, support);
					break;

				default:
					break;
				}

			}

		}

	}

	/**
	 * The edge is marked visited before recursing, so cycles in the graph end the walk instead of
	 * recursing forever.
	 */
	private void walkAndCaptureValues(SortedSet<String> values, HashSet<Edge> visited, Edge e, ITaskSupport support) {

		if (!visited.contains(e)) {

			visited.add(e);

			walkAndCaptureValue(e.getTargetVertex(), values, visited, support);

		}

	}

	// Function id is of the form fid_ + method path after replacing "." with "_"
	// and "-" with "_"
	private String getFunctionId(String methodPath) {
		// For example, "Cipher.getInstance" gives "fid_cipher_getinstance".
		return "fid_" + methodPath.toLowerCase().replace(".", "_").replace("-", "_");
	}

	@Override
	public boolean isRunOnce() {
		return true;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}

}
