/*
 * Keeps every default of the Robolectric runner and changes only the sandbox class loader's
 * configuration.
 */
package com.dorlavia.office.key;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as the tests and AppLauncher run the app on this host. The sandbox leaves
 * org.apache.http to httpclient 4.5.14 on the classpath: android-all's older copy of it (a device's
 * own) lacks what that client's connection code needs, which broke every https request here.
 * Every test runs under it: Robolectric reuses one sandbox for configurations that differ only in
 * the packages left out, so a plain runner's sandbox would bring the older copy back.
 */
public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Called for each test method; it starts from the default configuration so that excluding
		// org.apache.http is the only difference.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
