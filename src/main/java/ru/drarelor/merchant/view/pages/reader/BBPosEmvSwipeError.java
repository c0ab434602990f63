/*
 * Names of errors a card reader can report; the processors compare incoming error names with these
 * constants' name() text.
 */
package ru.drarelor.merchant.view.pages.reader;

public enum BBPosEmvSwipeError {
    UNKNOWN,
    CMD_NOT_AVAILABLE,
    TIMEOUT,
    DEVICE_RESET,
    DEVICE_BUSY,
    INPUT_OUT_OF_RANGE,
    INPUT_INVALID_FORMAT,
    INPUT_ZERO_VALUES,
    INPUT_INVALID,
    CASHBACK_NOT_SUPPORTED,
    CRC_ERROR,
    COMM_ERROR,
    PHONE_NOT_SUPPORTED
}
