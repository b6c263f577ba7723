/*
 * Reads the findings, CBOM and report objects from the JSON sources keyed source-path,
 * source-json-1 and source-json-2, and hands each, unchanged, to the external target with the
 * matching number.
 */
package com.ibm.quantumsafe.sca.lang.general.task.impl;

import com.ibm.quantumsafe.sca.reporting.response.CryptoCBOM;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings;
import com.ibm.quantumsafe.sca.reporting.response.CryptoReports;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;

/**
 * Send Crypto Findings cbomList and report to external storage.
 *
 */
public class SendScanResultsImpl implements CoreConstants, IStandaloneTask {

	/**
	 * Send the scan results.
	 */
	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		// These are the same keys the clearing task saves its emptied objects under, so sending
		// right after a clear sends empty results.
		CryptoFindings cryptoFindings = support.getOrCreateSupplementalJsonSource(
				"source-path", CryptoFindings.class);
		CryptoCBOM cryptoCBOM = support.getOrCreateSupplementalJsonSource(
				"source-json-1", CryptoCBOM.class);
		CryptoReports cryptoReport = support.getOrCreateSupplementalJsonSource(
				"source-json-2", CryptoReports.class);
		// The three sends run in fixed order, and an exception from one ends execute before the
		// later ones.
		support.savetoExternal(cryptoFindings, "target-external-1");
		support.savetoExternal(cryptoCBOM, "target-external-2");
		support.savetoExternal(cryptoReport, "target-external-3");
		return new TaskStatus();
	}

	/**
	 * Do not run once.
	 */
	@Override
	public boolean isRunOnce() {
		return false;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}

}
