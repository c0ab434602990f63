/*
 * Base screen class that sets up shared state, locale, orientation and optional header buttons,
 * and connects each screen to app-wide services through the lifecycle. onCreate reads the Def from
 * the Intent or rebuilds it, loads Settings, and applies orientation and locale. It then inflates
 * getLayout(), calls updateView() and calls the subclass's create(), in that order. onResume
 * registers the screen with the IApp application and, depending on the concrete class, starts the
 * schedule killer, the cancelled-payment check or reader setup. Results coming back from child
 * screens are passed on to this screen's caller.
 */
package ru.drarelor.merchant.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Locale;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.app.Def;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.PermissionTools;
import ru.drarelor.merchant.common.view.ConfirmAlert;
import ru.drarelor.merchant.utils.LocaleTools;
import ru.drarelor.merchant.utils.OrientationTools;
import ru.drarelor.merchant.utils.ReaderUtils;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.bgsign.BgSignTools;
import ru.drarelor.merchant.view.pages.bill.PayActivity;
import ru.drarelor.merchant.view.pages.bill.receipt.ReceiptActivity;
import ru.drarelor.merchant.view.pages.bill.sign.SignatureActivity;
import ru.drarelor.merchant.view.pages.reader.CardReaderActivity;
import ru.drarelor.merchant.view.pages.reader.CardReaderTestActivity;

public abstract class AActivity extends SecureBoundActivity {

    /**
     * Parcelable configuration carried from screen to screen in the "def" extra.
     */
    protected Def def;
    protected Settings settings;

    protected abstract void create();

    protected abstract int getLayout();

    public Settings getSettings() {
        return settings;
    }

    public Def getDef() {
        return def;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        def = getActivity().getIntent().getParcelableExtra("def");
        if (def == null) {
            Logger.log("!Def recreated!");
            def = ViewLocator.defaultDef(getApplicationContext());
            // Writing the rebuilt default back into the Intent lets a later onCreate of this
            // activity find it there.
            getActivity().getIntent().putExtra("def", def);
        }

        settings = new Settings(getApplicationContext());

        // On the signature screen a 480x800 display gives portrait, while 320x480 gives landscape
        // because the width is under 480. Other packages always get landscape, and updateView
        // skips OrientationTools.change for this screen so the choice is not overridden.
        if (this instanceof SignatureActivity) {
            if (getActivity().getPackageName().equals("ru.openpay.mpos")) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                if (metrics.widthPixels >= 480 && metrics.heightPixels >= 480) {
                    OrientationTools.set(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    OrientationTools.set(this, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                OrientationTools.set(this, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        // The "locale" extra holds the class name of the screen where the language was switched.
        // Any other screen drops both extras and keeps its locale. The same screen applies
        // current_locale if that extra is present. With no extra at all, the device default locale
        // is applied.
        if (getActivity().getIntent().hasExtra("locale")) {
            if (!getActivity().getIntent().getStringExtra("locale").equals(getClassActivity().getName())) {
                getActivity().getIntent().removeExtra("locale");
                if (getActivity().getIntent().hasExtra("current_locale")) {
                    getActivity().getIntent().removeExtra("current_locale");
                }
            } else {
                if (getActivity().getIntent().hasExtra("current_locale")) {
                    LocaleTools.setup(getActivity(), new Locale(getActivity().getIntent().getStringExtra("current_locale")));
                }
            }
        } else {
            LocaleTools.setup(getActivity(), Locale.getDefault());
        }

        // create() runs after setContentView so subclasses can find their views, and after
        // updateView so the caption is already filled.
        setContentView(getLayout());
        updateView();
        create();

        // The button is looked up by resource name, so layouts without it are left alone;
        // getIdentifier returns 0 when no such id exists.
        int id = getResources().getIdentifier("btnHome", "id", getPackageName());
        if (id > 0 && findViewById(id) != null) {
            findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goHome();
                }
            });
        }
        id = getResources().getIdentifier("btnChangeLang", "id", getPackageName());
        if (id > 0 && findViewById(id) != null) {
            // The language button is wired only on screens that override getClassActivity, because
            // the base version returns null.
            final Class aClass = getClassActivity();
            if (aClass != null) {
                findViewById(id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LocaleTools.change(getActivity());
                        // The stored class name makes the refreshed screen take the branch above
                        // that applies current_locale.
                        getActivity().getIntent().putExtra("locale", getClassActivity().getName());
                        ViewLocator.refresh(getActivity(), getIntent(), aClass);
                    }
                });
            }
        }
    }

    protected void successSetupReaderType() {

    }

