/*
 * Collects the full path of each processed source file in a sorted set without duplicates, with
 * the field marked for Gson output.
 */
package com.ibm.quantumsafe.sca.lang.html;

import com.google.gson.annotations.Expose;

import java.util.SortedSet;
import java.util.TreeSet;

public class MinedDataContent {

    @Expose
    final SortedSet<String> capturedContentPath = new TreeSet<String>();

    public void addClassFile(String fullPath) {
        capturedContentPath.add(fullPath);
    }
}
