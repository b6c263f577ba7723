/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.html;

/**
 * A table cell; its content is raw HTML.
 */
public class HtmlCell {
	private final StringBuilder content = new StringBuilder();

	public HtmlCell addContent(String html) {
		content.append(html);
		return this;
	}

	public String getContent() {
		return content.toString();
	}
}
