package ru.drarelor.merchant.view.pages.reader;

/**
 * A screen that waits for an audio-jack reader; told by HeadsetStateReceiver when it is plugged.
 */
public interface ICardReader {
    /**
     * ready is true once the reader is plugged in.
     */
    void setDongleReady(boolean ready);
}
