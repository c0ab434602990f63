/*
 * Holds string constants naming analytics actions, each value spelled exactly like its constant
 * name, so the text sent to analytics matches the identifier used in code.
 */
package ru.drarelor.merchant.common.ga;

public class GAActions {

    public static final String ACTIVATION = "ACTIVATION";

    public static final String REGISTRATION = "REGISTRATION";

    public static final String APP_STARTING = "APP_STARTING";

    public static final String BACKEND_API = "BACKEND_API";

    public static final String ERROR = "ERROR";

    public static final String OPERATION = "OPERATION";

    public static final String UPLOAD_SIGNATURE = "UPLOAD_SIGNATURE";

    public static final String READER_STARTING = "READER_STARTING";

}
