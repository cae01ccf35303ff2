/*
 * Runner for the app tests: its constructor starts BackendServer before any test method runs, and
 * its class loader configuration keeps two package prefixes out of instrumentation.
 */
package com.lorrora.android.quzufang;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.BackendServer;

/**
 * Robolectric with the backend stand-in running, once per JVM. Apache HttpClient and the stand-in
 * come from the test class path, not from android-all, whose few old org.apache.http classes
 * would hide HttpClient's own.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Runs each time a test class using this runner is set up, before its tests start.
        BackendServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The trailing dots stop similarly named packages, such as one named backendx, from
        // matching the prefix.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").doNotAcquirePackage("backend.").build();
    }
}
