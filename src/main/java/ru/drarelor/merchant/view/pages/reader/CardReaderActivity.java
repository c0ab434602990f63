/*
 * Card reading screen built on CardReaderBaseActivity. initReaderActivity binds the views and
 * picks images for the configured reader type. changeCurrentState toggles the auth panel against
 * the reader panel, and the readCard, readerNotFound and showLoader overrides switch between the
 * progress, card prompt and reader-missing views. updateHeaderBox rebuilds the top summary from
 * intent extras, which also serve as shared state: the description watcher, the QR-style parsing
 * and confirmCardNumber all write values back into the intent.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;

import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.bill.CardType;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.QrCodeFormat;
import ru.drarelor.merchant.view.components.Builder;
import ru.drarelor.merchant.view.components.fields.PhoneFormatter;

public class CardReaderActivity extends CardReaderBaseActivity {

    private View authBox;

    private View readerBox;

    private View progressBar;

    private View enterCardReaderBox;

    private View enterOrSwipeCardBox;

    private TextView messageView;

    private View framePreparing;

    private View headerBox;

    /**
     * Used only for the editable description in the reader-not-found header. Each non-empty edit
     * replaces the description extra, while clearing the field keeps the last non-empty value.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() > 0) {
                getIntent().putExtra(Extras.desc, s.toString());
            }
        }

        // Every edit is reported to the application as user activity.
        @Override
        public void afterTextChanged(Editable s) {
            ((IApp) getApplication()).updateTouchTime();
        }
    };


    /**
     * Optional views are resolved by name through getIdentifier, so a layout may lack them: a zero
     * id or a null view skips that step.
     */
    protected void initReaderActivity() {
        progressBar = findViewById(R.id.progressBar);
        messageView = findViewById(R.id.messageView);
        enterCardReaderBox = findViewById(R.id.enterCardReaderBox);
        enterOrSwipeCardBox = findViewById(R.id.enterOrSwipeCardBox);
        framePreparing = findViewById(R.id.frame_preparing);
        headerBox = findViewById(R.id.headerBox);

        ImageView cardSwipeOrInsert = enterOrSwipeCardBox.findViewById(R.id.enterOrSwipeCardImg);
        // The same reader type check selects both the insert-or-swipe image and the
        // reader-not-found image.
        if (settings.getReaderType() == ReaderType.BBpos_WisePad.value()) {
            cardSwipeOrInsert.setImageResource(R.drawable.enter_or_swipe_card_p15);
        }
        int viewId;
        viewId = getResources().getIdentifier("readerNotFoundIView", "id", getPackageName());
        if(viewId > 0){
            if(findViewById(viewId) != null){
                ImageView iv = findViewById(viewId);
                if(settings.getReaderType() == ReaderType.BBpos_WisePad.value()) {
                    iv.setImageResource(R.drawable.reader_not_found_drd_p15);
                } else {
                    iv.setImageResource(R.drawable.reader_not_found_drd);
                }
            }
        }
        // The reader panel starts visible and the auth panel hidden, matching what
        // changeCurrentState shows for non-auth states.
        viewId = getResources().getIdentifier("readerBox", "id", getPackageName());
        if (viewId > 0) {
            readerBox = findViewById(viewId);
            if(readerBox != null) {
                readerBox.setVisibility(View.VISIBLE);
            }
        }
        viewId = getResources().getIdentifier("authBox", "id", getPackageName());
        if (viewId > 0) {
            authBox = findViewById(viewId);
            if(authBox!=null) {
                authBox.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void changeCurrentState(CardReaderActivityState newState){
        // Panels switch only when the layout has both. The auth state shows the auth panel unless
        // this is a refund, and every other state shows the reader panel. The caption is refreshed
        // first, and the base state change always runs last.
        if (authBox != null && readerBox != null) {
            TextView capView = findViewById(R.id.caption);
            if (capView != null){
                capView.setText(getTopBarTitle());
            }
            if (newState == CardReaderActivityState.auth) {
                if (!isRefund()) {
                    authBox.setVisibility(View.VISIBLE);
                    readerBox.setVisibility(View.GONE);
                } else {
                    authBox.setVisibility(View.GONE);
                    readerBox.setVisibility(View.VISIBLE);
                }
            } else {
                authBox.setVisibility(View.GONE);
                readerBox.setVisibility(View.VISIBLE);
            }
        }
        super.changeCurrentState(newState);
    }

    @Override
    protected void initPage() {
        updateHeaderBox();
    }

    /**
     * Clears and rebuilds the header on every call, using one of three layouts: a description with
     * QR-style fields, an order identified by numOrder, or a plain description with sum and
     * optional VAT.
     */
    public void updateHeaderBox(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String value = bundle.getString(Extras.desc);
            // A missing amount reads as 0, which lets the QR branch fill it in from the parsed
            // fields.
            Double amount = bundle.getDouble("amount", 0);

            LinearLayout main = findViewById(R.id.headerBox);
            main.removeAllViews();

            if (QrCodeFormat.hasFields(value)) {
                QrCodeFormat.makeTable(getActivity(), main, value);
                LinkedHashMap<String, String> map = QrCodeFormat.simpleParse(value);
                // Example: with an amount extra of 0, if tryParse yields 150.5 it is stored back
                // as the amount; a result not above 0 is not stored.
                if (amount == 0 && map.containsKey("amount")) {
                    amount = SystemTools.tryParse(map.get("amount"));
                    if (amount > 0) {
                        getIntent().putExtra("amount", amount);
                    }
                }
                // Phone and email from the parsed text are copied into the intent as separate
                // extras.
                if (map.containsKey("phone")) {
                    getIntent().putExtra("phone", map.get("phone"));
                }
                if (map.containsKey("email")) {
                    getIntent().putExtra("email", map.get("email"));
                }
            } else if (bundle.getString("numOrder") != null){
                String numOrder = bundle.getString("numOrder");
                String tableNumber = bundle.getString("tableNumber");
                String name = bundle.getString("name");
                amount = bundle.getDouble("amount", 0);
                String phone = bundle.getString("phone");
                main.addView(Builder.create(getActivity(), getString(R.string.num_order_), numOrder, false));
                main.addView(Builder.create(getActivity(), getString(R.string.table_number), tableNumber, false));
                main.addView(Builder.create(getActivity(), getString(R.string.name), name, false));

                main.addView(Builder.create(getActivity(), getString(R.string.sum), SystemTools.doubleFormat(amount) + " "+ getString(R.string.r), true));
                main.addView(Builder.create(getActivity(), getString(R.string.phone_number), PhoneFormatter.format(phone), true));
            } else {
                amount = bundle.getDouble("amount", 0);
                Integer vat = getIntent().getIntExtra("vat", 0);
                // Only in the reader-not-found state is the description built as an editable field
                // with the watcher and 250; otherwise it is a read-only row.
                if (CardReaderActivityState.readerNotFound.equals(currentState)) {
                    main.addView(Builder.create(getActivity(), value, textWatcher, 250));
                } else {
                    main.addView(Builder.create(getActivity(), getString(R.string.desc_title)+":", value, true));
                }
                main.addView(Builder.create(getActivity(), getString(R.string.sum), SystemTools.doubleFormat(amount) + " "+ getString(R.string.r), true));
                // A VAT row appears only for a positive rate; a missing extra reads as 0.
                if (vat > 0) {
                    main.addView(Builder.create(getActivity(), getString(R.string.vat_title), vat + " %", true));
                }
            }
        }

    }

    @Override
    public void deviceIsNotSupport() {
    }

    @Override
    public void showLoader(String message){
        Logger.log("showLoader "+message);
        // Shows the message with the spinner and the preparing frame while hiding both card
        // prompts.
        messageView.setText(message);
        progressBar.setVisibility(View.VISIBLE);
        enterCardReaderBox.setVisibility(View.GONE);
        if (enterOrSwipeCardBox != null) {
            enterOrSwipeCardBox.setVisibility(View.GONE);
        }
        framePreparing.setVisibility(View.VISIBLE);
    }

    protected boolean readCard(){
        // The base readCard decides whether reading may go on; on false no view changes, and on
        // true the insert-or-swipe prompt replaces the progress and preparing views.
        if (!super.readCard()) {
            Logger.log("CardReaderActivity isStopped true");
            return false;
        }

        progressBar.setVisibility(View.GONE);
        enterOrSwipeCardBox.setVisibility(View.VISIBLE);
        enterCardReaderBox.setVisibility(View.GONE);
        framePreparing.setVisibility(View.GONE);
        return true;
    }

    @Override
    protected void readerNotFound() {
        // Base handling runs first, then the reader-missing prompt and the header are made
        // visible.
        super.readerNotFound();
        framePreparing.setVisibility(View.GONE);
        enterCardReaderBox.setVisibility(View.VISIBLE);

        if (enterOrSwipeCardBox != null) {
            enterOrSwipeCardBox.setVisibility(View.GONE);
        }
        headerBox.setVisibility(View.VISIBLE);
    }


    protected void showResult(){
        // do nothing
    }

    @Override
    public void confirmCardNumber(CardType cardType, String lastFourDigits) {
        // The card type and last digits are put into this activity's intent before ViewLocator
        // opens the confirmation screen, which receives only this activity.
        getIntent().putExtra(Extras.cardType, cardType);
        getIntent().putExtra(Extras.lastDigits, lastFourDigits);

        ViewLocator.goToConfirmCard(getActivity());
    }

    protected Activity getActivity(){
        return this;
    }
}
