package ru.drarelor.merchant.view;

/**
 * Kinds of merchant kept in the settings: a private person (fiz) or a company (ur).
 */
public class TypeFace {
    /**
     * These exact texts are what the settings hold, so changing them stops matching values already
     * saved.
     */
    public static final String fiz = "fiz";
    public static final String ur = "ur";
}
