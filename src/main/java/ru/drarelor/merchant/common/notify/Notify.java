/*
 * Shows short or long toasts from any thread by posting the Toast call to the main looper. Both
 * public methods funnel into one private show.
 */
package ru.drarelor.merchant.common.notify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast messages; they are posted to the main thread, so any thread may call.
 */
public class Notify {

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String message, final int duration) {
        // A fresh main-looper Handler is made per call; the toast appears only when the main
        // thread runs the post, so the context is held until then.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }
}
