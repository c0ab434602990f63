/*
 * Names the status fields that appear in device status text and maps each one to a string resource
 * id for display. StringUtils.translateStatus takes each constant's name() and replaces it with
 * the getLabel text. The constant names are therefore the exact tokens searched for in stored
 * status strings, and renaming a constant changes which text gets translated. yes and no are
 * translated the same way as the field names.
 */
package ru.drarelor.lib.print.utils;

import ru.drarelor.lib.print.R;

/**
 * Constants are matched as plain text by name(), so their exact spelling, including underscores
 * and lower case, matters.
 */
public enum PrinterStatus {
    fr_fiscalizated,
    serial_number,
    paper_width,
    date_last_use,
    mode,
    session_is_open,
    paper,
    session,
    receipt_number,
    doc_number,
    receipt_status,
    receipt_closed,
    receipt_sale,
    receipt_of_refund,
    receipt_annulment,
    receipt_buy,
    receipt_refund_buy,
    receipt_annulment_buy,

    bootloader_version,
    firmware_version,
    hardware_version,
    product_id,

    yes,
    no;

    /**
     * Each constant has a case that returns the resource of the same name. For example,
     * paper_width gives R.string.paper_width.
     */
    public int getLabel() {
        int label;
        switch (this){
            case fr_fiscalizated:
                label = R.string.fr_fiscalizated;
                break;
            case serial_number:
                label = R.string.serial_number;
                break;
            case date_last_use:
                label = R.string.date_last_use;
                break;
            case mode:
                label = R.string.mode;
                break;
            case session_is_open:
                label = R.string.session_is_open;
                break;
            case paper:
                label = R.string.paper;
                break;
            case paper_width:
                label = R.string.paper_width;
                break;
            case session:
                label = R.string.session;
                break;
            case receipt_number:
                label = R.string.receipt_number;
                break;
            case doc_number:
                label = R.string.doc_number;
                break;
            case receipt_status:
                label = R.string.receipt_status;
                break;
            case receipt_annulment:
                label = R.string.receipt_annulment;
                break;
            case receipt_annulment_buy:
                label = R.string.receipt_annulment_buy;
                break;
            case receipt_buy:
                label = R.string.receipt_buy;
                break;
            case receipt_closed:
                label = R.string.receipt_closed;
                break;
            case receipt_of_refund:
                label = R.string.receipt_of_refund;
                break;
            case receipt_refund_buy:
                label = R.string.receipt_refund_buy;
                break;
            case receipt_sale:
                label = R.string.receipt_sale;
                break;
            case yes:
                label = R.string.yes;
                break;
            case no:
                label = R.string.no;
                break;
            case product_id:
                label = R.string.product_id;
                break;
            case bootloader_version:
                label = R.string.bootloader_version;
                break;
            case firmware_version:
                label = R.string.firmware_version;
                break;
            case hardware_version:
                label = R.string.hardware_version;
                break;
            // Reached only by a constant added without its own case.
            default:
                label = R.string.z;
        }
        return label;
    }
}
