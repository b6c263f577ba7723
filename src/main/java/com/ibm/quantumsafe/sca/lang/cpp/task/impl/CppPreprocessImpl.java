package com.ibm.quantumsafe.sca.lang.cpp.task.impl;

import com.ibm.quantumsafe.sca.lang.cpp.CppConstants;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.file.ProcessedFiles;
import com.turandot.framework.gson.GsonHelper;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.utilities.FileWalker;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class CppPreprocessImpl implements IStandaloneTask, CppConstants {
	
	final ProcessedFiles processedFiles = new ProcessedFiles();

	@Override
	public TaskStatus execute(ITaskSupport support) throws UnsupportedEncodingException, IOException {
		FileWalker fw = new FileWalker(support.getSource().getStream());
		
		processedFiles.add(support);
		
		int count = 0;
		StringBuffer sb = new StringBuffer();
		while (fw.hasNext()) {
			// lines ending with a backslash continue on the next line
			String line = fw.next();
			sb.append(line);
			// A continued line keeps its backslash and is joined to the next without a newline.
			if (!line.trim().endsWith("\\")) {
				sb.append("\n");
			}
			count++;
		}
		String text = sb.toString();
		
		// above the threshold, strip block comments entirely
		if (count > support.getParameterValueAsInt("parameter-threshold", 10000)) {
			// Comments are removed outright and stray closers dropped, so the blanking loop finds
			// nothing and output lines can shift.
			text = text.replaceAll("/\\*(?>(?:(?>[^*]+)|\\*(?!/))*)\\*/", "").replace("*/", "");
			support.showWarning("File Size exceeds threshold, comments will not be replaced with whitespace", count + " lines");

		}
		
		PrintWriter out = support.getMirroredPrintWriter();
		Pattern blockComment = Pattern.compile("/\\*(?>(?:(?>[^*]+)|\\*(?!/))*)\\*/");
		Matcher match = blockComment.matcher(text);
		while (match.find()) {
			String comment = match.group();
			
			// maintains the document structure but removes the comment as part of the parse
			String ws = comment.replaceAll("[^\\n\\r]", " ");
			// The blank is as long as the comment and keeps its line breaks, so line count and
			// offsets stay the same. String.replace blanks every identical copy at once, so later
			// finds of that copy change nothing.
			text = text.replace(comment, ws);
		}
		
		// split the text on the newline
		// protect quoted characters so that // inside them is not taken as a comment
		Pattern quotedString = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");
		for (String line : text.split("\n")) {
			String quoted = line;
			Map<String, String> map = new HashMap<String, String>();
			while (quoted != null) {
				// Takes the text between the first two double quotes that are not escaped. The line
				// is rewritten before the next pass, so each pass finds the next pair, and a lone
				// quote ends the loop.
				Matcher string = quotedString.matcher(line);
				quoted = string.find() ? string.group(1) : null;
				if (quoted == null) {
					break;
				}

				// replace the quote with a dummy variable
				String key = "######" + map.size() + "#####";
				String value = "\"" + quoted + "\"";
				line = line.replace(value, key);
				map.put(key, value);
			}
			
			// The test runs on the masked line, so a // that appears only inside double quotes
			// takes the else branch.
			if (line.contains("//")) {
				// strip contents after the comment while the quoted strings are still masked
				line = StringUtils.substringBefore(line, "//");
				// restore the quoted strings
				for (String key : map.keySet()) {
					line = line.replace(key, map.get(key));
				}
				
				out.println(line);
			} else {
				// restore the quoted strings
				for (String key : map.keySet()) {
					line = line.replace(key, map.get(key));
				}
				out.println(line);
			}
		}
		
		support.flushAndClose(out);
		
		PrintWriter outJson = support.getSupplementalPrintWriter("target-json");		
		outJson.print(GsonHelper.toJsonFormatted(processedFiles));
		support.flushAndClose(outJson);
		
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
