/*
 * Installs a process-wide uncaught exception handler. When the throwable, or any cause in its
 * chain, is an OutOfMemoryError, it writes a heap dump to out-of-memory.hprof in the app's files
 * directory. It then passes the crash to the handler that was the default before install.
 */
package com.calrodex.pepnews.helpers;

import android.content.Context;
import android.os.Debug;

import java.io.File;

public class OomExceptionHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler defaultHandler;
    public final Context appContext;

    public OomExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler, Context appContext) {
        this.defaultHandler = defaultHandler;
        // The application context is kept so this handler, which stays for the life of the
        // process, holds no Activity.
        this.appContext = appContext.getApplicationContext();
    }

    public static void install(Context appContext) {
        final Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Repeated calls find this handler already set and skip wrapping it a second time.
        if (defaultExceptionHandler instanceof OomExceptionHandler) {
            return; // Already installed.
        }

        Thread.setDefaultUncaughtExceptionHandler(
                new OomExceptionHandler(defaultExceptionHandler, appContext));
    }

    public final boolean hasOutOfMemoryCause(Throwable throwable) {
        if (throwable instanceof OutOfMemoryError) {
            return true;
        }
        do {
            throwable = throwable.getCause();
            if(throwable == null) {
                return false;
            }
            if (throwable instanceof OutOfMemoryError) {
                return true;
            }
        }
        while(true);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (hasOutOfMemoryCause(throwable)) {
            File dest = new File(appContext.getFilesDir(), "out-of-memory.hprof");
            // Any failure while dumping is swallowed so the previous handler still runs.
            try {
                Debug.dumpHprofData(dest.getAbsolutePath());
            } catch (Throwable ignored) {
            }
        }
        defaultHandler.uncaughtException(thread, throwable);
    }

}
