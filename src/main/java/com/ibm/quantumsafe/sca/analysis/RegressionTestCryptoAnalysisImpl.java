/*
 * Loads three supplemental JSON sources through the task support, rewrites identifiers in the
 * first, and saves each one to a target named by the current time. execute calls processFindings,
 * processDashboard and processCBOM in that order, and an exception in one propagates and skips the
 * rest. Only the findings are altered: the root id and every record's file id become the constant
 * "dynamic". Reports and CBOM pass through unchanged.
 */
package com.ibm.quantumsafe.sca.analysis;

import com.ibm.quantumsafe.sca.reporting.response.CryptoCBOM;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings_Children;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings_Children_Children;
import com.ibm.quantumsafe.sca.reporting.response.CryptoReports;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RegressionTestCryptoAnalysisImpl implements CoreConstants,IStandaloneTask {
	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {

		// Each step loads and saves on its own, so the order only decides which outputs already
		// exist if a later step throws.
		processFindings(support);
		processDashboard(support);
		processCBOM(support);

		return new TaskStatus();
	}

	private void processFindings(ITaskSupport support) throws Exception, IOException {
		CryptoFindings cryptoFindings = support.getOrCreateSupplementalJsonSource("source-json-1", CryptoFindings.class);
		StringBuffer outputFileName = new StringBuffer();
		
		// set IDs to dynamic strings
		cryptoFindings.setId("dynamic");
		
		// Records sit two levels down, under language entries; a language whose record list is
		// null is skipped.
		for(CryptoFindings_Children language : cryptoFindings.getChildren()) {
			List <CryptoFindings_Children_Children> list = language.getChildren();
			if(list != null) {
				Iterator <CryptoFindings_Children_Children> iterator = list.iterator();
				while(iterator.hasNext()) {	
					CryptoFindings_Children_Children record = iterator.next();
					record.setFile_id("dynamic");
				}
			}
		}
					
		// the current timestamp is used as the output name
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
		// The pattern gives second precision plus a time-zone name. Each method formats its own
		// time, so the three outputs may carry different names if a second boundary passes between
		// them.
		String timestampStr = formatter.format(new Date());
		support.saveToNamedJson("target-json-1", cryptoFindings, timestampStr);
	}
	private void processDashboard(ITaskSupport support) throws Exception, IOException {
		CryptoReports cryptoReports = support.getOrCreateSupplementalJsonSource("source-json-2", CryptoReports.class);
		StringBuffer outputFileName = new StringBuffer();

		// the current timestamp is used as the output name
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
		String timestampStr = formatter.format(new Date());
		support.saveToNamedJson("target-json-2", cryptoReports, timestampStr);
	}
	private void processCBOM(ITaskSupport support) throws Exception, IOException {
		CryptoCBOM cryptoCBOM = support.getOrCreateSupplementalJsonSource("source-json-3", CryptoCBOM.class);
		StringBuffer outputFileName = new StringBuffer();

		// the current timestamp is used as the output name
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
		String timestampStr = formatter.format(new Date());
		support.saveToNamedJson("target-json-3", cryptoCBOM, timestampStr);
	}
	/**
	 * Returns true from isRunOnce and false from isAlwaysExecute, whereas CompleteClassCatalogImpl
	 * returns true from both.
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
