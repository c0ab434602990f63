/*
 * Operating mode with a lenient parser: input is lowercased, and null or unrecognized text yields
 * standard.
 */
package ru.drarelor.merchant.app;

public enum AppMode {
    standard,
    emergency;

    public static AppMode fromString(String mode) {
        if (mode != null) {
            try {
                return AppMode.valueOf(mode.toLowerCase());
            } catch (IllegalArgumentException e) {
            }
        }
        return standard;
    }
}
