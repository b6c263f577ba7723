/*
 * Standalone task that loads a class catalog from the absolute path under "source-path", resolves
 * its types against the task support, and saves it under "target-path".
 */
package com.ibm.quantumsafe.sca.lang.common;

import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.ClassCatalog;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;

public class CompleteClassCatalogImpl implements CoreConstants, IStandaloneTask {

    @Override
    public TaskStatus execute(ITaskSupport support) throws Exception {
        ClassCatalog classCatalog = support.getOrCreateSupplementalJsonSourceWithAbsolutePath("source-path", ClassCatalog.class);
        // Resolution runs before saving, so whatever it changes in the catalog is what gets
        // written.
        classCatalog.resolveTypes(support);
        support.saveToJson("target-path", classCatalog);
        return new TaskStatus();
    }

    @Override
    public boolean isRunOnce() {
        return true;
    }

    @Override
    public boolean isAlwaysExecute() {
        return true;
    }


}
