/*
 * Reader check screen that succeeds as soon as the base activity starts reading: readCard sets a
 * success result and finishes. A 15-second schedule killer is started on create and stopped on
 * success. State changes first switch between the authorisation box and the reader box, then pass
 * to the base dispatch; the not-found state shows the insert-reader prompt.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.bill.CardType;
import ru.drarelor.merchant.common.logger.Logger;

public class CardReaderTestActivity extends CardReaderBaseActivity {
    private View readerBox;
    private View authBox;

    private View headerBox;
    private View progressBar;
    private TextView messageView;
    private View enterCardReaderBox;
    private View enterOrSwipeCardBox;
    private View framePreparing;

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.reader_testing);
    }
    @Override
    protected void initPage() {}


    @Override
    public void updateHeaderBox() {

    }


    protected void create() {
        // The schedule killer gets a 15000 ms limit.
        super.create();
        ((IApp) getApplication()).startScheduleKiller(this, 15000L);
    }

    @Override
    public void changeCurrentState(CardReaderActivityState newState) {
        // Both boxes are optional layout views and are null until initReaderActivity runs; the
        // base create runs it before the first state change.
        if (authBox != null && readerBox != null) {
            final TextView capView = findViewById(R.id.caption);
            if (capView != null) {
                capView.setText(getTopBarTitle());
            }
            // The authorisation box is shown only for payments; refunds keep the reader box
            // visible.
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
    public void deviceIsNotSupport() {

    }

    @Override
    protected void initReaderActivity() {
        progressBar = findViewById(R.id.progressBar);
        messageView = findViewById(R.id.messageView);
        enterCardReaderBox = findViewById(R.id.enterCardReaderBox);
        enterOrSwipeCardBox = findViewById(R.id.enterOrSwipeCardBox);
        framePreparing = findViewById(R.id.frame_preparing);
        headerBox = findViewById(R.id.headerBox);

        // Optional views are looked up by name, and getIdentifier returns 0 when the layout lacks
        // them.
        int nfId = getResources().getIdentifier("readerNotFoundIView", "id", getPackageName());
        if (nfId > 0 && findViewById(nfId) != null) {
            final ImageView iv = findViewById(nfId);
            iv.setImageResource(R.drawable.reader_not_found_drd);
        }


        int id = getResources().getIdentifier("readerBox", "id", getPackageName());
        if (id > 0) {
            readerBox = findViewById(id);
            if (readerBox != null)
                readerBox.setVisibility(View.VISIBLE);
        }

        id = getResources().getIdentifier("authBox", "id", getPackageName());
        if (id > 0) {
            authBox = findViewById(id);
            if (authBox != null)
                authBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoader(String message) {
        Logger.log("showLoader " + message);
        // messageView, progressBar, enterCardReaderBox and framePreparing must exist in the
        // layout; only enterOrSwipeCardBox is optional.
        messageView.setText(message);

        progressBar.setVisibility(View.VISIBLE);

        enterCardReaderBox.setVisibility(View.GONE);
        if (enterOrSwipeCardBox != null)
            enterOrSwipeCardBox.setVisibility(View.GONE);

        framePreparing.setVisibility(View.VISIBLE);
    }

    @Override
    public void confirmCardNumber(CardType cardType, String cardNumber) {

    }

    @Override
    protected boolean readCard() {
        // A stopped read gives no result and the screen stays open.
        if (!super.readCard())
            return false;

        ((IApp) getApplication()).stopScheduleKiller(this);
        Logger.log("reader test - reader found");

        // Reaching a readable state is enough to report the reader as working.
        setResult(APIResult.success.code, getIntent());
        finish();

        return true;
    }

    protected void readerNotFound() {
        super.readerNotFound();

        // Hides the preparing frame and shows the insert-reader prompt with the header.
        framePreparing.setVisibility(View.GONE);
        enterCardReaderBox.setVisibility(View.VISIBLE);
        if (enterOrSwipeCardBox != null)
            enterOrSwipeCardBox.setVisibility(View.GONE);
        headerBox.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showResult() {

    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
