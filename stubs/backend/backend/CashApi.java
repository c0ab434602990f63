package backend;

/**
 * Stand-in for the backend's cash and offline payment calls (PaymentService, CashRequestHelper, OrderService).
 * Routes: /payments/cashpayment, /payments/uploadcashpayment, /payments/uploadrefundcashpayment, /payments/refundcashpayment, the path in order_info_url.
 */
public class CashApi {

    static void install(Backend b) {
    }
}
