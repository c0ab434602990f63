/*
 * Defines the negative error codes the print library reports, a Russian user-facing message for
 * each, and a lookup that maps a code back to its message.
 */
package ru.drarelor.lib.print;

public class CommonPrinterErrors {

    public static final int EC_UNKNOWN = -99999;
    public static final int EC_DISABLED = -99998;
    public static final int EC_EXECUTION_ERROR = -99997;
    public static final int EC_NEED_CONFIGURATION = -99996;
    public static final int EC_NEED_CLOSE_SESSION = -99995;
    public static final int EC_HARDWARE = -99994;

    public static final String EM_UNKNOWN = "Неизвестная ошибка";
    public static final String EM_DISABLED = "Работа с принтером в приложении невозможна";
    public static final String EM_EXECUTION_ERROR = "Ошибка выполнения запроса";
    public static final String EM_NEED_CONFIGURATION = "Необходимо настроить принтер";
    public static final String EM_NEED_CLOSE_SESSION = "Необходимо закрыть смену";
    public static final String EM_HARDWARE =
            "Не удалось установить соединение с принтером. Проверьте настройки.";

    /**
     * Maps a code to its message by exact match on five of the constants. Any other value,
     * including EC_UNKNOWN and unrelated codes, falls through to EM_UNKNOWN. For example, -99994
     * returns EM_HARDWARE and 0 returns EM_UNKNOWN.
     */
    public static String getErrorDescription(int errorCode) {
        switch (errorCode) {
            case EC_DISABLED:
                return EM_DISABLED;

            case EC_EXECUTION_ERROR:
                return EM_EXECUTION_ERROR;

            case EC_NEED_CONFIGURATION:
                return EM_NEED_CONFIGURATION;

            case EC_NEED_CLOSE_SESSION:
                return EM_NEED_CLOSE_SESSION;

            case EC_HARDWARE:
                return EM_HARDWARE;

            // EC_UNKNOWN has no case of its own; it reaches this branch and gets the same text as
            // any unrecognised code.
            default:
                return EM_UNKNOWN;
        }
    }

}
