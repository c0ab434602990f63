/*
 * Reads payment data from a text of "key: value" lines, as carried in a QR code, and turns it into
 * an Order, a key/value map, or rows of views on an Activity. simpleParse is the shared parser
 * behind getDesc, makeTable and replace, while parse does its own splitting. makeTable shows each
 * known field and keeps the amount, description and VAT in the Activity's intent extras. When the
 * amount or description is missing, it adds input fields whose TextWatchers rewrite the
 * description extra through replace. The intent therefore holds the state that later steps read.
 */
package ru.drarelor.merchant.utils;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.ofd.OFDStatus;
import ru.drarelor.merchant.business.domain.order.Order;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.components.Builder;
import ru.drarelor.merchant.view.components.fields.PhoneFormatter;

public class QrCodeFormat {

    public static final String KEY_AMOUNT = "amount", KEY_DESC = "desc", KEY_VAT = "vat";
    public static final String KEY_TABLE_NUMBER = "tablenumber", KEY_EMAIL = "email",
            KEY_PHONE = "phone", KEY_CODE = "code", KEY_NAME = "name";
    private static final String QR_KEY_DELIMITER = ": ", QR_FIELD_DELIMITER = "\n";

    /**
     * Returns null unless all five required key names occur somewhere in the text; this is a
     * substring test, so a value containing "code" also counts. Each line is split on ": " and
     * only the part after the first delimiter is kept, so "name: a: b" stores "a". Keys are
     * case-sensitive here, and only phone has "\r" removed, so with "\r\n" line endings the other
     * values keep a trailing "\r".
     */
    public static Order parse(String format) {
        if (format == null || !format.contains(KEY_NAME) || !format.contains(KEY_TABLE_NUMBER)
                || !format.contains(KEY_CODE) || !format.contains(KEY_AMOUNT)
                || !format.contains(KEY_PHONE))
            return null;

        String[] arr = format.split(QR_FIELD_DELIMITER);

        HashMap<String, String> items = new HashMap<String, String>();

        for (String s : arr) {
            String[] pair = s.split(QR_KEY_DELIMITER);
            if (pair.length >= 2)
                items.put(pair[0], pair[1]);
            else
                items.put(s, s);
        }
        Order out = new Order();
        if (items.containsKey(KEY_NAME))
            out.name = items.get(KEY_NAME);
        if (items.containsKey(KEY_TABLE_NUMBER))
            out.tableNumber = items.get(KEY_TABLE_NUMBER);
        if (items.containsKey(KEY_CODE))
            out.numOrder = items.get(KEY_CODE);
        if (items.containsKey(KEY_AMOUNT))
            out.amount = SystemTools.tryParse(items.get(KEY_AMOUNT));
        if (items.containsKey(KEY_EMAIL))
            out.email = items.get(KEY_EMAIL);
        if (items.containsKey(KEY_PHONE))
            out.phone = items.get(KEY_PHONE).replace("\r", "");
        return out;
    }

    /**
     * True when the text holds at least one ": " followed by something. Trailing empty parts are
     * dropped by split, so "amount: " gives false. Neither line layout nor key names are checked.
     */
    public static boolean hasFields(String format) {
        if (format != null) {
            String[] temp = format.split(QR_KEY_DELIMITER);
            if (temp.length >= 2)
                return true;
        }
        return false;

    }

    /**
     * Needs a non-null format, because simpleParse returns null for null and get is then called on
     * it. Plain one-line text without a delimiter comes back whole as the description.
     */
    public static String getDesc(String format) {

        return simpleParse(format).get(KEY_DESC);

    }

