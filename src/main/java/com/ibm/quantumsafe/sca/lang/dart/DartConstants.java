/*
 * String constants for the Dart grammar; DartSemanticProcessor registers ASYNC and AWAIT as
 * keywords.
 */
package com.ibm.quantumsafe.sca.lang.dart;

import com.turandot.framework.constants.CoreConstants;

public interface DartConstants extends CoreConstants {
	
	public static final String ASYNC  = "async";
	public static final String AWAIT  = "await";
	public static final String NULL_COALESCING = "null-coalescing";
	public static final String HEX = "hex";

}
