package backend;

/**
 * Stand-in for the backend's receipt and report calls (ReportService, PrintService).
 * Routes: /payments/PutReceipt, /payments/printReceipt, /payments/printTerminalReceipt, /payments/printXReport, /payments/printZReport, /payments/closeShift, /payments/createreceipt4payment, /payments/createreceipt4cash, /history/ZReports.
 */
public class PrintApi {

    static void install(Backend b) {
    }
}