    /**
     * Builds an insertion-ordered map with lowercased keys. A one-line text with no ": " becomes
     * the description, for example "Coffee" gives {desc=Coffee}. In longer texts, a line without a
     * value becomes a key with an empty value once ":" and "\r" are stripped, for example "vat:\r"
     * gives {vat=}. Empty lines are skipped.
     */
    public static LinkedHashMap<String, String> simpleParse(String format) {
        if (format == null)
            return null;
        String[] arr = format.split(QR_FIELD_DELIMITER);
        LinkedHashMap<String, String> out = new LinkedHashMap<String, String>();
        for (String s : arr) {
            String[] pair = s.split(QR_KEY_DELIMITER);
            if (pair.length >= 2) {
                String value = pair[1];
                // Only a trailing "\r" triggers the removal, which then drops every "\r" in the
                // value.
                if (value.endsWith("\r")) {
                    value = value.replace("\r", "");
                }

                // Lowercasing lets "Amount: 5" match KEY_AMOUNT.
                out.put(pair[0].toLowerCase(), value);
            } else {
                if (arr.length == 1)
                    out.put(KEY_DESC, s);
                else {
                    if (s.replace(QR_KEY_DELIMITER, "").length() > 0)
                        out.put(s.toLowerCase().replace(QR_KEY_DELIMITER, "").replace(":\r", "")
                                .replace(":", "").replace("\r", ""), "");
                }
            }
        }
        // A decimal comma becomes a dot, so "12,50" is stored as "12.50".
        String amount = out.get(KEY_AMOUNT);
        if (amount != null) {
            out.put(KEY_AMOUNT, amount.replace(',', '.'));
        }
        return out;

    }

    /**
     * Parses edata and adds one row to main per field, in this order: amount, description, VAT,
     * phone, email, table number, name, code. Each known key is removed once handled, so the final
     * loop shows only unknown keys. edata must be non-null, because items is used without a check.
     * In the amount block, any exception, including a missing or non-positive amount, leads to the
     * catch branch.
     */
    public static void makeTable(final Activity context, LinearLayout main, String edata) {
        LinkedHashMap<String, String> items = simpleParse(edata);
        try {
            if (!items.containsKey(KEY_AMOUNT)
                    && !context.getIntent().hasExtra("amount")) {
                throw new Exception("map is not contain amount teg");
            }
            double amount = SystemTools.tryParse(items.get(KEY_AMOUNT));
            // A non-positive amount from the text falls back to the extra; with no positive
            // extra either, this throws.
            if (amount <= 0) {
                amount = context.getIntent().getDoubleExtra("amount", 0);
                if (amount <= 0) {
                    throw new Exception("amount must be > 0");
                }
            }

            main.addView(Builder.create(context, context.getString(R.string.sum),
                    SystemTools.doubleFormat(amount) + " " + context.getString(R.string.r), false));

            // Stores the resolved amount, for example 12.5 from "amount: 12.50", so later steps
            // read it from the intent.
            context.getIntent().putExtra("amount", amount);
        } catch (Exception e) {
            // Shows a positive amount extra if there is one; otherwise it adds an input field
            // whose watcher keeps the amount extra in step with the typed text.
            if (context.getIntent().hasExtra("amount")
                    && context.getIntent().getDoubleExtra("amount", 0) > 0) {
                main.addView(Builder.create(context, context.getString(R.string.sum),
                        SystemTools.doubleFormat(context.getIntent().getDoubleExtra(
                                "amount", 0))
                                + " " + context.getString(R.string.r), false));

            } else {
                main.addView(Builder.create(context, null, context.getString(R.string.enter_sum),
                        true, new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before,
                                    int count) {

                                // Each non-empty edit stores the parsed amount and rewrites the
                                // description extra with it through replace, and any exception
                                // there is ignored. Clearing the field removes the amount extra so
                                // that no old value remains.
                                if (s.toString().length() > 0) {
                                    try {
                                        double amount = SystemTools.tryParse(s.toString());
                                        context.getIntent().putExtra("amount",
                                                amount);
                                        context.getIntent().putExtra(
                                                Extras.desc,
                                                replace(
                                                        KEY_AMOUNT,
                                                        context.getIntent().getStringExtra(
                                                                Extras.desc), s
                                                                .toString()));
                                    } catch (Exception e) {

                                    }
                                } else {
                                    context.getIntent().removeExtra("amount");
                                }

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        }, 16));
            }
        }
        // Removed whichever branch ran, so the amount never reaches the generic loop at the end.
        items.remove(KEY_AMOUNT);

