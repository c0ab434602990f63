/*
 * Builds the full endpoint addresses the app sends requests to by joining a base address from
 * string resources with a fixed or resource-defined path. Every API method goes through BASE_URL,
 * which reads R.string.api_uri and, when its external flag is true, inserts "/external" between
 * that base and the path. Methods without the flag always pass false. The help methods use
 * R.string.help_uri or their own resource instead of api_uri. Nothing is cached, so each call
 * reads resources from the supplied Context and follows its current configuration.
 */
package ru.drarelor.merchant.business;

import android.content.Context;

import ru.drarelor.merchant.R;

public class RequestHelper {
    /**
     * Joins by plain concatenation with no slash handling, so the paths below, which all begin
     * with "/", expect api_uri to have no trailing slash; a trailing one puts "//" into every
     * address. Worked example: with api_uri set to A, BASE_URL(context, true) + "/emv/init" gives
     * A + "/external/emv/init", and BASE_URL(context, false) gives A + "/emv/init".
     */
    protected static String BASE_URL(Context context, boolean external) {
        return external ? context.getString(R.string.api_uri) + "/external" : context.getString(R.string.api_uri);
    }

    /**
     * The path comes from R.string.activation_uri rather than a literal, so it can differ between
     * resource sets while the base stays the same.
     */
    public static String ACTIVATE_URL(Context context) {
        return BASE_URL(context, false) + context.getString(R.string.activation_uri);
    }

    public static String OFD_REGISTRATION_STATUS_URL(Context context) {
        return BASE_URL(context, false) + "/merchant/getofdregistrationstatus";
    }

    public static String PAYMENT_BLOCK_STATUS_URL(Context context) {
        return BASE_URL(context, false) + "/payments/BlockStatus";
    }

    /**
     * The two SMS activation addresses differ only in their last segment, and both always use the
     * non-external base.
     */
    public static String SMS_ACTIVATE_URL(Context context) {
        return BASE_URL(context, false) + "/activate/smsactivation";
    }

    public static String SMS_ACTIVATE_COMP_URL(Context context) {
        return BASE_URL(context, false) + "/activate/companysmsactivation";
    }

    public static String REGISTRATION_URL(Context context) {
        return BASE_URL(context, false) + "/merchant/register";
    }


    /**
     * Resolves the path by resource name at run time through getIdentifier instead of a compiled R
     * constant. If the running package has no string named order_info_url, getIdentifier returns 0
     * and getString throws Resources.NotFoundException, which reaches the caller.
     */
    public static String PAYMENT_GET_ORDER_URL(Context context) {
        return BASE_URL(context, false) + context.getString(context.getResources().getIdentifier("order_info_url", "string", context.getPackageName()));
    }

