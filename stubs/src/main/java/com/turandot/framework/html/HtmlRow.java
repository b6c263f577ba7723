/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.html;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class HtmlRow {
	private final List<HtmlCell> cells = new ArrayList<HtmlCell>();

	public HtmlCell addCell() {
		HtmlCell cell = new HtmlCell();
		cells.add(cell);
		return cell;
	}

	void print(PrintWriter out) {
		out.print("<tr>");
		for (HtmlCell cell : cells) {
			out.print("<td>" + cell.getContent() + "</td>");
		}
		out.println("</tr>");
	}
}
