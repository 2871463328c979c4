/*
 * Stand-in for the log4j-like logger that the files use: real log4j has no upload(). It writes
 * through android.util.Log; upload() stands in for the service that uploads the logs.
 */
package org.apache.log4j;

import android.util.Log;

public class Logger {

    public static final String UPLOAD_TAG = "log-upload";

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public void debug(Object message) {
        Log.d(tag, String.valueOf(message));
    }

    public void error(Object message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void upload() {
        Log.i(UPLOAD_TAG, "logs handed to the upload service");
    }
}
