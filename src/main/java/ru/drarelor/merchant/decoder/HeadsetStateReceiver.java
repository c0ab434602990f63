package ru.drarelor.merchant.decoder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.pages.reader.ICardReader;

/**
 * Passes every headset plug broadcast, the sticky one sent on registering too, to the reader
 * screen: state 1 means a reader is in the audio jack.
 */
public class HeadsetStateReceiver extends BroadcastReceiver {

    private final ICardReader cardReader;

    public HeadsetStateReceiver(ICardReader cardReader) {
        this.cardReader = cardReader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state counts as unplugged. Any headset reports 1, not only a reader.
        boolean plugged = intent.getIntExtra("state", 0) == 1;
        Logger.log("HeadsetStateReceiver plugged " + plugged);
        // Called on the thread the receiver was registered for, the main thread by default.
        cardReader.setDongleReady(plugged);
    }
}