        if (items.containsKey(KEY_DESC) && items.get(KEY_DESC) != null
                && items.get(KEY_DESC).length() > 0) {
            main.addView(Builder.create(context, context.getString(R.string.qr_desc),
                    items.get(KEY_DESC), false));
        } else {
            main.addView(Builder.create(context, null, context.getString(R.string.enter_desc),
                    false, new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            // Only non-empty text updates the description extra; clearing the
                            // field keeps the last value.
                            if (s.toString().length() > 0) {
                                context.getIntent().putExtra(
                                        Extras.desc,
                                        replace(
                                                KEY_DESC,
                                                context.getIntent().getStringExtra(
                                                        Extras.desc), s.toString()));
                            }

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    }, 250));
        }
        items.remove(KEY_DESC);
        if (items.containsKey(KEY_VAT)) {
            main.addView(Builder.create(context, context.getString(R.string.qr_vat),
                    items.get(KEY_VAT) + " %", false));
        }
        // VAT goes into the intent only when the saved OFD status is REGISTERED: the parsed value
        // if present, otherwise 18. Integer.valueOf throws NumberFormatException for a value such
        // as "18.0" or the empty value from a "vat:" line, and nothing here catches it.
        if (new Settings(context).getOFDRegStatus() == OFDStatus.REGISTERED) {
            if (items.containsKey(KEY_VAT)) {
                Integer vat = Integer.valueOf(items.get(KEY_VAT));
                Logger.log("found vat " + vat);
                context.getIntent().putExtra("vat", vat);
            } else {
                context.getIntent().putExtra("vat", 18);
            }
        }
        items.remove(KEY_VAT);
        if (items.containsKey(KEY_PHONE)) {
            main.addView(Builder.create(context, context.getString(R.string.qr_phone),
                    PhoneFormatter.format(items.get(KEY_PHONE)), false));
            items.remove(KEY_PHONE);
        }

        if (items.containsKey(KEY_EMAIL)) {
            main.addView(Builder.create(context, context.getString(R.string.qr_email),
                    items.get(KEY_EMAIL), false));
            items.remove(KEY_EMAIL);
        }
        if (items.containsKey(KEY_TABLE_NUMBER)) {
            main.addView(Builder.create(context, context.getString(R.string.qr_table_number),
                    items.get(KEY_TABLE_NUMBER), false));
            items.remove(KEY_TABLE_NUMBER);
        }
        if (items.containsKey(KEY_NAME)) {
            main.addView(Builder.create(context, context.getString(R.string.qr_name),
                    items.get(KEY_NAME), false));
            items.remove(KEY_NAME);
        }
        if (items.containsKey(KEY_CODE)) {
            main.addView(Builder.create(context, context.getString(R.string.qr_num_order_),
                    items.get(KEY_CODE), false));
            items.remove(KEY_CODE);
        }
        // Leftover keys are shown under their lowercased names followed by a colon.
        for (String key : items.keySet()) {
            main.addView(Builder.create(context, key + ":", items.get(key), false));
        }
    }

    /**
     * Parses edata with simpleParse, overwrites the key or appends it last, and writes every pair
     * back as "key: value\n". For example, replace("amount", "desc: Tea\n", "5") gives "desc:
     * Tea\namount: 5\n". Keys come out lowercased and a null edata makes put throw.
     */
    public static String replace(String key, String edata, String value) {
        HashMap<String, String> items = simpleParse(edata);
        items.put(key, value);

        String out = "";
        for (String key2 : items.keySet()) {
            out += key2 + QR_KEY_DELIMITER + items.get(key2) + QR_FIELD_DELIMITER;

        }

        return out;
    }
}
