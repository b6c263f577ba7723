/*
 * Immutable record of one command-line option: short name, long name, required and value flags,
 * and default value. CryptoCli builds the parser Option from it and falls back to defaultValue
 * when the option is absent.
 */
package com.ibm.quantumsafe.lang.driver;

public class CryptoCliParameters {

	private final String opt;
	private final String name;
	private final boolean required;
	private final boolean hasArgs;
	private final String defaultValue;

	public CryptoCliParameters(String opt, String name, boolean required, boolean hasArgs, String defaultValue) {
		super();
		this.opt = opt;
		this.name = name;
		this.required = required;
		this.hasArgs = hasArgs;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getOpt() {
		return opt;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isHasArgs() {
		return hasArgs;
	}
}
