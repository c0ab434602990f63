package backend;

/**
 * Stand-in for the backend's reader calls (ReaderService).
 * Routes: /emv/register, /emv/LoadConfiguration, /Reader/Config/get, /Reader/Config/save.
 */
public class ReaderApi {

    static void install(Backend b) {
    }
}
