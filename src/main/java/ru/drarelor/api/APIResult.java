/*
 * Defines the fixed set of outcomes as static constants and resolves codes back to them by
 * scanning the all array. Every constant must therefore also be listed there, or byCode and
 * byServerCode will not find it. Results built at runtime, from JSON or with a custom text, carry
 * no resource id, so getText(Context) looks up the string on the constant with the same code.
 * getAER turns a result into the APIErrorResult form and records it on AppBase.
 */
package ru.drarelor.api;

import android.content.Context;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import ru.drarelor.merchant.AppBase;
import ru.drarelor.merchant.R;

/**
 * Outcome of an operation: the app's code (also used as an Activity result code), the server's
 * code it came from (equal to code for outcomes the server reports, 0 for local ones) and an
 * optional text; without a text the constant's string resource is shown. Equal by code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class APIResult implements Serializable {

    /**
     * Codes 1 to 18 are local outcomes with server code 0, except success, which the server also
     * reports as 1. Codes 100 to 117 come from the server and use the same number for both.
     */
    public static final APIResult success = new APIResult(1, 1, R.string.api_success);
    public static final APIResult success_put_to_queue = new APIResult(2, 0, R.string.api_success_put_to_queue);
    public static final APIResult success_activation = new APIResult(3, 0, R.string.api_success_activation);
    public static final APIResult success_config_reader = new APIResult(4, 0, R.string.api_success_config_reader);
    public static final APIResult pin_verified = new APIResult(5, 0, R.string.api_pin_verified);
    public static final APIResult back = new APIResult(6, 0, R.string.api_back);
    public static final APIResult cancel_activation = new APIResult(7, 0, R.string.api_cancel_activation);
    public static final APIResult cancel_operation = new APIResult(8, 0, R.string.api_cancel_operation);
    public static final APIResult connection_timeout = new APIResult(9, 0, R.string.server_not_available_try_later);
    public static final APIResult server_parser_error = new APIResult(10, 0, R.string.api_server_parser_error);
    public static final APIResult unknown_error = new APIResult(11, 0, R.string.unknown_error);
    public static final APIResult network_is_available = new APIResult(12, 0, R.string.api_network_is_available);
    public static final APIResult network_is_not_available = new APIResult(13, 0, R.string.network_is_not_available);
    public static final APIResult error_config_reader = new APIResult(14, 0, R.string.api_error_config_reader);
    public static final APIResult payment_canceled_still_5_minutes = new APIResult(15, 0, R.string.payment_canceled_in_5_minutes);
    public static final APIResult try_payment_again = new APIResult(16, 0, R.string.api_try_payment_again);
    public static final APIResult transaction_aborted_by_card = new APIResult(17, 0, R.string.api_transaction_aborted_by_card);
    public static final APIResult payment_canceled = new APIResult(18, 0, R.string.api_payment_canceled);
    public static final APIResult server_error = new APIResult(100, 100, R.string.api_server_error);
    public static final APIResult need_reactivation = new APIResult(101, 101, R.string.api_need_reactivation);
    public static final APIResult card_blocked = new APIResult(102, 102, R.string.api_card_blocked);
    public static final APIResult card_not_recognized = new APIResult(103, 103, R.string.api_card_not_recognized);
    public static final APIResult cannot_make_refund = new APIResult(104, 104, R.string.api_cannot_make_refund);
    public static final APIResult payment_cannot_processing = new APIResult(105, 105, R.string.api_payment_cannot_processing);
    public static final APIResult payment_limited = new APIResult(106, 106, R.string.api_payment_limited);
    public static final APIResult payment_month_limited = new APIResult(107, 107, R.string.api_payment_month_limited);
    public static final APIResult payment_not_confirmed = new APIResult(108, 108, R.string.api_payment_not_confirmed);
    public static final APIResult payment_already_returned = new APIResult(109, 109, R.string.api_payment_already_returned);
    public static final APIResult payment_repeated_see_in_history = new APIResult(110, 110, R.string.api_payment_repeated_see_in_history);
    public static final APIResult refund_repeated_see_in_history = new APIResult(111, 111, R.string.api_refund_repeated_see_in_history);
    public static final APIResult plug_card_by_chip = new APIResult(112, 112, R.string.api_plug_card_by_chip);
    public static final APIResult reader_not_identify = new APIResult(113, 113, R.string.api_reader_not_identify);
    public static final APIResult reader_not_init = new APIResult(114, 114, R.string.api_reader_not_init);
    public static final APIResult sign_timeout_payment_canceled = new APIResult(115, 115, R.string.api_sign_timeout_payment_canceled);
    public static final APIResult transaction_already_fiscalizated = new APIResult(116, 116, R.string.api_transaction_already_fiscalizated);
    public static final APIResult wrong_payment_status = new APIResult(117, 117, R.string.api_wrong_payment_status);

    /**
     * This array must stay below the constants. Static fields initialize in textual order, so
     * placed above them it would be filled with nulls.
     */
    private static final APIResult[] all = {success, success_put_to_queue, success_activation, success_config_reader,
            pin_verified, back, cancel_activation, cancel_operation, connection_timeout, server_parser_error, unknown_error,
            network_is_available, network_is_not_available, error_config_reader, payment_canceled_still_5_minutes,
            try_payment_again, transaction_aborted_by_card, payment_canceled, server_error, need_reactivation, card_blocked,
            card_not_recognized, cannot_make_refund, payment_cannot_processing, payment_limited, payment_month_limited,
            payment_not_confirmed, payment_already_returned, payment_repeated_see_in_history, refund_repeated_see_in_history,
            plug_card_by_chip, reader_not_identify, reader_not_init, sign_timeout_payment_canceled,
            transaction_already_fiscalizated, wrong_payment_status};

    public final int code;
    public final int serverCode;
    public final String text;
    /**
     * Transient, so a deserialized result comes back with 0. Only the constants built by the
     * private constructor hold a real resource id.
     */
    private final transient int resId;

    private APIResult(int code, int serverCode, int resId) {
        this.code = code;
        this.serverCode = serverCode;
        this.text = null;
        this.resId = resId;
    }

    /**
     * A local result with its own text; the server code is taken from the constant of that code.
     */
    public APIResult(int code, String text) {
        // byCode runs twice, and an unknown code gives server code 0. Example: new APIResult(105,
        // "x") takes 105 from payment_cannot_processing, while new APIResult(13, "x") gets 0 from
        // network_is_not_available.
        this(code, byCode(code) != null ? byCode(code).serverCode : 0, text);
    }

    @JsonCreator
    public APIResult(@JsonProperty("code") int code, @JsonProperty("serverCode") int serverCode, @JsonProperty("text") String text) {
        this.code = code;
        this.serverCode = serverCode;
        this.text = text;
        // JSON carries no resource id, so getText(Context) finds the string through the matching
        // constant instead.
        this.resId = 0;
    }

    /**
     * A linear scan over all. It returns the first constant with the code, or null for a code no
     * constant has.
     */
    public static APIResult byCode(int code) {
        for (APIResult r : all) {
            if (r.code == code) return r;
        }
        return null;
    }

    /**
     * The constant a server code stands for; an unknown non-zero server code is a server_error.
     */
    public static APIResult byServerCode(int serverCode) {
        for (APIResult r : all) {
            // The serverCode != 0 test keeps local constants, whose server code is 0, from ever
            // matching. Examples: 105 gives payment_cannot_processing, 1 gives success, 999 gives
            // server_error and 0 gives null.
            if (r.serverCode == serverCode && serverCode != 0) return r;
        }
        return serverCode != 0 ? server_error : null;
    }

    public String getText() {
        // Returns the raw text only, which is null for the constants and for results built without
        // a custom text.
        return text;
    }

    public String getText(Context context) {
        // An empty text counts as missing, the same as null.
        if (text != null && text.length() > 0) return text;
        APIResult known = byCode(code);
        // Uses the constant's resource rather than this object's, so results rebuilt from JSON or
        // serialization still get the right string. A code that no constant has shows
        // unknown_error.
        return context.getString(known != null ? known.resId : R.string.unknown_error);
    }

    /**
     * The form handed to an external caller in the "errorResult" extra; it is also kept as the
     * application's last error.
     */
    public APIErrorResult getAER(Context context) {
        APIErrorResult aer = new APIErrorResult(code, serverCode, getText(context));
        // Every call overwrites the application's last error, even for success results.
        AppBase.lastError = aer;
        return aer;
    }

    @Override
    public boolean equals(Object o) {
        // Only the code is compared, so new APIResult(13, "offline") equals
        // network_is_not_available although its text differs.
        return o instanceof APIResult && ((APIResult) o).code == code;
    }

    @Override
    public int hashCode() {
        // Returns the code itself, which keeps hashCode consistent with equals.
        return code;
    }

    @Override
    public String toString() {
        // Examples: "105/105" for a constant, "13/0 offline" for a result with a custom text.
        return code + "/" + serverCode + (text != null ? " " + text : "");
    }
}
