package ru.drarelor.merchant.view.components.fields;

/**
 * Formats a Russian phone number for display: "79161234567" or "89161234567" gives
 * "+7 (916) 123-45-67"; numbers of another length are returned as given.
 */
public class PhoneFormatter {

    public static String format(String phone) {
        if (phone == null) {
            // A null phone gives an empty string.
            return "";
        }
        String d = phone.replaceAll("\\D", "");
        if (d.length() == 11 && (d.startsWith("7") || d.startsWith("8"))) {
            d = d.substring(1);
        }
        // Anything that is not ten digits after dropping the 7 or 8, such as "12345", is returned
        // unchanged.
        if (d.length() != 10) {
            return phone;
        }
        return "+7 (" + d.substring(0, 3) + ") " + d.substring(3, 6) + "-" + d.substring(6, 8) + "-" + d.substring(8);
    }
}
