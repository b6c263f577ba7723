/*
 * Replacement for the missing com.turandot framework, written from the calls the project makes.
 */
package com.turandot.framework.standalone;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * The global parameters of a driver: the configuration's properties, entries added at run time,
 * and the defaults of the parameter enum.
 */
public class UserParameters<E extends Enum<E> & IParameterName> {
	private final ConfigContainer cc;
	private final Map<String, String> entries = new TreeMap<String, String>();
	private final Map<String, E> byName = new TreeMap<String, E>();

	public UserParameters(Class<E> enumClass, ConfigContainer cc) {
		this.cc = cc;
		for (E e : enumClass.getEnumConstants()) {
			byName.put(e.getName(), e);
		}
	}

	/**
	 * The unresolved value of the parameter, never null. A relative working-directory path is made
	 * absolute against the working directory.
	 */
	public String getValue(E key) {
		return getGlobal(key.getName());
	}

	public ParameterSettings getValue(String name) {
		String value = getGlobal(name);
		return new ParameterSettings(value);
	}

	public String getParameterValue(String name) {
		String value = getGlobal(name);
		return value == null ? "" : value;
	}

	public boolean containsGlobalKey(String name) {
		return entries.containsKey(name) || cc.getParameterValue(name) != null;
	}

	public void addEntry(String name, String value) {
		entries.put(name, value);
	}

	/**
	 * Added entry, then configuration property, then the enum default; null when none defines the
	 * name.
	 */
	public String getGlobal(String name) {
		String value = entries.get(name);
		if (value == null) {
			value = cc.getParameterValue(name);
		}
		E e = byName.get(name);
		if (value == null && e != null) {
			value = e.getDefaultValue();
		}
		if (value != null && e != null && e.isWorkingDirectoryPath() && !value.isBlank()
				&& !new File(value).isAbsolute()) {
			value = new File(value).getAbsolutePath();
		}
		return value;
	}
}
