package com.calrodex.pepnews;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric as the app's host: each test is a fresh start of the app's process (see
 * AppHost.freshProcess); like Android, it installs the manifest's content providers (Picasso's,
 * Firebase's) before the application's onCreate runs, and Retrofit answers on the main thread.
 */
public class PepTestRunner extends RobolectricTestRunner {

    public PepTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Class<?> host = sandbox.bootstrappedClass(AppHost.class);
        host.getMethod("freshProcess").invoke(null);
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        host.getMethod("mainThreadCallbacks").invoke(null);
    }
}
