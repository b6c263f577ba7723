package com.ibm.quantumsafe.sca.lang.java.task.impl;

import com.turandot.common.analysis.JavaConstants;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.file.ProcessedFiles;
import com.turandot.framework.gson.GsonHelper;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.utilities.FileWalker;
import com.turandot.framework.utilities.StringUtilities;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Writes the source to the mirrored output with tabs expanded, string literals masked while
 * comments are removed, and comments stripped. The processed-file list goes to target-json as
 * JSON.
 */
public class JavaPreprocessImpl implements IStandaloneTask, JavaConstants {
    final ProcessedFiles processedFiles = new ProcessedFiles();

    @Override
    public TaskStatus execute(final ITaskSupport support) throws UnsupportedEncodingException, IOException {
        final int tabSize = support.getParameterValueAsInt("parameter-tab-size", 4);

        processedFiles.add(support);

        //build a string buffer without tabs
        FileWalker fw = new FileWalker(support.getSource().getStream());
        StringBuffer sb = new StringBuffer();
        while (fw.hasNext()) {
            String line = fw.next();
            String lineNoTabs = StringUtilities.untab(line, tabSize);

            sb.append(lineNoTabs);
            sb.append("\n");
        }

        String text = sb.toString();
        PrintWriter out = support.getMirroredPrintWriter();

        //build a replacement map for string literals
        Map<String, String> map = new HashMap<String, String>();
        // Each pass masks one distinct literal: the text between the first two quotes, with its
        // quotes, is replaced everywhere by a numbered key. This stops a slash-star inside a
        // literal from opening a comment. The loop ends through the break once fewer than two
        // quotes remain.
        while (text != null) {
            String quoted = StringUtils.substringBetween(text, "\"");

            if (quoted == null) {
                break;
            }

            // Keys follow the map size, e.g. "######0#####" then "######1#####". The trailing
            // hashes keep key 1 from matching inside key 10.
            String key = "######" + map.size() + "#####";
            String value = "\"" + quoted + "\"";

            text = text.replace(value, key);
            map.put(key, value);
        }

        //remove comment blocks
        Character cAsterick = Character.valueOf('*');
        Character cSlash = Character.valueOf('/');
        List<Character> textChars = new ArrayList<Character>();
        List<Character> outputChars = new ArrayList<Character>();

        int start = -1;
        int end = -1;

        for (int pos = 0; pos < text.length(); pos++) {
            Character cCurrent = text.charAt(pos);
            textChars.add(pos, cCurrent);
        }
        for (int pos = 0; pos < text.length(); pos++) {
            Character  cNext;

            if (pos < text.length() - 1) {
                cNext = text.charAt(pos + 1);
            } else {
                cNext = null;
            }

            Character cCurrent = text.charAt(pos);

            //block comment start
            if ((start == -1) && cSlash.equals(cCurrent) && cAsterick.equals(cNext)) {
                // Only the first slash-star opens a comment. Another slash-star inside it is
                // ignored until the next star-slash.
                start = pos;
            }

            //block comment end
            else if ((start != -1) && cAsterick.equals(cCurrent) && cSlash.equals(cNext)) {
            	end = pos;

            	// Each comment character before the closing star becomes a blank, and line feeds
            	// stay line feeds, so following lines keep their numbers.
            	for (int r = start; r < end; r++) {
            		Character c = textChars.get(r);
            		
            		if (c == '\r') {
            			outputChars.set(r, '\n');
            		} else if (c == '\n') {
            			outputChars.add('\n');
            		} else {
            			outputChars.add(' ');
            		}
            	}

            	start = -1;
                end = -1;
                // Skips the closing slash. The star at end was not copied either, so no part of
                // star-slash is output.
                pos++;
            }

            //we are not in the middle of a comment
            else if (start == -1) {
                // Characters inside an open comment are emitted only when it closes. A comment
                // that never closes drops the rest of the text.
                outputChars.add(cCurrent);
            }
        }


        StringBuffer sb2 = new StringBuffer();
        for (Character c: outputChars) {
            sb2.append(c);
        }
        text = sb2.toString();

        //remove line comments
        for (String line: text.split("\n")) {
            // split drops trailing empty lines. On a line with //, the line is cut at the first //
            // while literals are still masked, so a // inside a literal is kept, and literals are
            // then restored from the last key down, since a literal taken later, such as the rest
            // of a text block, may hold the key of an earlier one.
            if (line.contains("//")) {
                line = StringUtils.substringBefore(line, "//");

            	//Restore any string literals
                for (int i = map.size() - 1; i >= 0; i--) {
                    line = line.replace("######" + i + "#####", map.get("######" + i + "#####"));
                }
                out.println(line);
            } else {
            	//Restore any string literals
                for (int i = map.size() - 1; i >= 0; i--) {
                    line = line.replace("######" + i + "#####", map.get("######" + i + "#####"));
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
