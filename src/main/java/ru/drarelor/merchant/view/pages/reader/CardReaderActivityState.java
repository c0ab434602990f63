package ru.drarelor.merchant.view.pages.reader;

/**
 * States of the card reading screen; CardReaderBaseActivity.changeCurrentState acts on each.
 */
public enum CardReaderActivityState {
    /**
     * Adding a state also needs handling in changeCurrentState.
     */
    readerNotFound,
    connectingToReader,
    readCard,
    inProcess,
    confirm,
    plugCard,
    errorRead,
    aborted,
    errorConnected,
    auth
}
