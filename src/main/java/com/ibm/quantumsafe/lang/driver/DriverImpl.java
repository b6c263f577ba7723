/*
 * Concrete driver that passes a ConfigContainer to DriverBase. Its own main builds the container
 * from the raw arguments, and it overrides buildDataForCryptoAnalysis with no action.
 */
package com.ibm.quantumsafe.lang.driver;

import com.turandot.framework.standalone.ConfigContainer;

import java.io.FileNotFoundException;
import java.io.IOException;

public class DriverImpl extends DriverBase {

	public DriverImpl(ConfigContainer cc)
			throws FileNotFoundException, IOException {
		super(cc);
	}

	public static void main(String[] args) throws Exception {

		ConfigContainer cc = new ConfigContainer(args);
		DriverImpl process = new DriverImpl(cc);
		process.execute();

	}

	@Override
	public void buildDataForCryptoAnalysis() {
	}
}
