// Stand-in for Google Analytics v3 (Logger): setting the level does nothing.
package com.google.analytics.tracking.android;

public class Logger {

    public enum LogLevel {VERBOSE, INFO}

    public void setLogLevel(LogLevel level) {
    }
}
