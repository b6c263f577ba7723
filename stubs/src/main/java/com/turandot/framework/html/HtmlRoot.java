/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.html;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain HTML page holding tables.
 */
public class HtmlRoot {
	private final String title;
	private final PrintWriter out;
	private final List<HtmlBorderedTable> tables = new ArrayList<HtmlBorderedTable>();

	HtmlRoot(String title, PrintWriter out) {
		this.title = title;
		this.out = out;
	}

	/** A bordered table whose header row holds the titles. */
	public HtmlBorderedTable addTable(List<String> titles) {
		HtmlBorderedTable table = new HtmlBorderedTable(titles);
		tables.add(table);
		return table;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public void print() {
		String t = HtmlRoot.escape(title);
		out.println("<!DOCTYPE html>");
		out.println("<html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body>");
		out.println("<h1>" + t + "</h1>");
		for (HtmlBorderedTable table : tables) {
			table.print(out);
		}
		out.println("</body></html>");
	}
}
