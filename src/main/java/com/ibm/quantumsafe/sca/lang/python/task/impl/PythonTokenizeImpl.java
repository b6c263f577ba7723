/*
 * Tokenizes one Python source file: a token prefix is built from the file name and the file-type
 * parameter, and a PythonSemanticProcessor writes the tokens straight to the mirrored output,
 * which is then flushed and closed.
 */
package com.ibm.quantumsafe.sca.lang.python.task.impl;

import com.ibm.quantumsafe.sca.lang.python.PythonSemanticProcessor;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;

import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.lang3.StringUtils;

public class PythonTokenizeImpl implements IStandaloneTask {

	public PythonTokenizeImpl() {
	}

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception, IOException {

		TaskStatus result = new TaskStatus();
		String type = support.getParameterValue("file-type");
		String prefix = "";

		// For app.py with file-type tokens the prefix becomes PY.TOKENS; a name with no dot is
		// used whole, uppercased.
		prefix = support.getFileName().toUpperCase();
		if (prefix.contains(".")) {
			prefix = StringUtils.substringAfterLast(prefix, ".");
		}
		prefix = prefix + "." + type.toUpperCase();

		PrintWriter out = support.getMirroredPrintWriter();
		// the processor writes the tokens to the output while it is constructed
		new PythonSemanticProcessor(support.getSource().getStream(), out, prefix);
		support.flushAndClose(out);
		return result;
	}

	@Override
	public boolean isRunOnce() {
		return false;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}

}
