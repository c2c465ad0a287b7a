package com.torvivex.client.test;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner every test and the start command use. Its sandbox leaves to the normal class path:
 * httpclient's own org.apache.http (android-all holds stale copies), the JNI holder am.core.jni
 * (a native library binds to one class loader), the server stand-ins (one server per JVM) and gson,
 * whose types the tests share with the server.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Packages kept out of the sandbox load once from the normal class path and are shared by
		// every test in the JVM.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("am.core.jni.")
				.doNotAcquirePackage("server.")
				.doNotAcquirePackage("imserver.")
				.doNotAcquirePackage("com.google.gson.")
				// part of equals(), so no sandbox of another runner is reused
				.doNotAcquireClass(AppTestRunner.class.getName())
				.build();
	}
}
