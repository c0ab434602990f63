// Stand-in for Google Analytics v3 (Logger): the log level of the hits the stand-in writes to
// the Android log.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Logger {

    public enum LogLevel {VERBOSE, INFO}

    private LogLevel level = LogLevel.INFO;

    public void setLogLevel(LogLevel level) {
        this.level = level;
    }

    void log(String message) {
        Log.println(level == LogLevel.VERBOSE ? Log.VERBOSE : Log.INFO, "GAv3", message);
    }
}
