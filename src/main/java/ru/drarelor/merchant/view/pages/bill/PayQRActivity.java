/*
 * Lets a camera-scanned QR code fill in a card payment on top of the inherited payment screen.
 * create() shows the optional barcode button, and a click either asks for camera permission or
 * starts the scan at once. permissionGranted() starts the scan after the grant, and
 * onActivityResult() sends a successful scan to resultProcessing(). resultProcessing() stores any
 * typed amount and the parsed QR text in this activity's own intent. nextStep() then opens either
 * the card reader or the next payment screen.
 */
package ru.drarelor.merchant.view.pages.bill;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import java.util.HashMap;
import java.util.LinkedHashMap;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.common.utils.PermissionTools;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.QrCodeFormat;

/**
 Process [using ECommerce] payment with card using scanned QR-code
 */
public class PayQRActivity extends PayActivity {

    /**
     * Request code given to the scanner screen; onActivityResult matches it to tell the scan
     * result apart from results the parent handles.
     */
    private final static int CAPTURE_REQUEST_CODE = 39030;
    /**
     * Permission request code; permissionGranted starts the scan only for this code and passes
     * every other code to the parent.
     */
    private final static int PERMISSION_SCAN = 1002;

    /**
     Layout creation & menu bar field display
     */
    @Override
    protected void create() {
        super.create();

        //Переделываем Button на QR
        int btnBarcode = getResources().getIdentifier("btnBarcode", "id", getPackageName());
        if (btnBarcode > 0 && findViewById(btnBarcode) != null) {
            findViewById(btnBarcode).setVisibility(View.VISIBLE);
            findViewById(btnBarcode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] PERMISSIONS = new String[] {Manifest.permission.CAMERA};
                    // Without camera permission the scan does not start here; it starts from
                    // permissionGranted once the user grants the request.
                    if (!PermissionTools.hasPermissions(getActivity(), PERMISSIONS)) {
                        ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, PERMISSION_SCAN);
                    } else {
                        doScan();
                    }
                }
            });
        }
    }

    /**
     Start scanning
     */
    private void doScan() {
        ViewLocator.goToQRCodeScan(this.getActivity(), CAPTURE_REQUEST_CODE);
    }

    /**
     Called when a requested permission has been granted
     @param requestCode req code
     */
    @Override
    protected void permissionGranted(int requestCode) {
        if (requestCode == PERMISSION_SCAN) {
            doScan();
        } else {
            super.permissionGranted(requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("onActivityResult requestCode " + requestCode + "; resultCode " + resultCode);
        // Only a successful scan that returned data is handled here; a cancelled scan or any other
        // request code goes to the parent unchanged.
        if(requestCode == CAPTURE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            super.onActivityResultLog(requestCode, resultCode, data);
            resultProcessing(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     Processing of scanned QR-code data
     @param data data from camera
     */
    private void resultProcessing(Intent data) {

        Logger.log("resultProcessing data");
        Logger.log(data.getExtras());

        // A typed amount is saved as "amount" before parsing, so the next screen shows it as a
        // fixed sum instead of asking for one.
        if (super.amountInput.getText().length() > 0) {
            getIntent().putExtra("amount", SystemTools.tryParse(super.amountInput.getText().toString()));
        }

        // If the result carries no "value" extra, nothing further happens and the user stays on
        // this screen.
        if (data.getExtras().containsKey("value")) {

            String dataValue = data.getStringExtra("value");

            LinkedHashMap<String, String> objects = QrCodeFormat.simpleParse(dataValue);

            // A null result from simpleParse means the text is not in the expected QR format, so
            // only a notice is shown and no navigation happens.
            if(objects != null) {
                nextStep(dataValue, objects);
            } else {
                Notify.showLong(this.getActivity(), getString(R.string.cannot_parse_qr_code));
            }
        }
    }

    /**
     Go to pay process
     @param data data from camera
     @param objects pre - formatted data
     */
    @SuppressWarnings("ConstantConditions")
    private void nextStep(String data, HashMap<String, String> objects) {

        // If the QR has no non-empty "desc" but the intent already holds a description, that
        // description and the scanned text go through QrCodeFormat.replace and the result is
        // stored. In every other case the raw scanned text becomes the description.
        if (!objects.containsKey("desc") || objects.get("desc") == null ||
                objects.get("desc").length() == 0) {
            if (getIntent().hasExtra(Extras.desc)) {
                getIntent().putExtra(Extras.desc,
                        QrCodeFormat.replace("desc",
                                data,
                                getIntent().getStringExtra(Extras.desc)));
            } else {
                getIntent().putExtra(Extras.desc, data);
            }
        } else {
            getIntent().putExtra(Extras.desc, data);
        }
        getIntent().putExtra(Extras.goHome, true);

        // With both "amount" and "desc" in the text the card reader is opened directly, but only
        // when cash is off; otherwise the choice screen is shown.
        if (!settings.isCashAvailable() &&
                objects.containsKey("amount") &&
                objects.containsKey("desc")) {
            ViewLocator.goToCardReader(getActivity(), true, true);
        } else {
            ViewLocator.goToMakePaymentNext(getActivity());
        }
    }

    //<editor-fold desc="Утилиты">

    @Override
    protected void onCreate(Bundle savedInstanceState){
        Logger.log("ecommerce PayActivity - onCreate");
        Logger.log(getIntent().getExtras());
        // The copy is made before super.onCreate, so the parent's setup already sees the "Pin2"
        // value under "Pin".
        if (getIntent().hasExtra("Pin2")) {
            getIntent().putExtra("Pin", getIntent().getStringExtra("Pin2"));
        }
        super.onCreate(savedInstanceState);
    }

    //</editor-fold>

}
