/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson every JSON read and write goes through: only @Expose fields, pretty printed.
 */
public class GsonHelper {
	private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting()
			.disableHtmlEscaping().create();

	public static String toJsonFormatted(Object o) {
		return GSON.toJson(o);
	}

	public static <T> T fromJson(String json, Class<T> type) {
		return GSON.fromJson(json, type);
	}
}
