/*
 * Main menu screen: create() binds the payment, history, settings and help tiles, plus an optional
 * catalog tile, to ViewLocator navigation. Location handling comes from ALocationActivity, and
 * AActivity starts reader setup and the cancelled-payment check for this class in onResume. Back
 * calls IApp.kill, and results from child screens are only logged.
 */
package ru.drarelor.merchant.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;

public class MenuActivity extends ALocationActivity {

    @Override
    protected void create() {

        findViewById(R.id.paymentMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewLocator.goToMakeNewPayment(getActivity());
            }
        });

        findViewById(R.id.historyMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewLocator.goToPaymentMenu(getActivity());
            }
        });

        findViewById(R.id.settingsMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewLocator.goToSettings(getActivity());
            }
        });

        findViewById(R.id.helpMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewLocator.goToHelp(getActivity());
            }
        });

        // The catalog tile is looked up by name because not every layout has one. It is hidden for
        // one package when the settings type face is TypeFace.fiz; otherwise it opens the catalog.
        int id = getActivity().getResources().getIdentifier("catalogMenu", "id", getActivity().getPackageName());

        if (id > 0) {
            View view = findViewById(id);
            if (view != null) {
                if ("ru.drarelor.yandex".equals(getPackageName()) && TypeFace.fiz.equals(settings.getTypeFace())) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewLocator.goToCatalog(getActivity());
                        }
                    });
                }
            }
        }
    }

    @Override
    protected String getTopBarTitle() {
        // The top bar shows the company name from settings.
        return settings.getCompany();
    }

    @Override
    protected int getLayout() {
        return R.layout.main_menu;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ((IApp) getApplication()).kill(null);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResultLog(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int id = getActivity().getResources().getIdentifier("catalogMenu", "id", getActivity().getPackageName());

        if (id > 0) {
            View view = findViewById(id);
            if (view != null) {
                if ("ru.drarelor.yandex".equals(getPackageName()) && TypeFace.fiz.equals(settings.getTypeFace())) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewLocator.goToCatalog(getActivity());
                        }
                    });
                }
            }
        }
    }

}
