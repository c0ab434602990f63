package ru.drarelor.merchant.view.pages.bill;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.AActivity;

/**
 * End screen of a payment that does not go to a receipt: the sum paid and where the e-receipt goes.
 * OK (or back) ends the flow with success.
 */
public class NotifyActivity extends AActivity {

    @Override
    protected void create() {
        String text = getString(R.string.notify_payment_done, SystemTools.doubleFormat(getIntent().getDoubleExtra("amount", 0)) + " " + getString(R.string.r));
        for (String contact : new String[]{Extras.contact_phone, Extras.contact_email}) {
            if (getIntent().hasExtra(contact))
                text += "\n" + getString(R.string.notify_receipt_to, getIntent().getStringExtra(contact));
        }
        if (getIntent().getBooleanExtra("offlineSignatureFlag", false))
            text += "\n" + getString(R.string.success_put_to_queue);
        ((TextView) findViewById(R.id.infoView)).setText(text);

        findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private void done() {
        ViewLocator.finActivity(getActivity(), getIntent(), APIResult.success.code);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            done();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.payment);
    }

    @Override
    protected int getLayout() {
        return R.layout.notify_act;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
