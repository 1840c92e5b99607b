/*
 * Wraps android.util.Log and tags debug output with the simple name of the class given to
 * getLogger.
 */
package com.nortedor.npca.utilities;

import android.util.Log;

public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(type.getSimpleName());
    }

    public void debug(String message) {
        Log.d(tag, message);
    }
}
