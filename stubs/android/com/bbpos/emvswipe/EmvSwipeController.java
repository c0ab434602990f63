// Stand-in for the EmvSwipe audio-jack reader's SDK controller: the reader counts as plugged
// while the headset jack reports state 1 (a run sends the sticky ACTION_HEADSET_PLUG broadcast),
// once its audio handshake is done (HANDSHAKE_MS).
// Its auto-configuration measures the phone's audio into a profile; a profile made on another
// phone fails the reads with PHONE_NOT_SUPPORTED. It reads the card a run presents
// (present(devices.Card), see devices.EmvReader).
package com.bbpos.emvswipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import devices.EmvReader;

public class EmvSwipeController extends EmvReader {

    private static final long HANDSHAKE_MS = 500;

    public interface Listener extends EmvReader.Listener {
        void onDevicePlugged();

        void onDeviceUnplugged();

        void onNoDeviceDetected();

        void onAutoConfigProgressUpdate(double percent);

        void onAutoConfigCompleted(String config);
    }

    private final Context context;
    private boolean plugged;
    private String config;
    private final BroadcastReceiver jack = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean now = intent.getIntExtra("state", 0) == 1;
            if (now != plugged) {
                plugged = now;
                if (now) {
                    handler.postDelayed(((Listener) listener)::onDevicePlugged, HANDSHAKE_MS);
                } else {
                    cancelCheckCard();
                    ((Listener) listener).onDeviceUnplugged();
                }
            }
        }
    };

    public EmvSwipeController(Context context, Listener listener) {
        super(listener);
        this.context = context;
    }

    public void startAudio() {
        context.registerReceiver(jack, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    public void stopAudio() {
        cancelCheckCard();
        handler.removeCallbacksAndMessages(null);
        context.unregisterReceiver(jack);
    }

    public void setConfig(String config) {
        this.config = config;
    }

    /** Steps through the measurement in quarters, half a second each. */
    public void startAutoConfig() {
        if (!plugged) {
            handler.post(((Listener) listener)::onNoDeviceDetected);
            return;
        }
        for (int step = 0; step <= 4; step++) {
            final int percent = step * 25;
            handler.postDelayed(() -> {
                if (percent < 100) {
                    ((Listener) listener).onAutoConfigProgressUpdate(percent);
                } else {
                    config = profile();
                    ((Listener) listener).onAutoConfigCompleted(config);
                }
            }, step * 500L);
        }
    }

    public void checkCard() {
        if (!plugged) {
            handler.post(((Listener) listener)::onNoDeviceDetected);
        } else if (config != null && !config.equals(profile())) {
            handler.post(() -> listener.onError(Error.PHONE_NOT_SUPPORTED, "Audio profile of another phone"));
        } else {
            startCheckCard();
        }
    }

    private String profile() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return Integer.toHexString((Build.MANUFACTURER + Build.MODEL).hashCode()) + "." + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected String serialNumber() {
        return "EMVSWIPE-0001";
    }
}
