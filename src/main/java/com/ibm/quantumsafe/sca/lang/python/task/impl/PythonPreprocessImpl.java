package com.ibm.quantumsafe.sca.lang.python.task.impl;

import com.ibm.quantumsafe.sca.lang.dart.DartConstants;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.file.ProcessedFiles;
import com.turandot.framework.gson.GsonHelper;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.utilities.FileWalker;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Code that is used to implement the preprocess action
 */
public class PythonPreprocessImpl implements IStandaloneTask, DartConstants
{
    final ProcessedFiles processedFiles = new ProcessedFiles();
    public PythonPreprocessImpl()
    {
    }
    @Override
    public TaskStatus execute(ITaskSupport support)
    		throws UnsupportedEncodingException, IOException {
            // processedFiles is a field, so it accumulates across calls, and each call rewrites
            // the full JSON list below.
            processedFiles.add(support);
            FileWalker walker = new FileWalker(support.getSource().getStream());
            StringBuffer sb = new StringBuffer();
            while (walker.hasNext()) {
                String line = walker.next();
                // Blanks from the first "#" outside a quoted string on the line to the end of the
                // line with the same number of spaces, so columns are kept. This runs before
                // literals are protected, so quotes inside a comment never pair with others.
                int hash = -1;
                char quote = 0;
                for (int i = 0; i < line.length() && hash == -1; i++) {
                    char c = line.charAt(i);
                    if (quote == 0 && c == '#')
                        hash = i;
                    else if (quote == 0 && (c == '"' || c == '\''))
                        quote = c;
                    else if (quote != 0 && c == '\\')
                        i++;
                    else if (c == quote)
                        quote = 0;
                }
                if (hash != -1) {
                    line = line.substring(0, hash) + " ".repeat(line.length() - hash);
                }
                sb.append(line);
                sb.append("\n");
            }
            String text = sb.toString();
            PrintWriter out = support.getMirroredPrintWriter();
            // First, cache all contents of all string literals - preserving strings
                    Map<String,String> map = new HashMap<>();

                    // Double-quoted literals first, then single-quoted ones, so that a slash-star
                    // inside a literal, such as a glob pattern, never opens a comment below.
                    for (String q : new String[] {"\"", "'"})
                    while (text != null)
                    {
                        // Each pass takes the text between the first two quotes of the kind. It
                        // replaces every identical literal with a key "######N#####", where N is
                        // the map size, so the first literal becomes "######0#####". The loop
                        // stops when fewer than two quotes remain.
                        String quoted = StringUtils.substringBetween(text, q);
                        if (quoted == null) break;
                        String key = "######" + map.size() + "#####";
                        String value = q +quoted + q;
                        text = text.replace(value,key);
                        map.put(key,value);
                    }

                    // Second, strip out all comments within slash-asterick pairs


                    Character cAsterick = '*';
                    Character cSlash = '/';


                    List<Character> chars = new ArrayList<>();
                    List<Character> kept = new ArrayList<>();
                    int start = -1;
                    int end = -1;

                    // This untouched copy is read when a closed comment is replaced.
                    for (int pos = 0; pos < text.length(); ++pos)
                    {
                        Character cCurrent = text.charAt(pos);
                        chars.add(pos,cCurrent);
                    }

                    // Characters outside slash-star comments are copied to kept. A comment is
                    // replaced, at its close, by one space, carriage return or newline per
                    // character from its start up to the closing star, so line count holds. If a
                    // comment never closes, everything after its opening is dropped.
                    for (int pos = 0; pos < text.length(); ++pos)
                    {
                        Character cNext = null;
                        if (pos < text.length() -1 )
                            cNext  = text.charAt(pos+1);

                        Character cCurrent = text.charAt(pos);

                        // Capture characters that aren't part of a comment
                        if ((start == -1) && cSlash.equals(cCurrent) && cAsterick.equals(cNext))
                        {
                            // Start of comment section
                            start = pos;
                        }
                        else if ((start != -1) && cAsterick.equals(cCurrent) && cSlash.equals(cNext))
                        {
                            // End of comment section - add a new line if the comment is multi-line
                            end = pos;

                            for (int idx = start; idx< end; ++idx) {
                                Character c = chars.get(idx);
                                if (c.charValue() == '\r')
                                {
                                    // Keep a carriage return, as outside comments
                                    kept.add(c);
                                }
                                else if (c.charValue() == '\n')
                                    kept.add('\n');
                                else
                                {
                                    // Suppress non-newline characters in the comment
                                    kept.add(' ');
                                }

                            }
                            start = -1;
                            end = -1;
                            // Together with the loop step, this skips the closing star and slash,
                            // which produce no output.
                            pos++;
                        }
                        else if (start == -1) {
                            kept.add(cCurrent);
                        }
                    }

                    StringBuffer builder = new StringBuffer();

                    for (Character c : kept)
                        builder.append(c);

                    text = builder.toString();
                    // split drops trailing empty strings, so blank lines at the end of the text
                    // are not written.
                    for (String s : text.split("\n"))
                    {
                        // "//" is floor division in Python, not a comment, so the line is kept whole.
                        // Literals are restored from the last key down, since a literal taken later
                        // may hold the key of an earlier one.
                        // reintegrate string literals and write out
                        for (int i = map.size() - 1; i >= 0; i--)
                        {
                            s = s.replace("######" + i + "#####",map.get("######" + i + "#####"));
                        }
                        out.println(s);
                    }

            support.flushAndClose(out);
            // Written on every call, so the file always lists every file processed so far.
            final PrintWriter outJson = support.getSupplementalPrintWriter("target-json");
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
