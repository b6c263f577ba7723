/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.common.crypto;

import com.google.gson.annotations.Expose;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.gson.GsonHelper;
import com.turandot.framework.metrics.ITaskSupport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The crypto knowledge base: per language, the fully qualified names of crypto calls
 * ("javax.crypto.Cipher.getInstance", "hashlib.sha256", "EVP_EncryptInit_ex") with their
 * attributes. It is read from the JSON file named by the parameter source-knowledge-base-db:
 * {"languages": {"java": {"javax.crypto.Cipher.getInstance": {"library": "JCA", ...}, ...}, ...}}.
 * Language aliases: jar reads java, cpp reads c, py reads python.
 * <p>
 * {@link #getClassMethodSummary(String)} gives class path -> its fully qualified method names
 * (e.g. "javax.crypto.Cipher" -> {"javax.crypto.Cipher.doFinal", ...}).
 */
public class CryptoKnowledgeBase {
	private static final CryptoKnowledgeBase INSTANCE = new CryptoKnowledgeBase();
	private static final MethodAttributesSummary NONE = new MethodAttributesSummary();

	@Expose
	private String source;
	@Expose
	private Map<String, Map<String, MethodAttributesSummary>> languages = new TreeMap<String, Map<String, MethodAttributesSummary>>();

	public static CryptoKnowledgeBase getInstance() {
		return INSTANCE;
	}

	/**
	 * Loads the file the parameter names (relative to the working directory), once per file. A
	 * missing file is reported and leaves the knowledge base empty.
	 */
	public synchronized void confirmLoad(ITaskSupport support) throws IOException {
		String value = support.getParameterValue(CoreConstants.SOURCE_KNOWLEDGE_BASE_DB);
		File file = new File(value.isBlank() ? "kb/cd_kb.db" : value).getAbsoluteFile();
		if (file.getPath().equals(source)) {
			return;
		}
		source = file.getPath();
		languages = new TreeMap<String, Map<String, MethodAttributesSummary>>();
		if (file.isFile()) {
			load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
		} else {
			support.showError("Knowledge base not found", file);
		}
	}

	/** Replaces the content with the given JSON text. */
	public synchronized void load(String json) {
		CryptoKnowledgeBase read = GsonHelper.fromJson(json, CryptoKnowledgeBase.class);
		languages = read == null || read.languages == null ? new TreeMap<String, Map<String, MethodAttributesSummary>>()
				: new TreeMap<String, Map<String, MethodAttributesSummary>>(read.languages);
	}

	/** The knowledge base's language for a language or file type. */
	public static String getKbLanguage(String language) {
		if (language == null) {
			return "";
		}
		switch (language) {
		case "jar":
			return "java";
		case "cpp":
			return "c";
		case "py":
			return "python";
		default:
			return language;
		}
	}

	private Map<String, MethodAttributesSummary> names(String language) {
		Map<String, MethodAttributesSummary> map = languages.get(getKbLanguage(language));
		return map == null ? Collections.emptyMap() : map;
	}

	public boolean isKbName(String language, String name) {
		return name != null && names(language).containsKey(name);
	}

	/** The attributes of a name; an empty summary (never null) for an unknown one. */
	public MethodAttributesSummary getMethodAttributesSummary(String language, String name,
			Map<Integer, List<String>> argValues) {
		MethodAttributesSummary mas = name == null ? null : names(language).get(name);
		return mas == null ? NONE : mas;
	}

	/**
	 * Class path -> fully qualified method names, for the names that have a class part (C
	 * functions have none and are left out).
	 */
	public SortedMap<String, SortedSet<String>> getClassMethodSummary(String language) {
		SortedMap<String, SortedSet<String>> map = new TreeMap<String, SortedSet<String>>();
		for (String name : names(language).keySet()) {
			int dot = name.lastIndexOf('.');
			if (dot > 0) {
				map.computeIfAbsent(name.substring(0, dot), k -> new TreeSet<String>()).add(name);
			}
		}
		return map;
	}
}