    /**
     * Called back by ReaderUtils.setupReader from onResume, and forwards to the
     * successSetupReaderType hook.
     */
    private Handler successSetupReaderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            successSetupReaderType();
        }
    };

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, int[] grantResults) {
        Logger.log("onRequestPermissionsResult requestCode " + requestCode);
        Logger.log("permissions: " + permissions);
        Logger.log("grantResults: " + grantResults);
        final ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                denied.add(permissions[i]);
        }
        if (denied.size() > 0) {
            Logger.log("permission denied, boo! Disable the functionality that depends on this permission");

            ConfirmAlert.show(getString(R.string.attention),
                    getString(R.string.permission_required),
                    getString(R.string.ok),
                    getString(R.string.cancel),
                    new Handler() {
                        public void handleMessage(Message msg) {
                            PermissionTools.checkPermissions(getActivity(), PermissionTools.convert(denied), requestCode);
                        }
                    },
                    new Handler() {
                        public void handleMessage(Message msg) {
                            cancelGrantedPermission(requestCode);
                        }
                    },
                    getActivity());
        } else if (grantResults.length > 0) {
            Logger.log("permissions was granted.");
            permissionGranted(requestCode);
        }
    }

    protected void permissionGranted(int requestCode) {

    }

    protected void cancelGrantedPermission(int requestCode) {

    }


    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onStart() {
        // initView runs before super.onStart, and Settings is replaced by a new instance on every
        // start after onCreate has set it.
        initView();
        if (settings != null) {
            settings = new Settings(getApplicationContext());
        }
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    protected void updateView() {

        // The caption TextView is found by name and gets getTopBarTitle() rendered with a fresh
        // Settings.
        int id = getResources().getIdentifier("caption", "id", getPackageName());

        if (id > 0 && findViewById(id) != null) {
            ViewBuilder.updateTitle((TextView) findViewById(id), getActivity(), getTopBarTitle(), new Settings(getActivity()));
        }
        if (!(this instanceof SignatureActivity)) {
            OrientationTools.change(this.getActivity(), settings);
        }
    }

    protected abstract String getTopBarTitle();

    public boolean isInProgress() {
        return false;
    }

    @Override
    protected void onResume() {
        // Reapplies the caption and orientation each time the screen comes back to the front.
        updateView();
        super.onResume();
        ((IApp) getApplication()).addToStack(this);
        // The schedule killer runs only on the payment-flow screens and is stopped again in
        // onPause.
        if (this instanceof PayActivity || this instanceof CardReaderActivity || this instanceof SignatureActivity || this instanceof ReceiptActivity) {
            ((IApp) getApplication()).startScheduleKiller(this);
        }
        if (this instanceof MenuActivity) {
            BgSignTools.startCheckCanceledPayment(getActivity());
        }
        if (this instanceof MenuActivity || this instanceof PayActivity || this instanceof CardReaderActivity || this instanceof CardReaderTestActivity) {
            ReaderUtils.setupReader(this, successSetupReaderHandler);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ((IApp) getApplication()).updateTouchTime();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        ((IApp) getApplication()).stopScheduleKiller(this);
        super.onPause();
    }


    protected void initView() {

    }

    protected void goHome() {
        ViewLocator.goHome(getActivity());
    }

    protected abstract Activity getActivity();

    protected void nextStep() {
        goHome();
    }

    protected Class getClassActivity() {
        return null;
    }

    protected void setUpPin(final String pin) {
        // Stores the PIN under the "Pin" extra, and creates a Bundle first when the Intent has no
        // extras.
        if (getIntent().getExtras() == null) {
            Bundle bundle = new Bundle();
            bundle.putString("Pin", pin);
            getIntent().putExtras(bundle);
        } else {
            getIntent().putExtra("Pin", pin);
        }
    }

    protected void onActivityResultLog(int requestCode, int resultCode, Intent data) {
        StringWriter sw = new StringWriter();
        sw.write("onActivityResult ");
        sw.write(getClass().getCanonicalName());
        sw.write(" requestCode " + requestCode);
        // For requestCode 65541 (0x10005), the high 16 bits give 1 and the low 16 bits give 5, so
        // the log reads "65541(1 + 5)".
        int fragmentId = (requestCode >> 16) & 0xffff;
        int request = requestCode & 0xffff;
        if (fragmentId > 0) {
            sw.write("(");
            sw.write(String.valueOf(fragmentId));
            sw.write(" + ");
            sw.write(String.valueOf(request));
            sw.write(")");
        }
        sw.write(" resultCode " + resultCode);
        Logger.log(sw.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResultLog(requestCode, resultCode, data);
        // A reader-configuration request or result is ignored and the screen stays open. Any other
        // result is copied into setResult and the screen finishes, which hands the result to the
        // screen that started this one.
        if (requestCode == ViewLocator.config_reader_result_code || (resultCode == APIResult.success_config_reader.code)) {
            // do nothing
        } else {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String aClass = getClass().getSimpleName();

        // Only logs; any other orientation value produces no log line.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.log("orientation changed to landscape " + aClass);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.log("orientation changed to portrait " + aClass);
        }
    }
}
