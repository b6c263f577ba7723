/*
 * Runs the Java semantic processor over one source stream, writing to the task's mirrored writer
 * with a prefix built from the file name and the file-type parameter. A failure is logged by class
 * name and rethrown, and the writer is closed either way.
 */
package com.ibm.quantumsafe.sca.lang.java.task.impl;

import com.ibm.quantumsafe.sca.lang.java.JavaSemanticProcessor;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;

import java.io.PrintWriter;

import org.apache.commons.lang3.StringUtils;

public class JavaTokenizeImpl implements IStandaloneTask {
    public TaskStatus execute(final ITaskSupport support) throws Exception {
        final TaskStatus result = new TaskStatus();
        final String type = support.getParameterValue("file-type");

        String prefix = "";

        // The prefix is the upper-cased part after the last dot, or the whole name if there is
        // none, plus the type: Foo.java with type java gives JAVA.JAVA.
        prefix = support.getFileName().toUpperCase();

        if (prefix.contains(".")) {
            prefix = StringUtils.substringAfterLast(prefix, ".");
        }

        prefix += "." + type.toUpperCase();

        PrintWriter out = support.getMirroredPrintWriter();

        try {
            new JavaSemanticProcessor(support.getSource().getStream(), out, prefix);
        } catch (final Throwable e) {
            support.error(e.getClass().getName());
            throw e;
        } finally {
            support.flushAndClose(out);
        }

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
