/*
 * Unlocks the app with a four-digit code. The code reaches enterPin either from the input's
 * listener or from the optional confirm button. It is checked against the stored hash, and on
 * success setUpPin is called and enter starts background services, each given HashStore's hash in
 * its intent. Where the screen goes next depends on the launching intent: an update flag, a
 * calling package that expects a result, or a request to go home. Back either returns a result to
 * the calling package or sends the task back and kills the app.
 */
package ru.drarelor.merchant.view.pages.secure;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.PaymentsProvider;
import ru.drarelor.merchant.utils.bg.bgpayment.BgFiscalDataService;
import ru.drarelor.merchant.utils.bg.bgpayment.BgSendEReceiptService;
import ru.drarelor.merchant.utils.bg.ofd.OFDRegStatusService;
import ru.drarelor.merchant.utils.bg.settings.SyncSettingsService;
import ru.drarelor.merchant.utils.updateapp.CheckUpdate;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.ALocationActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.fields.IInput;
import ru.drarelor.merchant.view.components.fields.OnCodeInputListener;

public class PinActivity extends ALocationActivity {
    IInput pin;

    @Override
    protected void create() {
        this.pin = (IInput) findViewById(R.id.pinInput);
        // Whatever string this listener hands over goes through the same length check in enterPin
        // as the button path.
        this.pin.setCodeInputListener(new OnCodeInputListener() {
            @Override
            public void onChanged(String pin) {
                enterPin(pin);
            }
        });

        Button btn = (Button) findViewById(R.id.button1);
        // The confirm button is optional in the layout, so a missing one just leaves the listener
        // path as the only way in.
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterPin(pin.getValue());
                }
            });
        }

        Button btn2 = (Button) findViewById(R.id.button2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves for activation with false as the second argument; no code check happens
                // on this path.
                ViewLocator.goToActivation(getActivity(), false);

            }
        });

        // Checks for an app update every time the screen is created, whether or not a code is
        // entered.
        CheckUpdate.needUpdate(getActivity());

    }

    /**
     * Returns true only for a four-digit pin that HashStore.check accepts against
     * settings.getEncryptHash(). Every other case shows the wrong-code alert, whose handler clears
     * the input so the user retypes from empty.
     */
    private boolean isCurrentCode(String pin) {
        if (pin.length() == 4) {
            if (HashStore.check(this, pin, settings.getEncryptHash()))
                return true;
        }
        Alert.show(getString(R.string.attention), getString(R.string.current_code_wrong), getString(R.string.ok), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                PinActivity.this.pin.clear();
            }
        }, this);

        return false;
    }


    private void enterPin(String pin) {
        // Example: "123" has length 3, so it gets the code description alert without the hash
        // being checked; "1234" goes on to isCurrentCode.
        if (pin.length() != 4) {
            Alert.show(getString(R.string.error), getString(R.string.code_describe), getString(R.string.ok), null, this);
        } else {
            if (this.isCurrentCode(pin)) {
                // setUpPin is given the accepted pin before enter starts the services and leaves
                // the screen.
                this.setUpPin(pin);
                this.enter();
            }
        }

    }

    /**
     * Starts the four services in a fixed order, then picks one exit. The needInstallUpdate extra
     * wins over packageName, which wins over goHome; with none of them the activity just finishes.
     * In the update case the activity stays open.
     */
    private void enter() {

        checkOFDRegStatus();
        syncSettings();
        loadFiscalData();
        sendEReceipt();

        if (getIntent().getBooleanExtra("needInstallUpdate", false))
            CheckUpdate.needUpdate(getActivity());
        else if (getIntent().hasExtra("packageName")) {
            // Hands the launching intent back with the pin_verified result code before closing.
            setResult(APIResult.pin_verified.code, getIntent());
            finish();
        } else if (getIntent().getBooleanExtra(Extras.goHome, false))
            goHome();
        else
            this.finish();
    }

    private void syncSettings() {
        Intent i = new Intent(getApplicationContext(), SyncSettingsService.class);
        i.putExtra("hash", HashStore.getHash(getActivity()));
        startService(i);
    }

    //загрузка данных для фискального печатающего устройства
    private void loadFiscalData() {
        Intent i = new Intent(getApplicationContext(), BgFiscalDataService.class);
        i.putExtra("hash", HashStore.getHash(getActivity()));
        startService(i);
    }

    private void sendEReceipt() {
        // Starts the e-receipt service only when PaymentsProvider counts at least one receipt
        // still to send; with zero pending nothing is launched.
        if (PaymentsProvider.getInstance(getActivity()).countNeedSendEReceipt() > 0) {
            Intent i = new Intent(getApplicationContext(), BgSendEReceiptService.class);
            i.putExtra("hash", HashStore.getHash(getActivity()));
            startService(i);
        }
    }

    private void checkOFDRegStatus() {
        // The ofd_available resource flag decides the path: when true the status service is
        // started, otherwise only the stored status is logged.
        if (getResources().getBoolean(R.bool.ofd_available)) {
            Intent i = new Intent(getApplicationContext(), OFDRegStatusService.class);
            i.putExtra("hash", HashStore.getHash(getActivity()));
            startService(i);
        } else {
            Logger.log("getOFDRegStatus " + settings.getOFDRegStatus());
        }
    }

    @Override
    protected String getTopBarTitle() {
        return this.getString(R.string.enter_pin_title);
    }


    @Override
    protected int getLayout() {
        return R.layout.pin_act;
    }


    @Override
    protected AActivity getActivity() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A calling package gets the back result code, and the key then goes on to default
                // handling. Without one, the task is moved back and the app is killed through
                // IApp.
                if (getIntent().hasExtra("packageName"))
                    setResult(APIResult.back.code);
                else {
                    moveTaskToBack(true);
                    Logger.log("EXIT");
                    ((IApp) getApplication()).kill(null);
                }
        }
        return super.onKeyDown(keyCode, event);
    }
}
