package ru.drarelor.merchant.utils;

import android.content.Context;
import android.content.Intent;

import ru.drarelor.merchant.common.Extras;

/**
 * Reads values the payment screens pass along in their intents.
 */
public class IntentExtras {

    /**
     * The payment description sent to the server: the full description an external caller gave,
     * else the short one, else an empty text.
     */
    public static String getDescription(Context context, Intent intent) {
        String desc = intent.getStringExtra(Extras.descfull);
        // An empty full description counts as absent, so a caller sending an empty one still gets
        // the short one.
        if (desc == null || desc.length() == 0) {
            desc = intent.getStringExtra(Extras.desc);
        }
        // Never null: with neither extra set, the server gets an empty text.
        return desc != null ? desc : "";
    }
}
