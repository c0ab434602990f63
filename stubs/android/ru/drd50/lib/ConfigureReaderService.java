// Stand-in for the DRD50 audio-jack reader's setup service (ru.drd50.lib): speaks
// ConfigReaderActivity's Bundles and keeps the reader's memory, which CardReaderService reads:
// its serial number, the versions of the keys loaded into it and its configuration chunks.
// init_reader reports the keys to register (with a fresh session key, sent in clear), then
// config_reader, config_chunks and key load what the server gave.
package ru.drd50.lib;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.security.SecureRandom;
import java.util.ArrayList;

public class ConfigureReaderService extends Service {

    static final String SERIAL_NUMBER = "DRD50-0001";
    static final String RSA_KEY_VERSION = "1";
    static int aesKeyVersion;
    static ArrayList<String> chunks;
    private static boolean registering;

    private Messenger out;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onMessage(msg.getData());
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        out = (Messenger) intent.getExtras().get("MESSENGER");
        return new Messenger(handler).getBinder();
    }

    private void onMessage(Bundle b) {
        if (b.containsKey("init_reader")) {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            StringBuilder hex = new StringBuilder();
            for (byte k : key) {
                hex.append(String.format("%02X", k));
            }
            registering = true;
            String next = String.valueOf(aesKeyVersion + 1);
            send(out, "keyKek", "1", "aesKey", next, "aesMsKey", next, "encryptedAesKeyValue", hex.toString(),
                    "rsaKey", RSA_KEY_VERSION, "serialNumber", SERIAL_NUMBER, "reader", "DRD50");
        } else if (b.containsKey("config_reader")) {
            chunks = null;
            send(out, registering && b.getString("config_reader") != null ? "registered" : "error", "");
        } else if (b.containsKey("config_chunks")) {
            chunks = b.getStringArrayList("config_chunks");
            send(out, registering && chunks != null && !chunks.isEmpty() ? "configured" : "error", "");
        } else if (b.containsKey("key")) {
            String key = b.getString("key");
            if (registering && chunks != null && key != null && !key.isEmpty()) {
                aesKeyVersion++;
                registering = false;
                send(out, "uploaded", "");
            } else {
                send(out, "enc_error", "");
            }
        } else if (b.containsKey("stop")) {
            registering = false;
        }
    }

    static void send(Messenger out, String... pairs) {
        Bundle b = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            b.putString(pairs[i], pairs[i + 1]);
        }
        Message msg = Message.obtain();
        msg.setData(b);
        try {
            out.send(msg);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
