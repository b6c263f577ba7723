/*
 * C++ constants: the typedef keyword, descriptive labels that pair a searched method's location
 * with a source usage, and a source path segment. Extending CoreConstants brings in the framework
 * constants too.
 */
package com.ibm.quantumsafe.sca.lang.cpp;

import com.turandot.framework.constants.CoreConstants;

public interface CppConstants extends CoreConstants {
	
	public static final String TYPEDEF = "typedef";
	
    /**
     * Values are human-readable labels, not keys; _SEARCH_NAME_ contains an en dash written as a
     * Unicode escape.
     */
    public static final String _SEARCH_LINE_NUMBER_        = "Search line number";
    public static final String _SEARCH_FILENAME_           = "Search filename (generally header file with definition of Search Method)";
    public static final String _SEARCH_NAME_               = "Search Name (ex. GSKit, Openssl etc \u2013 taken from the directory of the files)";
    public static final String _SEARCH_METHOD_NAME         = "Search Method Name";
    public static final String _SOURCE_USAGE               = "Source Usage";
    public static final String _SOURCE_LINE_NUMBER         = "Source line number";
    public static final String _SOURCE_FILENAME            = "Source filename";
    public static final String _SOURCE_					   = "/source/";
}
