package ru.drarelor.merchant.utils.bg.bgpayment;

import android.app.IntentService;
import android.content.Intent;

import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.Settings;

/**
 * Uploads the stored fiscal data once with the "hash" extra; what the server accepts is removed
 * from the device. Runs off the main thread and stops when done.
 */
public class BgFiscalDataService extends IntentService {

    public BgFiscalDataService() {
        super("BgFiscalDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String device = new Settings(getApplicationContext()).getDeviceId();
        // Runs on the service's worker thread, so the blocking network call is allowed here; a
        // missing hash extra is passed on as null.
        ResponseBase response = new BillService(getApplicationContext()).uploadFiscalData(device, intent.getStringExtra("hash"));
        Logger.log("BgFiscalDataService " + response.status);
    }
}
