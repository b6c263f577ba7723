/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.common.task.impl;

/**
 * Builds the dart class catalog from the Dart ASTs, as BuildJavaClassCatalogImpl does.
 */
public class BuildDartClassCatalogImpl extends BuildJavaClassCatalogImpl {
}
