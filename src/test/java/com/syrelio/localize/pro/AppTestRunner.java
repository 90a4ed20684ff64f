/*
 * Test runner that keeps Robolectric's usual per-method class loader configuration and adds one
 * rule: classes under org.apache.http load from outside the sandbox.
 */
package com.syrelio.localize.pro;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the real Apache HttpClient: org.apache.http stays outside the sandbox, so
 * android-all's stripped copy never shadows it.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The builder starts from the default configuration, so every other sandbox rule is kept.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }
}
