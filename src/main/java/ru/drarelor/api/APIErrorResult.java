package ru.drarelor.api;

import java.io.Serializable;

/**
 * Error handed back to an external caller in the "errorResult" intent extra: the app's code, the
 * server's code and the text shown to the user.
 */
public class APIErrorResult implements Serializable {

    public final int code;
    public final int serverCode;
    public final String message;

    public APIErrorResult(int code, int serverCode, String message) {
        this.code = code;
        this.serverCode = serverCode;
        this.message = message;
    }

    @Override
    public String toString() {
        // Code, then server code, then the text, e.g. 105/105 followed by the message.
        return code + "/" + serverCode + " " + message;
    }
}
