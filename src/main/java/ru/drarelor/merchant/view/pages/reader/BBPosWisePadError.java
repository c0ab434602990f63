package ru.drarelor.merchant.view.pages.reader;

/**
 * WisePad error names compared by name() against the reader's "error" value.
 */
public enum BBPosWisePadError {
    /**
     * Names must match the reader's error strings exactly; renaming one breaks matching.
     */
    TIMEOUT,
    FAIL_TO_START_BTV2,
    CMD_NOT_AVAILABLE,
    COMM_LINK_UNINITIALIZED
}
