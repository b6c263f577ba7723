/*
 * Copies a stored CBOM to an external target: the JSON is parsed into a CryptoCBOM object and then
 * written out again with GsonHelper's formatting. The external writer is flushed but not closed
 * here.
 */
package com.ibm.quantumsafe.sca.reporting.task.impl;

import com.ibm.quantumsafe.sca.reporting.response.CryptoCBOM;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.gson.GsonHelper;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;

import java.io.PrintWriter;

/**
 * Reads the CBOM JSON from "source-path" and prints it, formatted, to the "target-external"
 * writer, which is flushed after printing.
 */
public class UploadCBOMImpl implements CoreConstants, IStandaloneTask {

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {

		CryptoCBOM cryptoCBOM = support.getOrCreateSupplementalJsonSource("source-path", CryptoCBOM.class);


		PrintWriter outExternal = support.getSupplementalExternalPrintWriter("target-external");

		outExternal.print(GsonHelper.toJsonFormatted(cryptoCBOM));
		
		// Flush only, unlike the flushAndClose calls used for the report and CBOM outputs.
		outExternal.flush();

		return new TaskStatus();
	}

	

	@Override
	public boolean isRunOnce() {
		// False here, whereas the report-building and decision-table tasks return true.
		return false;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}

}
