package ru.drarelor.merchant.utils.bg.settings;

import android.app.IntentService;
import android.content.Intent;

import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.services.SettingsService;
import ru.drarelor.merchant.common.logger.Logger;

/**
 * Loads the remote settings (application features) once with the "hash" extra; SettingsService
 * stores them. Runs off the main thread and stops when done.
 */
public class SyncSettingsService extends IntentService {

    public SyncSettingsService() {
        super("SyncSettingsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Blocking call on the worker thread; intents arriving meanwhile are queued and handled
        // one by one after this one.
        ResponseBase response = new SettingsService(getApplicationContext()).applicationFeatures(intent.getStringExtra("hash"));
        Logger.log("SyncSettingsService " + response.status);
    }
}
