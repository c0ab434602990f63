package backend;

/**
 * Stand-in for the backend's card payment calls (BillService, PaymentService: auth, EMV, signature, receipt, void, card refunds).
 * Routes: /payments/auth, /payments/confirmcard, /emv/init, /emv/applist, /emv/selectApp, /payments/auth/emv, /emv/confirm, /payments/sign, /payments/uploadsign, /payments/receipt, /payments/void, /payments/BlockStatus, /payments/refund, /payments/refund/withCard, /payments/refund/withCard/emv.
 */
public class CardApi {

    static void install(Backend b) {
    }
}
