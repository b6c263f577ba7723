/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.standalone;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The string properties and external writers a driver is configured with.
 */
public class ConfigContainer {
	public static final String CONFIG = "config";

	private final SortedMap<String, String> properties = new TreeMap<String, String>();
	private final Map<String, PrintWriter> targets = new TreeMap<String, PrintWriter>();

	/**
	 * Each "name=value" argument sets a property; "config=file" loads a properties file. Any
	 * other argument is reported and ignored. A null array gives an empty container.
	 */
	public ConfigContainer(String[] args) throws IOException {
		if (args == null) {
			return;
		}
		for (String arg : args) {
			int pos = arg.indexOf('=');
			if (pos <= 0) {
				System.err.println("Ignored argument (expected name=value): " + arg);
			} else if (arg.substring(0, pos).equals(CONFIG)) {
				Properties p = new Properties();
				try (InputStream in = new FileInputStream(arg.substring(pos + 1))) {
					p.load(in);
				}
				for (String name : p.stringPropertyNames()) {
					setProperty(name, p.getProperty(name));
				}
			} else {
				setProperty(arg.substring(0, pos), arg.substring(pos + 1));
			}
		}
	}

	public void setProperty(String key, String value) {
		properties.put(key, value == null ? "" : value);
	}

	public void setTarget(String name, PrintWriter out) {
		targets.put(name, out);
	}

	public PrintWriter getTarget(String name) {
		return targets.get(name);
	}

	public Iterable<String> getParameters() {
		return properties.keySet();
	}

	public String getParameterValue(String key) {
		return properties.get(key);
	}
}
