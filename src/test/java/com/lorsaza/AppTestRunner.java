/*
 * Runs the Robolectric tests with one class-loader change: the parent runner's sandbox
 * configuration is copied and told not to take over org.apache.http, so every class in that
 * package comes from one library version.
 */
package com.lorsaza;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all carries a few old org.apache.http classes (HttpParams, HttpConnectionParams,
 * conn.ssl.SSLSocketFactory, conn.scheme.SocketFactory, ...). Robolectric's sandbox class loader
 * would take those from android-all and the rest from httpclient/httpcore 4.5, mixing versions.
 * Not acquiring org.apache.http makes the sandbox delegate the whole package to the test class path.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The trailing dot limits the rule to that package and its subpackages; a package such as
        // "org.apache.httpx" is not matched.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("org.apache.http.")
            .build();
    }
}
