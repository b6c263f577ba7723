package com.ibm.quantumsafe.sca.lang.general.task.impl;

import com.ibm.quantumsafe.sca.reporting.response.CryptoCBOM;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings;
import com.ibm.quantumsafe.sca.reporting.response.CryptoReports;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.singleton.SingletonGraphMap;
import com.turandot.framework.standalone.IStandaloneTask;

/**
 * Clear out Crypto Findings and reports to get ready for the next scan.
 *
 */
public class ClearScanResultsImpl implements CoreConstants, IStandaloneTask {

	/**
	 * Clear the scan results. The local name-match graph is first copied
	 * into the singleton graph map.
	 */
	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		// The local name-match graph is published under the same key in the process-wide singleton
		// map, so it stays reachable after this task's support is gone.
		SingletonGraphMap.getInstance().setGraph("simple-name-match-graph",
				support.getLocalGraph("simple-name-match-graph"));
		// The findings come from a process-wide singleton, so clearing them affects every holder
		// of that instance. The CBOM and report are loaded, or created if missing, from their JSON
		// sources.
		CryptoFindings cryptoFindings = CryptoFindings.getInstance();
		CryptoCBOM cryptoCBOM = support.getOrCreateSupplementalJsonSource(
				"source-json-1", CryptoCBOM.class);
		CryptoReports cryptoReport = support.getOrCreateSupplementalJsonSource(
				"source-json-2", CryptoReports.class);
		// All three are cleared before any is saved, so each saved JSON reflects the cleared
		// state.
		cryptoFindings.clear();
		cryptoCBOM.clear();
		cryptoReport.getChildren().clear();
		support.saveToJson("source-path", cryptoFindings);
		support.saveToJson("source-json-1", cryptoCBOM);
		support.saveToJson("source-json-2", cryptoReport);
		return new TaskStatus();
	}

	/**
	 * Run once.
	 */
	@Override
	public boolean isRunOnce() {
		return true;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}

}
