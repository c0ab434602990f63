package backend;

/**
 * Stand-in for the backend's history and detail calls (StatisticsService).
 * Routes: /history/*, /view/*.
 */
public class HistoryApi {

    static void install(Backend b) {
    }
}
