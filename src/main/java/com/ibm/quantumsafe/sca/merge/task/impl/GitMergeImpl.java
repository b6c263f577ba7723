/*
 * Rewrites target Java files so each keeps its own header through its package line, followed by
 * everything after the package line of the like-named source file. execute reads two path lists
 * under merge/ in the given absolute path and keys both by file name. For each target name with a
 * source match, it builds the merged text in memory and then overwrites the target. Target names
 * with no match are only logged.
 */
package com.ibm.quantumsafe.sca.merge.task.impl;

import com.turandot.framework.TaskStatus;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.log.CoreLogger;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.utilities.ContentContainer;
import com.turandot.framework.utilities.FileWalker;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GitMergeImpl implements IStandaloneTask, CoreConstants {

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {

		String path = support.getParameterValue(PARAMETER_ABSOLUTE_PATH);
		Map<String, String> mapSource = getSourceMap(new FileInputStream(path + "/merge/source.txt"));
		Map<String, String> mapTarget = getSourceMap(new FileInputStream(path + "/merge/target.txt"));

		// Only target names drive the loop, so source entries with no matching target are ignored.
		for (String fileName : mapTarget.keySet()) {

			String sourcePath = mapSource.get(fileName);
			String targetPath = mapTarget.get(fileName);

			if (sourcePath != null) {

				// List entries are appended to the base path as they stand, so an entry
				// "/src/A.java" under base "/work" opens "/work/src/A.java".
				String source = path + sourcePath;
				String target = path + targetPath;

				FileWalker fwSource = new FileWalker(new FileInputStream(source));
				FileWalker fwTarget = new FileWalker(new FileInputStream(target));

				StringWriter sw = new StringWriter();
				PrintWriter out = new PrintWriter(sw);

				// keep the target's header up to and including its package line
				while (fwTarget.hasNext()) {
					// If the target has no package line, the whole target is copied here.
					String line = fwTarget.next();
					out.println(line);

					if (line.trim().startsWith("package"))
						break;
				}

				ContentContainer<Boolean> ccStart = new ContentContainer<>(false);

				// append everything after the source's package line
				while (fwSource.hasNext()) {
					String line = fwSource.next();

					// Source lines are skipped up to and including the first package line, so a
					// source without one adds nothing.
					if (!ccStart.getValue()) {
						if (line.trim().startsWith("package"))
							ccStart.setValue(true);
						continue;
					}
					out.println(line);
					// Once copying starts, the rest of the source is drained in one pass, which
					// also ends the outer loop.
					while (fwSource.hasNext()) {
						String line2 = fwSource.next();
						out.println(line2);
					}
				}

				sw.flush();
				String content = sw.toString();
				sw.close();
				out.flush();
				out.close();

				// The target is opened for writing only after the merged text is complete, because
				// opening it truncates the file that supplied the header.
				PrintWriter outFile = new PrintWriter(target);
				outFile.print(content);
				outFile.flush();
				outFile.close();

				CoreLogger.showStatus("Writing", target);

			} else {
				CoreLogger.showStatus("No Corresponding Source File", fileName);
			}

		}

		return new TaskStatus();
	}

	/**
	 * Keys each listed path by the text after its last slash, so "/src/a/Foo.java" becomes
	 * "Foo.java"; when two paths share a file name, the later line wins.
	 */
	private Map<String, String> getSourceMap(FileInputStream fis) throws IOException {

		Map<String, String> map = new HashMap<>();

		FileWalker fw = new FileWalker(fis);
		while (fw.hasNext()) {
			String path = fw.next();
			String fileName = StringUtils.substringAfterLast(path, "/");
			map.put(fileName, path);

		}
		return map;
	}

	@Override
	public boolean isRunOnce() {
		return true;
	}

	@Override
	public boolean isAlwaysExecute() {
		return true;
	}

}
