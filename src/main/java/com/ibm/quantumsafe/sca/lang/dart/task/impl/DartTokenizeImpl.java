/*
 * Hands the source stream, the mirrored writer and an upper-case prefix to a new
 * DartSemanticProcessor, then flushes and closes the writer.
 */
package com.ibm.quantumsafe.sca.lang.dart.task.impl;

import com.ibm.quantumsafe.sca.lang.dart.DartSemanticProcessor;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;

import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.lang3.StringUtils;

public class DartTokenizeImpl implements IStandaloneTask {

	@Override
	public TaskStatus execute(ITaskSupport support) 
      throws Exception, IOException 
	{
		
		TaskStatus result = new TaskStatus();
		
		String type = support.getParameterValue("file-type");
		String prefix = "";

		// Example: "app.dart" with file-type "dart" becomes "APP.DART", then "DART", then
		// "DART.DART".
		prefix = support.getFileName().toUpperCase();
		
		if (prefix.contains("."))
			prefix = StringUtils.substringAfterLast(prefix, ".");
		
		prefix +="."+type.toUpperCase();		
		
		PrintWriter out = support.getMirroredPrintWriter();

		// No reference is kept; the writer is flushed right after the constructor returns.
		new DartSemanticProcessor(support.getSource().getStream(), out, prefix);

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
