/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.token.task.impl;

import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.ASTDocument;
import com.turandot.framework.ast.ASTElement;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;

import java.io.File;
import java.io.PrintWriter;

/**
 * Per file: reads a token document and writes it mirrored to target-path with a 1-based
 * "line-count" on every element, counted from the line breaks in the token texts. The root gets
 * "source-file", the absolute path of the original source (the input folder plus the file's
 * relative path, which every stage mirrors).
 */
public class AddLineNumbersImpl implements IStandaloneTask {

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		ASTDocument ast = new ASTDocument(support.getSource().getStream());
		int line = 1;
		for (ASTElement e : ast.getElementList()) {
			e.setAttribute("line-count", String.valueOf(line));
			String text = e.getAttribute("text");
			for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
				line++;
			}
		}
		String root = support.getParameterValue("root");
		File source = new File(root.isBlank() ? "." : root, support.getShortFilePath());
		ast.getDocumentElement().setAttribute("source-file", source.getCanonicalPath());
		PrintWriter out = support.getMirroredPrintWriter();
		out.print(ast.serialize(true));
		support.flushAndClose(out);
		return new TaskStatus();
	}

	@Override
	public boolean isRunOnce() {
		return false;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}
}
