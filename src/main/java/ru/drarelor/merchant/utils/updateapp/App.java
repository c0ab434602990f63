package ru.drarelor.merchant.utils.updateapp;

/**
 * The update descriptor read from the update XML; it holds one build.
 */
public class App {
    /**
     * Never null; the one build is filled in place through getBuild.
     */
    private final Build build = new Build();

    public Build getBuild() {
        return build;
    }

    @Override
    public String toString() {
        return "App{" + build.getBuildVersion() + "}";
    }
}
