/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.html;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class HtmlBorderedTable {
	private final List<String> titles;
	private final List<HtmlRow> rows = new ArrayList<HtmlRow>();

	HtmlBorderedTable(List<String> titles) {
		this.titles = titles;
	}

	public HtmlRow addRow() {
		HtmlRow row = new HtmlRow();
		rows.add(row);
		return row;
	}

	void print(PrintWriter out) {
		out.println("<table border=\"1\">");
		out.print("<tr>");
		for (String title : titles) {
			out.print("<th>" + HtmlRoot.escape(title) + "</th>");
		}
		out.println("</tr>");
		for (HtmlRow row : rows) {
			row.print(out);
		}
		out.println("</table>");
	}
}
