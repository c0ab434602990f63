/*
 * Text helpers for device output. cleanString replaces code points of unprintable categories with
 * '?'. translateStatus rewrites PrinterStatus names inside a status string into labels taken from
 * the context. DeviceSettings.getDeviceStatus passes stored or default status text through
 * translateStatus.
 */
package ru.drarelor.lib.print.utils;

import android.content.Context;

public class StringUtils {

    /**
     * Walks the string by code point, so a valid surrogate pair is judged as one character, while
     * a lone surrogate has type SURROGATE and becomes '?'. Nothing is removed, only swapped:
     * "a\tb" gives "a?b". A null input throws at what.length().
     */
    public static String cleanString(String what) {
        final StringBuilder newString = new StringBuilder(what.length());
        int offset = 0;
        while (offset < what.length()) {
            final int codePoint = what.codePointAt(offset);
            // Advancing by charCount, which is 1 or 2, keeps offset on code point boundaries, so
            // codePointAt never starts inside a pair.
            offset += Character.charCount(codePoint);

            switch (Character.getType(codePoint)) {
                case Character.CONTROL:     // \p{Cc}
                case Character.FORMAT:      // \p{Cf}
                case Character.PRIVATE_USE: // \p{Co}
                case Character.SURROGATE:   // \p{Cs}
                case Character.UNASSIGNED:  // \p{Cn}
                    newString.append('?');
                    break;
                default:
                    newString.append(Character.toChars(codePoint));
                    break;
            }
        }
        return newString.toString();
    }

    /**
     * Each replace swaps every plain-text occurrence of a constant's name for its label from
     * context. The order matters: paper_width comes before paper and session_is_open before
     * session, because otherwise "paper_width" would become the paper label followed by "_width".
     * A null status throws at the first replace.
     */
    public static String translateStatus(final String status, Context context) {
        return status
                .replace(PrinterStatus.doc_number.name(), context.getString(PrinterStatus.doc_number.getLabel()))
                .replace(PrinterStatus.fr_fiscalizated.name(), context.getString(PrinterStatus.fr_fiscalizated.getLabel()))
                .replace(PrinterStatus.mode.name(), context.getString(PrinterStatus.mode.getLabel()))
                .replace(PrinterStatus.paper_width.name(), context.getString(PrinterStatus.paper_width.getLabel()))
                .replace(PrinterStatus.paper.name(), context.getString(PrinterStatus.paper.getLabel()))
                .replace(PrinterStatus.receipt_number.name(), context.getString(PrinterStatus.receipt_number.getLabel()))
                .replace(PrinterStatus.receipt_status.name(), context.getString(PrinterStatus.receipt_status.getLabel()))
                .replace(PrinterStatus.serial_number.name(), context.getString(PrinterStatus.serial_number.getLabel()))
                .replace(PrinterStatus.session_is_open.name(), context.getString(PrinterStatus.session_is_open.getLabel()))
                .replace(PrinterStatus.session.name(), context.getString(PrinterStatus.session.getLabel()))
                .replace(PrinterStatus.date_last_use.name(), context.getString(PrinterStatus.date_last_use.getLabel()))
                .replace(PrinterStatus.yes.name(), context.getString(PrinterStatus.yes.getLabel()))
                .replace(PrinterStatus.no.name(), context.getString(PrinterStatus.no.getLabel()))
                .replace(PrinterStatus.product_id.name(), context.getString(PrinterStatus.product_id.getLabel()))
                .replace(PrinterStatus.firmware_version.name(), context.getString(PrinterStatus.firmware_version.getLabel()))
                .replace(PrinterStatus.hardware_version.name(), context.getString(PrinterStatus.hardware_version.getLabel()))
                .replace(PrinterStatus.bootloader_version.name(), context.getString(PrinterStatus.bootloader_version.getLabel()))
                ;
    }

}
