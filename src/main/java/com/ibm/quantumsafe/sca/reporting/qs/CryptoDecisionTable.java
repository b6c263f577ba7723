/*
 * Turns a nested crypto findings response (languages, then files, then findings) into a table of
 * decision rows, one row per finding. Each row takes the finding's title and tooltips as
 * conditions, and its library, asset type and vulnerability details as outcomes. The constructor
 * does the whole walk, then compressRules keeps one row per marker, and the variable and
 * rule-count queries read the rows left after that. Alongside the rows it gathers, in class-level
 * sets, the property values seen across all findings; these sets and the per-level sets mainly
 * feed debug output, which the debug level gates. getBestOutcome and getBestOutcomeAsInt are fixed
 * lookups from a property name and a method path to a value.
 */
package com.ibm.quantumsafe.sca.reporting.qs;

import com.google.gson.annotations.Expose;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFinding_Children_Children_CryptoInfo_CryptoProperties;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFinding_Children_Children_CryptoVulnerabilities;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings_Children;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings_Children_Children;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings_Children_Children_CryptoInfo;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.enumeration.DebugLevel;
import com.turandot.framework.enumeration.DecisionState;
import com.turandot.framework.gson.GsonHelper;
import com.turandot.framework.log.CoreLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class CryptoDecisionTable implements CoreConstants {

	private static final String _DSA = "DSA";
	private static final String _SHA2 = "SHA2";
	private static final String _RSA = "RSA";
	private static final String _AES = "AES";
	/**
	 * Same text as _JAVA_SECURITY_SIGNATURE_SET_PARAMETER; only one of the pair may label a case
	 * in any one switch, since equal case constants do not compile.
	 */
	private static final String __JAVA_SECURITY_SIGNATURE_SET_PARAMETER = "java.security.Signature.setParameter";
	private static final String VARIANT = "variant";
	/**
	 * Same value as _ORG_BOUNCYCASTLE_CMS_CMS_SIGNED_DATA; the "primitive" and "library" switches
	 * use this one, and the other switches use the single-underscore one.
	 */
	private static final String __ORG_BOUNCYCASTLE_CMS_CMS_SIGNED_DATA = "org.bouncycastle.cms.CMSSignedData";
	private static final String KEYAGREE = "keyagree";
	private static final String _JAVAX_CRYPTO_SPEC_DH_PARAMETER_SPEC_GET_P = "javax.crypto.spec.DHParameterSpec.getP";
	/**
	 * Same value as _JAVA_SECURITY_ALGORITHM_PARAMETERS_GET_PARAMETER_SPEC; the "variant" switch
	 * uses this one and the "primitive" switch the other.
	 */
	private static final String __JAVA_SECURITY_ALGORITHM_PARAMETERS_GET_PARAMETER_SPEC = "java.security.AlgorithmParameters.getParameterSpec";
	private static final String GENERATE = "generate";
	private static final String ENCRYPT = "encrypt";
	private static final String BLOCKCIPHER = "blockcipher";
	private static final String DIGEST = "digest";
	private static final String _JCA = "JCA";
	private static final String _JAVA_SECURITY_KEY_PAIR_GENERATOR_GET_INSTANCE = "java.security.KeyPairGenerator.getInstance";
	private static final String _JAVA_SECURITY_KEY_PAIR_GENERATOR_INITIALIZE = "java.security.KeyPairGenerator.initialize";
	private static final String _BOUNCY_CASTLE = "BouncyCastle";
	private static final String _JAVA_SECURITY_SIGNATURE_SET_PARAMETER = "java.security.Signature.setParameter";
	private static final String _JAVA_SECURITY_ALGORITHM_PARAMETERS_GET_INSTANCE = "java.security.AlgorithmParameters.getInstance";
	private static final String _JAVA_SECURITY_ALGORITHM_PARAMETERS_GET_PARAMETER_SPEC = "java.security.AlgorithmParameters.getParameterSpec";

	private static final String _ORG_BOUNCYCASTLE_CMS_CMS_ENVELOPED_DATA_GENERATOR = "org.bouncycastle.cms.CMSEnvelopedDataGenerator";
	private static final String _ORG_BOUNCYCASTLE_CMS_JCAJCE_JCE_CMS_CONTENT_ENCRYPTOR_BUILDER = "org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder";
	private static final String _ORG_BOUNCYCASTLE_CMS_CMS_SIGNED_DATA = "org.bouncycastle.cms.CMSSignedData";

	private static final String _JAVAX_CRYPTO_MAC_INIT = "javax.crypto.Mac.init";
	private static final String _JAVAX_CRYPTO_SPEC_SECRET_KEY_SPEC_SECRET_KEY_SPEC = "javax.crypto.spec.SecretKeySpec.SecretKeySpec";
	private static final String _JAVAX_CRYPTO_CIPHER_DO_FINAL = "javax.crypto.Cipher.doFinal";
	private static final String _JAVA_SECURITY_MESSAGE_DIGEST_GET_INSTANCE = "java.security.MessageDigest.getInstance";
	private static final String _JAVA_SECURITY_MESSAGE_DIGEST_DIGEST = "java.security.MessageDigest.digest";

	/**
	 * Maps a parameter name to the distinct values given for it; filled only through
	 * addDecisionParameter.
	 */
	final Map<String, Set<Object>> mapDecisionParameter = new HashMap<String, Set<Object>>();

	/**
	 * Each set is the union of one property over all findings in the response.
	 */
	final Set<String> setCryptoInfoAssetTypes = new HashSet<>();
	final Set<String> setCryptoInfoCryptoFunction = new HashSet<>();
	final Set<String> setCryptoInfoLibrary = new HashSet<>();
	final Set<String> setCryptoInfoModel = new HashSet<>();
	final Set<String> setCryptoInfoName = new HashSet<>();
	final Set<String> setCryptoInfoPrimitive = new HashSet<>();
	final Set<Integer> setCryptoInfoBlockSize = new HashSet<>();
	final Set<String> setCryptoInfoIsFinal = new HashSet<>();

	@Expose
	final List<CryptoDecisionRow> decisionRows = new ArrayList<>();

	/**
	 * NONE turns off the per-step logging and the JSON dump; the summary at the end of the
	 * constructor is logged at every level.
	 */
	private final DebugLevel debugLevel;

	/**
	 * @return the rows
	 */
	public List<CryptoDecisionRow> getDecisionRows() {
		return decisionRows;
	}

	/**
	 * Builds an empty table with no rows; debug output is on, because DEFAULT is a different
	 * constant from NONE.
	 */
	public CryptoDecisionTable() {
		this.debugLevel = DebugLevel.DEFAULT;
	}

	/**
	 * A language without children (no files) adds no row. Every other child list, tooltip list,
	 * property object and vulnerability list must be non-null or the walk throws. Only the context
	 * list may be null.
	 */
	public CryptoDecisionTable(final CryptoFindings response, final DebugLevel debugLevel) {
		this.debugLevel = debugLevel;

		for (CryptoFindings_Children childLanguage : response.getChildren()) {
			Set<String> setFile_type = new HashSet<String>();

			setFile_type.add(childLanguage.getFile_type());
			if (debugLevel != DebugLevel.NONE) {
				CoreLogger.showStatusHeading("childLanguage");
			}
			printFieldNames("setFile_type", setFile_type);
			if (childLanguage.getChildren() == null) {
				continue;
			}

			for (CryptoFindings_Children_Children childFile : childLanguage.getChildren()) {
				// Each of these holds a single value and serves only the debug print below.
				Set<String> setFile_id = new HashSet<String>();
				Set<String> setFull_name = new HashSet<String>();
				Set<String> setNameFile = new HashSet<String>();

				if (debugLevel != DebugLevel.NONE) {
					CoreLogger.showStatusHeading("childFile");
				}
				setFile_id.add(childFile.getFile_id());
				setFull_name.add(childFile.getFull_name());
				setNameFile.add(childFile.getName());

				printFieldNames("setFile_id", setFile_id);
				printFieldNames("setFull_name", setFull_name);
				printFieldNames("setNameFile", setNameFile);

				for (CryptoFindings_Children_Children_CryptoInfo crypto_info : childFile.getCrypto_info()) {
					if (debugLevel != DebugLevel.NONE) {
						CoreLogger.showStatusHeading("crypto_info");
					}
					Set<String> setTitle = new HashSet<String>();
					Set<String> setFile_path = new HashSet<String>();
					Set<String> setToolTip = new HashSet<String>();

					// The row is appended to decisionRows before it is filled, so every finding
					// gets a row, in arrival order, until compressRules dedups them.
					CryptoDecisionRow decisionRow = addDecisionRow();
					String title = crypto_info.getTitle();
					String file_path = crypto_info.getFile_path();

					List<String> tool_tips = crypto_info.getTooltip();

					setToolTip.addAll(tool_tips);
					// Title and each tooltip become EQUALS conditions, so a finding with two
					// tooltips gets three conditions.
					decisionRow.addCondition("title", title, DecisionState.EQUALS);
					for (String tool_tip : tool_tips) {
						decisionRow.addCondition("tool_tip", tool_tip, DecisionState.EQUALS);
					}

					setTitle.add(title);
					setFile_path.add(file_path);

					printFieldNames("setTitle", setTitle);
					printFieldNames("setFile_path", setFile_path);
					printFieldNames("setToolTip", setToolTip);

					CryptoFinding_Children_Children_CryptoInfo_CryptoProperties props = crypto_info.getCrypto_properties();

					if (debugLevel != DebugLevel.NONE) {
						CoreLogger.showStatusHeading("crypto__properties");
					}

					Set<String> setAssetTypes = new HashSet<String>();
					Set<String> setCryptoFunction = new HashSet<String>();
					Set<String> setLibrary = new HashSet<String>();
					Set<String> setModel = new HashSet<String>();
					Set<String> setName = new HashSet<String>();
					Set<String> setPrimitive = new HashSet<String>();
					Set<Integer> setBlockSize = new HashSet<Integer>();
					Set<String> setIsFinal = new HashSet<String>();

					// Of the properties, only library and assetType become row outcomes; the rest
					// go only into the sets.
					String library = props.getLibrary();
					decisionRow.addOutcome("library", library);

					String assetType = props.getAssetType();
					decisionRow.addOutcome("assetType", assetType);
					setAssetTypes.add(assetType);

					setCryptoFunction.add(props.getCryptoFunction());
					setLibrary.add(library);
					setModel.add(props.getMode());
					setName.add(props.getName());
					setPrimitive.add(props.getPrimitive());
					setBlockSize.add(props.getBlockSize());
					setIsFinal.add(props.getIsFinal());

					printFieldNames("assetTypes", setAssetTypes);
					printFieldNames("cryptoFunction", setCryptoFunction);
					printFieldNames("library", setLibrary);
					printFieldNames("model", setModel);
					printFieldNames("name", setName);
					printFieldNames("primitive", setPrimitive);
					printFieldNames("blockSize", setBlockSize);
					printFieldNames("isFinal", setIsFinal);

					// The merge comes after the debug prints above, which strip null from each
					// per-finding set when debug output is on; with NONE a null property value is
					// carried into the class-level set.
					setCryptoInfoAssetTypes.addAll(setAssetTypes);
					setCryptoInfoCryptoFunction.addAll(setCryptoFunction);
					setCryptoInfoLibrary.addAll(setLibrary);
					setCryptoInfoModel.addAll(setModel);
					setCryptoInfoName.addAll(setName);
					setCryptoInfoPrimitive.addAll(setPrimitive);
					setCryptoInfoBlockSize.addAll(setBlockSize);
					setCryptoInfoIsFinal.addAll(setIsFinal);

					// The context list is only logged; nothing from it reaches the row or the
					// sets.
					List<CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context> contextList = props.getContext();
					if ((contextList != null) && (debugLevel != DebugLevel.NONE)) {
						CoreLogger.showStatusHeading("context");
						for (CryptoFindings_Children_Children_CryptoInfo_CryptoProperties_Context context : contextList) {
							CoreLogger.showStatus("file_path", context.getFile_path());
							CoreLogger.showStatus("file_type", context.getFile_type());
							CoreLogger.showStatus("line_number", context.getLine_number());
						}
					}

					List<CryptoFinding_Children_Children_CryptoVulnerabilities> crypto_vulnerabilities = crypto_info.getCrypto_vulnerabilities();

					// An empty list adds no vulnerability outcomes, but the row is still closed
					// and kept.
					if (!crypto_vulnerabilities.isEmpty()) {
						if (debugLevel != DebugLevel.NONE) {
							CoreLogger.showStatusHeading("crypto_vulnerability");
						}
						Set<String> setDescription = new HashSet<String>();
						Set<String> setVName = new HashSet<String>();
						Set<Integer> setServerity = new HashSet<Integer>();

						for (CryptoFinding_Children_Children_CryptoVulnerabilities crypto_vulnerability : crypto_vulnerabilities) {
							String description = crypto_vulnerability.getDescription();
							String name = crypto_vulnerability.getName();
							Integer severity = crypto_vulnerability.getSeverity();

							// These three outcome names are added once per vulnerability, so a
							// finding with two vulnerabilities calls addOutcome twice for each
							// name.
							decisionRow.addOutcome("description", description);
							decisionRow.addOutcome("name", name);
							decisionRow.addOutcome("severity", severity);

							setDescription.add(description);
							setVName.add(name);
							setServerity.add(severity);

						}
						printFieldNames("description", setDescription);
						printFieldNames("crypto_vulnerability", setVName);
						printFieldNames("severity", setServerity);
					}
					// Closed once per finding, after its last condition and outcome are in.
					decisionRow.closeRow();
				}

			}

		}
		// Runs after all rows are closed, so the summary below reflects the deduplicated rows.
		compressRules();

		printFieldNames("setCryptoInfoAssetTypes", setCryptoInfoAssetTypes);
		printFieldNames("setCryptoInfoCryptoFunction", setCryptoInfoCryptoFunction);
		printFieldNames("setCryptoInfoLibrary", setCryptoInfoLibrary);
		printFieldNames("seCryptoInfotModel", setCryptoInfoModel);
		printFieldNames("setCryptoInfoName", setCryptoInfoName);
		printFieldNames("setCryptoInfoPrimitive", setCryptoInfoPrimitive);
		printFieldNames("setCryptoInfoBlockSize", setCryptoInfoBlockSize);
		printFieldNames("setCryptoInfoIsFinal", setCryptoInfoIsFinal);
		if (debugLevel != DebugLevel.NONE) {
			System.out.println(GsonHelper.toJsonFormatted(this));
		}

		// Logged whatever the debug level, unlike the prints above.
		SortedSet<String> decisionVariables = getDecisionVariables();
		SortedSet<String> outcodeVariables = getOutcomeVariables();

		CoreLogger.showStatus("decisionVariables", decisionVariables);
		CoreLogger.showStatus("outcodeVariables", outcodeVariables);
		CoreLogger.showStatus("Rule Count", getRuleCount());
	}

	/**
	 * Removes null from the passed set as a side effect, but only when debug output is on; a null
	 * set logs just its name as a heading.
	 */
	private void printFieldNames(final String name, final Set<?> set) {
		if (debugLevel != DebugLevel.NONE) {
			if (set != null) {
				set.remove(null);
				CoreLogger.showStatus(name, set.toString());
			} else {
				CoreLogger.showStatusHeading(name);
			}
		}
	}

	/**
	 * Logs the same set text once for each field declared on the runtime class, with each field's
	 * name as the label; inherited fields are not listed.
	 */
	public void printFieldNames(final Set<?> set) {
		if (debugLevel != DebugLevel.NONE) {
			for (Field field : this.getClass().getDeclaredFields()) {
				CoreLogger.showStatus(field.getName(), set.toString());
			}
		}
	}

	private CryptoDecisionRow addDecisionRow() {
		CryptoDecisionRow row = new CryptoDecisionRow();
		decisionRows.add(row);
		return row;
	}

	/**
	 * A later row with the same marker replaces an earlier one, and the surviving rows come back
	 * in HashMap key order, not insertion order; for markers 5, -1, 5, 7, two rows remain: the
	 * second marker-5 row and the marker-7 row.
	 */
	private void compressRules() {

		// Keep one row per marker; rows without a marker are dropped
		Map<Long, CryptoDecisionRow> mapRows = new HashMap<>();

		for (CryptoDecisionRow row : decisionRows) {
			long marker = row.getMarker();
			if (marker != -1) {
				mapRows.put(marker, row);
			}
		}

		List<CryptoDecisionRow> result = new ArrayList<>();
		for (Long key : mapRows.keySet()) {
			result.add(mapRows.get(key));
		}
		decisionRows.clear();
		decisionRows.addAll(result);
	}

	/**
	 * Sorted union of each row's decision variable names; names shared by several rows appear
	 * once, and an empty table gives an empty set.
	 */
	public SortedSet<String> getDecisionVariables() {
		SortedSet<String> result = new TreeSet<>();
		for (CryptoDecisionRow row : decisionRows) {
			result.addAll(row.getDecisionVariables());
		}
		return result;
	}

	/**
	 * Same as getDecisionVariables, but over each row's outcome variable names.
	 */
	public SortedSet<String> getOutcomeVariables() {
		SortedSet<String> result = new TreeSet<>();
		for (CryptoDecisionRow row : decisionRows) {
			result.addAll(row.getOutcomeVariables());
		}
		return result;
	}

	/**
	 * Counts the rows as they stand, which after the constructor means after deduplication.
	 */
	public int getRuleCount() {
		return decisionRows.size();
	}

	/**
	 * Creates the value set on first use of a name; a value repeated for the same name is stored
	 * once.
	 */
	public void addDecisionParameter(String name, String value) {

		if (mapDecisionParameter != null) {
			if (!mapDecisionParameter.containsKey(name)) {
				mapDecisionParameter.put(name, new HashSet<>());
			}
			mapDecisionParameter.get(name).add(value);
		}
	}

	/**
	 * Fixed lookup from a property name and a method path to a string, falling back to "Some
	 * Outcome" for any unlisted name or path; for example, ("library", "javax.crypto.Mac.init")
	 * gives "JCA". A null name, or a null methodPath that reaches an inner switch, throws
	 * NullPointerException.
	 */
	private String getBestOutcome(String name, String methodPath) {
		switch (name) {
		case "variant":
			switch (methodPath) {
			case _JAVA_SECURITY_MESSAGE_DIGEST_DIGEST:
			case _JAVA_SECURITY_MESSAGE_DIGEST_GET_INSTANCE:
				return _AES;
			case _JAVAX_CRYPTO_CIPHER_DO_FINAL:
			case _JAVAX_CRYPTO_MAC_INIT:
			case _JAVA_SECURITY_KEY_PAIR_GENERATOR_INITIALIZE:
			case _JAVAX_CRYPTO_SPEC_SECRET_KEY_SPEC_SECRET_KEY_SPEC:
				return _AES;
			case _JAVA_SECURITY_KEY_PAIR_GENERATOR_GET_INSTANCE:
				return _DSA;
			case _JAVA_SECURITY_ALGORITHM_PARAMETERS_GET_INSTANCE:
				return _RSA;
			case _ORG_BOUNCYCASTLE_CMS_CMS_ENVELOPED_DATA_GENERATOR:
			case _ORG_BOUNCYCASTLE_CMS_JCAJCE_JCE_CMS_CONTENT_ENCRYPTOR_BUILDER:
			case _ORG_BOUNCYCASTLE_CMS_CMS_SIGNED_DATA:
				return _BOUNCY_CASTLE;
			case _JAVAX_CRYPTO_SPEC_DH_PARAMETER_SPEC_GET_P:
			case __JAVA_SECURITY_ALGORITHM_PARAMETERS_GET_PARAMETER_SPEC:
				return "DIFFIE-HELMAN";
			case _JAVA_SECURITY_SIGNATURE_SET_PARAMETER:
				return _SHA2;
			default:
				return "Some Outcome";
			}
		case "cryptoFunction":
			switch (methodPath) {
			case _JAVAX_CRYPTO_CIPHER_DO_FINAL:
			case _JAVA_SECURITY_MESSAGE_DIGEST_GET_INSTANCE:
			case _JAVAX_CRYPTO_MAC_INIT:
			case _JAVAX_CRYPTO_SPEC_SECRET_KEY_SPEC_SECRET_KEY_SPEC:
			case _ORG_BOUNCYCASTLE_CMS_CMS_SIGNED_DATA:
				return GENERATE;
			case _ORG_BOUNCYCASTLE_CMS_CMS_ENVELOPED_DATA_GENERATOR:
				return DIGEST;
			case _ORG_BOUNCYCASTLE_CMS_JCAJCE_JCE_CMS_CONTENT_ENCRYPTOR_BUILDER:
				return ENCRYPT;
			default:
				return "Some Outcome";
			}
		case "primitive":
			switch (methodPath) {
			case _JAVAX_CRYPTO_MAC_INIT:
				return BLOCKCIPHER;
			case __ORG_BOUNCYCASTLE_CMS_CMS_SIGNED_DATA:
			case _JAVA_SECURITY_KEY_PAIR_GENERATOR_GET_INSTANCE:
				return "signature";
			case _JAVA_SECURITY_ALGORITHM_PARAMETERS_GET_PARAMETER_SPEC:
				return KEYAGREE;
			case _JAVA_SECURITY_MESSAGE_DIGEST_GET_INSTANCE:
			case _JAVA_SECURITY_SIGNATURE_SET_PARAMETER:
				return "hash";
			default:
				return "Some Outcome";
			}
		case "library":
			switch (methodPath) {
			case _JAVA_SECURITY_KEY_PAIR_GENERATOR_GET_INSTANCE:
			case _JAVA_SECURITY_MESSAGE_DIGEST_GET_INSTANCE:
			case _JAVA_SECURITY_KEY_PAIR_GENERATOR_INITIALIZE:
			case _JAVAX_CRYPTO_CIPHER_DO_FINAL:
			case _JAVAX_CRYPTO_MAC_INIT:
			case _JAVA_SECURITY_MESSAGE_DIGEST_DIGEST:
			case _JAVAX_CRYPTO_SPEC_SECRET_KEY_SPEC_SECRET_KEY_SPEC:
				return _JCA;
			case __ORG_BOUNCYCASTLE_CMS_CMS_SIGNED_DATA:
			case _ORG_BOUNCYCASTLE_CMS_CMS_ENVELOPED_DATA_GENERATOR:
			case _ORG_BOUNCYCASTLE_CMS_JCAJCE_JCE_CMS_CONTENT_ENCRYPTOR_BUILDER:
				return _BOUNCY_CASTLE;
			default:
				return "Some Outcome";
			}
		case "assetType":
			switch (methodPath) {
			case _JAVAX_CRYPTO_MAC_INIT:
				return "algorithm";
			default:
				return "Some Outcome";
			}
		}

		return "Some Outcome";
	}

	/**
	 * Integer lookup for the isFinal and blockSize properties, where -1 marks an unknown name or,
	 * for isFinal, an unlisted path. blockSize has no -1 case: ("blockSize",
	 * "javax.crypto.Cipher.doFinal") falls to the default and gives 256, and only
	 * MessageDigest.getInstance gives 512.
	 */
	public Integer getBestOutcomeAsInt(String name, String methodPath) {
		switch (name) {
		case "isFinal":
			switch (methodPath) {
			case _JAVAX_CRYPTO_CIPHER_DO_FINAL:
			case _JAVAX_CRYPTO_MAC_INIT:
				return 1;
			case _JAVA_SECURITY_KEY_PAIR_GENERATOR_GET_INSTANCE:
			case _JAVA_SECURITY_MESSAGE_DIGEST_GET_INSTANCE:
			case _JAVAX_CRYPTO_SPEC_SECRET_KEY_SPEC_SECRET_KEY_SPEC:
			case _ORG_BOUNCYCASTLE_CMS_CMS_ENVELOPED_DATA_GENERATOR:
			case _ORG_BOUNCYCASTLE_CMS_JCAJCE_JCE_CMS_CONTENT_ENCRYPTOR_BUILDER:
			case _ORG_BOUNCYCASTLE_CMS_CMS_SIGNED_DATA:
				return 0;
			default:
				return -1;
			}
		case "blockSize":
			switch (methodPath) {
			case _JAVA_SECURITY_MESSAGE_DIGEST_GET_INSTANCE:
				return 512;
			default:
				return 256;
			}
		default:
			return -1;
		}
	}

	/**
	 * Returns a new list holding exactly one empty map, whatever names are passed.
	 */
	public List<Map<String, String>> getOutcomeList(String... name) {
		List<Map<String, String>> result = new ArrayList<>();
		result.add(new HashMap<>());
		return result;

	}

}
