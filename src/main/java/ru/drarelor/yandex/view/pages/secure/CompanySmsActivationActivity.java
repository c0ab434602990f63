/*
 * Collects a phone number and a payment code, lets the user accept an offer, and sends an SMS
 * activation request. Each edit of the code reruns updateCaption, which uses isCompany to choose
 * between the individual and company offer text. The button handler validates the phone, code and
 * agreement before calling execute. sendToService then calls isCompany again to choose the company
 * or individual service call. Any exception there becomes an error result with code -1 instead of
 * escaping. A successful response hands its account to the next activation screen.
 */
package ru.drarelor.yandex.view.pages.secure;

import android.app.Activity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.secure.SmsActivationResponse;
import ru.drarelor.merchant.business.services.SecureServices;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.TypeFace;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.components.fields.APhone;
import ru.drarelor.yandex.R;

public class CompanySmsActivationActivity extends AAsyncActivity {
    /**
     * A code starting with these four characters marks an individual; any other code of at least
     * four characters is treated as a company.
     */
    private static final String fizIdStartWith = "4100";

    @Override
    protected void create() {
        ((TextView)findViewById(R.id.textViewTitle)).setText(Html.fromHtml(getString(R.string.offer)));
        ((TextView)findViewById(R.id.textViewTitle)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView)findViewById(R.id.yaPaymentCodeView)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so the offer text follows the code as it is typed, not
                // only on submit.
                CompanySmsActivationActivity.this.updateCaption();
            }
        });

        findViewById(R.id.btnGetSms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                APhone phoneLayout = (APhone)findViewById(R.id.phoneView);
                // Fewer than 11 characters from APhone counts as an invalid number and stops the
                // request with an alert.
                if(phoneLayout.getPhone().length()<11){
                    Alert.show(getString(R.string.attention), getString(R.string.phone_number_is_wrong), getString(R.string.ok), null, getActivity());
                    return;
                }

                EditText yaPaymentCode = (EditText)findViewById(R.id.yaPaymentCodeView);
                // Only rejects an empty code. A code of one to three characters gets past this
                // check, but isCompany then throws inside sendToService and the request ends as an
                // error result.
                if(yaPaymentCode.getText().length() == 0){
                    Alert.show(getString(R.string.attention), getString(R.string.enter_ya_payment_code), getString(R.string.ok), null, getActivity());
                    return;
                }

                boolean chkAgreement = ((CheckBox) findViewById(R.id.agreementCheck)).isChecked();
                if (!chkAgreement) {
                    Alert.show(getString(R.string.attention), getString(R.string.confirm_offer), getString(R.string.ok), null, getActivity());
                    return;
                }
                // The phone is passed first and the code second; sendToService reads them back as
                // params[0] and params[1] in that order.
                execute(phoneLayout.getPhone(),yaPaymentCode.getText().toString());
            }
        });
    }

    /**
     * If isCompany throws because the code is still shorter than four characters, the exception is
     * logged and the title falls back to the generic offer. For example, "41" shows the generic
     * offer, "4100" the individual offer and "5000" the company offer.
     */
    public void updateCaption(){
        try {
            boolean isCompany = isCompany();
            String offer = isCompany ? getString(R.string.offer_yur) : getString(R.string.offer_fiz);
            ((TextView)findViewById(R.id.textViewTitle)).setText(Html.fromHtml(offer));
            ((TextView)findViewById(R.id.textViewTitle)).setMovementMethod(LinkMovementMethod.getInstance());

        } catch (Exception e) {
            Logger.log(e);
            ((TextView)findViewById(R.id.textViewTitle)).setText(Html.fromHtml(getString(R.string.offer)));
            ((TextView)findViewById(R.id.textViewTitle)).setMovementMethod(LinkMovementMethod.getInstance());

        }
    }

    /**
     * Reads the code field at call time, so the result always matches the current text. The thrown
     * message is the localized prompt to enter the code.
     */
    private boolean isCompany() throws Exception {
        EditText yaPaymentCode = (EditText)findViewById(R.id.yaPaymentCodeView);
        if(yaPaymentCode.getText().length() < 4) {
            throw new Exception(getString(R.string.enter_ya_payment_code));
        }
        // For example, "41001234" starts with the prefix and yields false (individual), while
        // "41011234" yields true (company).
        return !yaPaymentCode.getText().toString().startsWith(fizIdStartWith);
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.activation);
    }

    @Override
    protected int getLayout() {
        return R.layout.activation_company_sms_act;
    }

    @Override
    public void showProgress() {
        WaitAlert.show(null, getString(R.string.please_wait), getActivity());
    }

    @Override
    public void dismissProgress() {
        WaitAlert.hide();
    }

    /**
     * Recomputes the company choice from the field rather than from params, so the code is read
     * twice: once through params and once from the view. The company path uses activateCompBySms
     * with TypeFace.ur, and the individual path uses activateBySms with TypeFace.fiz.
     */
    @Override
    public ResponseBase sendToService(Object... params) {
        ResponseBase result;
        try {
            boolean isCompany = isCompany();
            result = isCompany ?
                   new SecureServices(getActivity()).activateCompBySms((String)params[0],(String)params[1], TypeFace.ur)
                 : new SecureServices(getActivity()).activateBySms((String)params[0],(String)params[1], TypeFace.fiz);
        } catch (Exception e){
            // Converts any failure, including the short-code exception, into a ResponseBase
            // carrying APIResult -1 and the exception message.
            result = new ResponseBase().Result(new APIResult(-1, e.getMessage()));
        }
        return result;
    }

    @Override
    public void successResult(ResponseBase result) {
        // Assumes that a successful result from either service call is an SmsActivationResponse; a
        // different type would fail this cast.
        SmsActivationResponse res = ((SmsActivationResponse)result);
        ViewLocator.goToActivationNext(getActivity(), res.model.account);
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
