/*
 * Lets the user choose a four-digit code. btnTurn checks the length, then HashStore.createHash
 * combines the intent's hash extra with the code. enter then starts the OFD-status, settings and
 * fiscal-data services before leaving. A caller identified by a packageName extra receives
 * success_activation; otherwise the app goes home. Back is consumed and only reminds the user to
 * set a code, so finishing setup is the way off this screen.
 */
package ru.drarelor.merchant.view.pages.secure;

import android.content.Intent;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.bg.bgpayment.BgFiscalDataService;
import ru.drarelor.merchant.utils.bg.ofd.OFDRegStatusService;
import ru.drarelor.merchant.utils.bg.settings.SyncSettingsService;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.ALocationActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.fields.IInput;

public class SetupPinActivity extends ALocationActivity {
    IInput codeEdit;

    @Override
    protected void create() {
        ((TextView) findViewById(R.id.textView3)).setText(Html.fromHtml(getString(R.string.lbl_choice_pin)));
        this.codeEdit = (IInput) findViewById(R.id.pinInput);

        View btnTurn = findViewById(R.id.btnTurn);
        btnTurn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A code of any length other than 4 shows the code description and returns focus
                // to the input; nothing is stored.
                if (SetupPinActivity.this.codeEdit.getValue().length() != 4) {
                    Alert.show(getString(R.string.attention), getString(R.string.code_describe), getString(R.string.ok), null, SetupPinActivity.this);
                    SetupPinActivity.this.codeEdit.focus();
                } else {
                    // Any exception from createHash, setUpPin or enter is caught and shown as
                    // cannot_setup_code, leaving the user on this screen to try again.
                    try {
                        // createHash must run before enter, because the services started there
                        // read the hash back through HashStore.getHash.
                        HashStore.createHash(getActivity(), getIntent().getStringExtra("hash"), SetupPinActivity.this.codeEdit.getValue());
                        setUpPin(SetupPinActivity.this.codeEdit.getValue());
                        enter();
                    } catch (Exception e) {
                        Alert.show(getString(R.string.error), getString(R.string.cannot_setup_code), getString(R.string.ok), null, SetupPinActivity.this);
                    }
                }
            }
        });

    }

    @Override
    protected String getTopBarTitle() {
        return this.getString(R.string.setup_code_title);
    }

    @Override
    protected int getLayout() {
        return R.layout.setup_pin_act;
    }

    @Override
    protected AActivity getActivity() {
        return this;
    }

    /**
     * Starts the OFD check, settings sync and fiscal data load; no e-receipt sending is started
     * from this screen.
     */
    protected void enter() {
        checkOFDRegStatus();
        syncSettings();
        loadFiscalData();

        // A caller with packageName gets the launching intent back with success_activation;
        // otherwise goHome is called.
        if (getIntent().hasExtra("packageName")) {
            setResult(APIResult.success_activation.code, getIntent());
            this.finish();
        } else
            goHome();

    }

    //загрузка данных для фискального печатающего устройства
    private void loadFiscalData() {
        Intent i = new Intent(getApplicationContext(), BgFiscalDataService.class);
        i.putExtra("hash", HashStore.getHash(getActivity()));
        startService(i);
    }

    protected void syncSettings() {
        Intent i = new Intent(getApplicationContext(), SyncSettingsService.class);
        i.putExtra("hash", HashStore.getHash(getActivity()));
        startService(i);
    }

    //Проверка статуса регистрации онлайн-кассы на сервисе ОФД
    protected void checkOFDRegStatus() {
        if (getResources().getBoolean(R.bool.ofd_available)) {
            Intent i = new Intent(getApplicationContext(), OFDRegStatusService.class);
            i.putExtra("hash", HashStore.getHash(getActivity()));
            startService(i);
        } else {
            Logger.log("getOFDRegStatus " + settings.getOFDRegStatus());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Search is consumed without any action.
            case KeyEvent.KEYCODE_SEARCH:
                break;
            case KeyEvent.KEYCODE_BACK:

                // Back does not leave: it shows the setup reminder and the key is reported as
                // handled by returning true below.
                Alert.show(getString(R.string.attention), getString(R.string.setup_code), getString(R.string.ok), null, getActivity());
                break;

            default:
                // Every other key goes to the default handling.
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
