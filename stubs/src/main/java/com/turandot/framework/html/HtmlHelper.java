/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.html;

import java.io.PrintWriter;

public class HtmlHelper {
	/** A new page with this title, printed to out by HtmlRoot.print(). */
	public static HtmlRoot getRoot(String title, PrintWriter out) {
		return new HtmlRoot(title, out);
	}
}
