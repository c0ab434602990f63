/*
 * A layout that inflates auth_exclamation into itself, then sets a waiting text and hides or shows
 * auth info from the payment type, the reader code and a refund flag.
 */
package ru.drarelor.merchant.view.pages.bill.auth;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.common.PaymentType;

public class AuthExclamationBox extends LinearLayout {

	public AuthExclamationBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.auth_exclamation, this);
	}



	/**
	 * readerType is compared with ReaderType.value() codes.
	 */
	public void update(PaymentType paymentType, int readerType, boolean refund) {
		TextView operationInfo = (TextView) findViewById(R.id.operationInfo);
		// Refund wins. Cash, or any reader other than Datex_drd50 and BBpos_EmvSwipe, gets plain
		// waiting text. A card on those two readers gets the keep-the-card-inserted text.
		if(refund){
			operationInfo.setText(R.string.refund_please_wait);
		} else if(PaymentType.cash.equals(paymentType) || !(ReaderType.Datex_drd50.value() ==  readerType || ReaderType.BBpos_EmvSwipe.value() ==  readerType)){
			operationInfo.setText(R.string.please_wait);
		} else {
			operationInfo.setText(R.string.dont_put_of_card);
		}
		TextView authInfo = (TextView) findViewById(R.id.authInfo);
		// For example, a card payment on BBpos_EmvSwipe shows authInfo, while cash, a refund or
		// BBpos_WisePad hides it.
		if(PaymentType.cash.equals(paymentType) || refund || ReaderType.BBpos_WisePad.value() ==  readerType) {
			authInfo.setVisibility(View.GONE);
		} else {
			authInfo.setVisibility(View.VISIBLE);
		}
	}

}
