/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.metrics;

import com.turandot.framework.constants.CoreConstants;

public interface TransitionalConstants extends CoreConstants {
}
