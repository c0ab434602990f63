package ru.drarelor.merchant.view.pages.reader;

/**
 * Steps of reader setup, in the order the config screens go through them.
 */
public enum ConfigReaderActivityState {
    /**
     * Declared in setup order; keep new steps in that order.
     */
    readerNotFound,
    connectingToReader,
    registering,
    registered,
    configLoading,
    configLoaded,
    keysLoading,
    keysLoaded;

    /**
     * Reads back a name saved with toString(); an unknown name gives null.
     */
    public static ConfigReaderActivityState fromString(String name) {
        // Match is exact and case sensitive; a null name gives null.
        for (ConfigReaderActivityState state : values()) {
            if (state.name().equals(name)) {
                return state;
            }
        }
        return null;
    }
}
