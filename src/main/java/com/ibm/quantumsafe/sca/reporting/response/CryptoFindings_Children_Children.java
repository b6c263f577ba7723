/*
 * Collects the crypto calls found in one file, keeps a count of them and orders them for the
 * report. Calls come in only through addCrypto_info, which turns away duplicates with a warning on
 * the given ITaskSupport and refreshes num_artifacts. getCall_line and sortResults then read or
 * reorder the same list.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;
import com.turandot.framework.metrics.ITaskSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One scanned file of a language, with the crypto calls found in it.
 */
public class CryptoFindings_Children_Children {

	@Expose private String file_id;
	@Expose private String name;
	@Expose private String full_name;
	/**
	 * Starts at 0 and has no setter; it changes only when addCrypto_info stores a new call.
	 */
	@Expose private Integer num_artifacts = 0;
	@Expose private List<CryptoFindings_Children_Children_CryptoInfo> crypto_info = new ArrayList<CryptoFindings_Children_Children_CryptoInfo>();

	public String getFile_id() {
		return file_id;
	}

	public void setFile_id(String file_id) {
		this.file_id = file_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFull_name() {
		return full_name;
	}

	public void setFull_name(String full_name) {
		this.full_name = full_name;
	}

	public Integer getNum_artifacts() {
		return num_artifacts;
	}

	public List<CryptoFindings_Children_Children_CryptoInfo> getCrypto_info() {
		return crypto_info;
	}

	/**
	 * Adds the call and counts it, unless an equal call is already listed for this file.
	 */
	public void addCrypto_info(CryptoFindings_Children_Children_CryptoInfo info, ITaskSupport support) {
		if (crypto_info == null) {
			crypto_info = new ArrayList<CryptoFindings_Children_Children_CryptoInfo>();
		}
		// Duplicates are found with contains, so what counts as one depends on how
		// CryptoFindings_Children_Children_CryptoInfo defines equals. A duplicate is neither
		// stored nor counted.
		if (crypto_info.contains(info)) {
			support.showWarning("Duplicate Crypto Call", info.getTitle() + " line " + info.getCall_line());
		} else {
			crypto_info.add(info);
			num_artifacts = crypto_info.size();
		}
	}

	/**
	 * The first call line of the file, null when it has no call with a line.
	 */
	public Integer getCall_line() {
		Integer line = null;
		if (crypto_info != null) {
			for (CryptoFindings_Children_Children_CryptoInfo info : crypto_info) {
				// Keeps the smallest line that is not null: for lines null, 12 and 7 the result is
				// 7.
				if (info.getCall_line() != null && (line == null || info.getCall_line() < line)) {
					line = info.getCall_line();
				}
			}
		}
		return line;
	}

	/**
	 * Orders the calls by title, then by call line (stable, nulls first).
	 */
	public void sortResults() {
		if (crypto_info != null) {
			Collections.sort(crypto_info, Comparator.comparing(CryptoFindings_Children_Children_CryptoInfo::getTitle,
					Comparator.nullsFirst(Comparator.naturalOrder())));
			Collections.sort(crypto_info, Comparator.comparing(CryptoFindings_Children_Children_CryptoInfo::getCall_line,
					Comparator.nullsFirst(Comparator.naturalOrder())));
		}
	}
}
