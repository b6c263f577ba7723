package com.ibm.quantumsafe.sca.lang.cpp.task.impl;

import com.ibm.quantumsafe.sca.lang.cpp.CppSemanticProcessor;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.metrics.TransitionalConstants;
import com.turandot.framework.standalone.IStandaloneTask;

import java.io.PrintWriter;

import org.apache.commons.lang3.StringUtils;

/**
 * Tokenize code to an intermediate AST representation.
 * Create CPP AST XML from the source.
 */
public class CppTokenizeImpl implements IStandaloneTask, TransitionalConstants {

    @Override
    public TaskStatus execute( final ITaskSupport support ) throws Exception {
        
        // Initialize return value
        final TaskStatus result = new TaskStatus();

        // Build the prefix from the upper-cased file name
        String prefix = "";
        // Upper-casing comes first, so the suffix kept below is upper-case. For example,
        // "main.cpp" becomes "MAIN.CPP", then "CPP", and finally "CPP.cpp".
        prefix = support.getFileName().toUpperCase();
        // Keep only the part after the last dot
        if (prefix.contains(".")) {
            // The cut is at the last dot, so "a.b.h" keeps only "H". A name with no dot is kept
            // whole, so "MAKEFILE" becomes "MAKEFILE.cpp".
            prefix = StringUtils.substringAfterLast(prefix, ".");
        }
        // Append .cpp
        prefix = prefix + ".cpp";
  
        // Instantiate the C++ lexer and pipe the output through it
        final PrintWriter out = support.getMirroredPrintWriter();
        // The processor instance is never kept, so all work has to happen inside its constructor.
        new CppSemanticProcessor( support.getSource().getStream(), out, prefix );  
        // This runs only after the processor returns, so the mirrored output is complete before it
        // is flushed and closed.
        support.flushAndClose( out ); 

        // Send back result
        return result;
    }


    @Override
    public boolean isRunOnce() {
        // Returning false means the task may run more than once.
        return false;
    }


    @Override
    public boolean isAlwaysExecute() {
        return false;
    }
}
