/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.common.task.impl;

/**
 * Builds the python class catalog from the Python ASTs, as BuildJavaClassCatalogImpl does.
 */
public class BuildPythonClassCatalogImpl extends BuildJavaClassCatalogImpl {
}
