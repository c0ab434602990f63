package ru.drarelor.merchant.utils.bg.ofd;

import android.app.IntentService;
import android.content.Intent;

import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.services.SecureServices;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.Settings;

/**
 * Asks the server once for the OFD registration status with the "hash" extra; SecureServices
 * stores it. Runs off the main thread and stops when done.
 */
public class OFDRegStatusService extends IntentService {

    public OFDRegStatusService() {
        super("OFDRegStatusService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Settings settings = new Settings(getApplicationContext());
        // Merchant and device ids are read from the settings at the moment the intent is handled,
        // not when it was sent.
        ResponseBase response = new SecureServices(getApplicationContext())
                .getOFDRegStatus(settings.getMerchantId(), settings.getDeviceId(), intent.getStringExtra("hash"));
        // The stored status is read after the request, so the log shows the value the response
        // left behind.
        Logger.log("OFDRegStatusService " + response.status + "; " + settings.getOFDRegStatus());
    }
}
