/*
 * Holds the string keys that screens use to put and read intent extras. Each constant's value is
 * spelled exactly as its name, so an external caller passing the same literal key reaches the same
 * extra.
 */
package ru.drarelor.merchant.common;

/**
 * Keys of the intent extras passed between the screens (and from external callers).
 */
public class Extras {
    public static final String address = "address";
    public static final String authCode = "authCode";
    public static final String cardType = "cardType";
    public static final String confirmRefund = "confirmRefund";
    /**
     * These two keys use underscores, unlike the camel-case ones, and must be matched exactly by
     * callers.
     */
    public static final String contact_email = "contact_email";
    public static final String contact_phone = "contact_phone";
    public static final String date = "date";
    public static final String dateTime = "dateTime";
    public static final String deposit = "deposit";
    /**
     * desc and descfull are both read by IntentExtras.getDescription, where a non-empty descfull
     * wins over desc.
     */
    public static final String desc = "desc";
    public static final String descfull = "descfull";
    public static final String deviceModel = "deviceModel";
    public static final String goHome = "goHome";
    /**
     * Changing any value here breaks intents from external callers that send the literal key.
     */
    public static final String isEmergency = "isEmergency";
    public static final String isLocalFiscalization = "isLocalFiscalization";
    public static final String lastDigits = "lastDigits";
    public static final String offlineNumber = "offlineNumber";
    public static final String offlinePaymentDateTime = "offlinePaymentDateTime";
    public static final String paymentId = "paymentId";
    public static final String paymentType = "paymentType";
    public static final String reportType = "reportType";
    public static final String title = "title";
    public static final String track = "track";
    public static final String turningNext = "turningNext";
    public static final String type = "type";
    public static final String updateAvailable = "updateAvailable";
    public static final String url = "url";
}