    /**
     * Passes the caller's external flag through to BASE_URL, so the same path can be requested
     * under the base or under base + "/external". The same holds for every method here that takes
     * an external parameter.
     */
    public static String PAYMENT_CONFIRM_AUTH_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/payments/confirmcard";
    }

    public static String PAYMENT_GET_INVOICE_INFO_URL(Context context) {
        return BASE_URL(context, false) + "/Invoice/GetInvoiceInfo";
    }

    public static String PAYMENT_PAY_INVOICE_BY_CASH_URL(Context context) {
        return BASE_URL(context, false) + "/payments/PayInvoiceByCash";
    }

    public static String PAYMENT_CASH_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/payments/cashpayment";
    }

    public static String PAYMENT_UPLOAD_CASH_URL(Context context) {
        return BASE_URL(context, false) + "/payments/uploadcashpayment";
    }

    public static String PAYMENT_UPLOAD_CASH_REFUND_URL(Context context) {
        return BASE_URL(context, false) + "/payments/uploadrefundcashpayment";
    }

    public static String PAYMENT_PAY_AND_SIGN_INVOICE_URL(Context context) {
        return BASE_URL(context, false) + "/payments/PayAndSignInvoice";
    }

    public static String PAYMENT_AUTH_URL(Context context) {
        return BASE_URL(context, false) + "/payments/auth";
    }

    public static String PAYMENT_AUTH_EMV_DATA_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/payments/auth/emv";
    }

    /**
     * Paths are appended exactly as written, letter case included; for example, this one uses
     * "/payments/Auth/insurance/emv" while the insurance auth below uses
     * "/payments/auth/insurance". All insurance addresses use the non-external base.
     */
    public static String PAYMENT_AUTH_EMV_DATA_INSURANCE_URL(Context context) {
        return BASE_URL(context, false) + "/payments/Auth/insurance/emv";
    }

    public static String PAYMENT_AUTH_EMV_DATA_INSURANCE_INSTALLMENT_URL(Context context) {
        return BASE_URL(context, false) + "/payments/Auth/insurance/installment/emv";
    }

    /**
     * Unlike the other EMV payment paths, this one sits under "/emv" rather than "/payments",
     * giving A + "/emv/confirm" or A + "/external/emv/confirm".
     */
    public static String PAYMENT_CONFIRM_AUTH_EMV_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/emv/confirm";
    }

    public static String INSURANCE_PAYMENT_AUTH_URL(Context context) {
        return BASE_URL(context, false) + "/payments/auth/insurance";
    }

    public static String INSURANCE_INSTALLMENT_PAYMENT_AUTH_URL(Context context) {
        return BASE_URL(context, false) + "/payments/auth/insurance/installment";
    }

    public static String INSURANCE_PRODUCTS_URL(Context context) {
        return BASE_URL(context, false) + "/merchant/InsuranceProducts";
    }

    public static String PAYMENT_SIGN_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/payments/sign";
    }

    public static String PAYMENT_UPLOAD_SIGN_URL(Context context) {
        return BASE_URL(context, false) + "/payments/uploadsign";
    }

    public static String PAYMENT_RECEIPT_URL(Context context) {
        return BASE_URL(context, false) + "/payments/receipt";
    }

    /**
     * The printable receipt address accepts the external flag. The later receipt builders
     * (PutReceipt, createreceipt4payment, createreceipt4cash) always use the non-external base.
     */
    public static String RECEIPT_4_PRINT_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/payments/printReceipt";
    }

    public static String CLOSE_SHIFT_URL(Context context) {
        return BASE_URL(context, false) + "/payments/closeShift";
    }

    public static String PRINT_X_REPORT_URL(Context context) {
        return BASE_URL(context, false) + "/payments/printXReport";
    }

    public static String PRINT_Z_REPORT_URL(Context context) {
        return BASE_URL(context, false) + "/payments/printZReport";
    }

    public static String HISTORY_Z_REPORTS_URL(Context context) {
        return BASE_URL(context, false) + "/history/ZReports";
    }

    /**
     * The init, application list and app selection addresses all accept the external flag, so an
     * EMV session stays under one base only if callers pass the same value to each.
     */
    public static String EMV_INIT_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/emv/init";
    }

    public static String APP_LIST_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/emv/applist";
    }

    public static String SELECT_APP_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/emv/selectApp";
    }

    /**
     * Every history address from here takes the external flag; the Z report history above does not
     * and always uses the non-external base.
     */
    public static String HISTORY_APPROVED_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/history/approved";
    }

    public static String HISTORY_CASH_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/history/cashpayments";
    }

    public static String HISTORY_CASH_REFUNDS_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/history/cashrefunds";
    }

    public static String HISTORY_VOIDED_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/history/voided";
    }

    public static String HISTORY_DECLINED_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/history/declined";
    }

    public static String HISTORY_CHARGEBACKS_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/history/chargebacks";
    }

    public static String HISTORY_REFUNDS_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/history/refunds";
    }

    /**
     * Among the view addresses, payment, refund, cash payment and cash refund accept the external
     * flag, while chargeback and installment are fixed to the non-external base.
     */
    public static String VIEW_PAYMENT_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/view/payment";
    }

    public static String VIEW_REFUND_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/view/refund";
    }

    public static String VIEW_CHARGEBACK_URL(Context context) {
        return BASE_URL(context, false) + "/view/chargeback";
    }

    public static String VIEW_INSTALLMENT_PAYMENT_URL(Context context) {
        return BASE_URL(context, false) + "/view/installment";
    }

    public static String VIEW_CASH_PAYMENT_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/view/cashPayment";
    }

    public static String VIEW_CASH_REFUND_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/view/cashrefund";
    }

    public static String PAYMENT_VOID_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/payments/void";
    }

    public static String PAYMENT_REFUND_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/payments/refund";
    }

    /**
     * The plain card refund is fixed to the non-external base, while its EMV variant below takes
     * the flag.
     */
    public static String PAYMENT_REFUND_WITH_CARD_URL(Context context) {
        return BASE_URL(context, false) + "/payments/refund/withCard";
    }

    public static String PAYMENT_REFUND_WITH_CARD_EMV_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/payments/refund/withCard/emv";
    }

    public static String PAYMENT_CASH_REFUND_URL(Context context, boolean external) {
        return BASE_URL(context, external) + "/payments/refundcashpayment";
    }

    /**
     * Returns R.string.help_uri unchanged; it depends on neither api_uri nor the external flag.
     */
    public static String HELP_URL(Context context) {
        return context.getString(R.string.help_uri);
    }

    /**
     * Read from its own resource and not built on help_uri, so changing help_uri leaves this
     * address as it is.
     */
    public static String HELP_INSTRUCTIONS_URL(Context context) {
        return context.getString(R.string.help_instructions_uri);
    }

    /**
     * Built on HELP_URL, so the same trailing-slash rule that applies to api_uri applies to
     * help_uri.
     */
    public static String HELP_RULES_URL(Context context) {
        return HELP_URL(context) + "/help/rules";
    }

    public static String HELP_FAQ_URL(Context context) {
        return HELP_URL(context) + "/help/faq";
    }

    public static String REGISTER_READER_URL(Context context) {
        return BASE_URL(context, false) + "/emv/register";
    }

    /**
     * LoadConfiguration under "/emv" and the get/save pair under "/Reader/Config" are separate
     * endpoints, and all three use the non-external base.
     */
    public static String CONFIG_READER_URL(Context context) {
        return BASE_URL(context, false) + "/emv/LoadConfiguration";
    }

    public static String GET_CONFIG_READER_URL(Context context) {
        return BASE_URL(context, false) + "/Reader/Config/get";
    }

    public static String SAVE_CONFIG_READER_URL(Context context) {
        return BASE_URL(context, false) + "/Reader/Config/save";
    }

    public static String PAYMENT_PUT_RECEIPT_4_PRINT_URL(Context context) {
        return BASE_URL(context, false) + "/payments/PutReceipt";
    }

    public static String TERMINAL_RECEIPT_4_PRINT_URL(Context context) {
        return BASE_URL(context, false) + "/payments/printTerminalReceipt";
    }

    public static String PAYMENT_RECEIPT_4_PRINT_URL(Context context) {
        return BASE_URL(context, false) + "/payments/createreceipt4payment";
    }

    public static String PAYMENT_RECEIPT_CASH_4_PRINT_URL(Context context) {
        return BASE_URL(context, false) + "/payments/createreceipt4cash";
    }

    public static String APPLICATION_FEATURES_URL(Context context) {
        return BASE_URL(context, false) + "/merchant/applicationfeatures";
    }
}
