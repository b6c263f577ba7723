/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.file;

import com.google.gson.annotations.Expose;
import com.turandot.framework.metrics.ITaskSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The source files a preprocessor has handled, with the original absolute path of each.
 */
public class ProcessedFiles {
	@Expose
	private List<ProcessedFile> files = new ArrayList<ProcessedFile>();

	public static class ProcessedFile {
		@Expose
		private String fileName;
		@Expose
		private String shortFilePath;
		@Expose
		private String fullPath;
		@Expose
		private String fileType;

		public String getShortFilePath() {
			return shortFilePath;
		}

		public String getFullPath() {
			return fullPath;
		}
	}

	public void add(ITaskSupport support) {
		ProcessedFile f = new ProcessedFile();
		f.fileName = support.getFileName();
		f.shortFilePath = support.getShortFilePath();
		f.fullPath = support.getSource().getFullPath();
		f.fileType = support.getParameterValue("file-type");
		files.removeIf(other -> other.shortFilePath.equals(f.shortFilePath));
		files.add(f);
	}

	public List<ProcessedFile> getFiles() {
		return files;
	}
}
