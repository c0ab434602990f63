/*
 * Builds the Intent for each screen of the merchant app and launches it, as a set of static
 * navigation methods. Most target classes come from the application's IIntentCreator, reached by
 * casting getApplication() to IApp, so the concrete screen can vary with the app build; a few
 * targets are fixed classes. Extras flow forward: many methods copy the current activity's extras
 * wholesale, and every launch goes through startActivityWithLog or startActivityForResultWithLog,
 * which also forward the "Pin" extra and log the call chain. Several methods instead change and
 * reuse the current activity's own Intent, so the extras they add stay visible to that activity.
 * Results come back under the request-code constants, and finActivity decides whether a finished
 * flow returns a result or goes to the main menu.
 */
package ru.drarelor.merchant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.Date;

import ru.drarelor.api.APIResult;
import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.merchant.app.Def;
import ru.drarelor.merchant.app.DefaultValue;
import ru.drarelor.merchant.app.DoOption;
import ru.drarelor.merchant.business.domain.ConfigureResult;
import ru.drarelor.merchant.business.domain.EnableStatus;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.Requirement;
import ru.drarelor.merchant.business.domain.ofd.OFDStatus;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.business.domain.statistic.StatisticType;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.providers.FiscalDataProvider;
import ru.drarelor.merchant.providers.PaymentsProvider;
import ru.drarelor.merchant.utils.PaymentTypeConverter;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.PaymentsMenuActivity;
import ru.drarelor.merchant.view.components.box.Contact;
import ru.drarelor.merchant.view.pages.bill.NotifyActivity;
import ru.drarelor.merchant.view.pages.bill.RefundActivity;
import ru.drarelor.merchant.view.pages.bill.sign.CheckNonSignedPaymentActivity;
import ru.drarelor.merchant.view.pages.bill.sign.SignatureState;
import ru.drarelor.merchant.view.pages.help.HelpActivity;
import ru.drarelor.merchant.view.pages.print.GenerateReceiptActivity;
import ru.drarelor.merchant.view.pages.print.GenerateReportActivity;
import ru.drarelor.merchant.view.pages.print.PrintZReportActivity;
import ru.drarelor.merchant.view.pages.print.PrintedReceiptType;
import ru.drarelor.merchant.view.pages.print2.PrintXReportActivity;
import ru.drarelor.merchant.view.pages.reader.CardReaderTestActivity;
import ru.drarelor.merchant.view.pages.report.ShiftReportsActivity;
import ru.drarelor.merchant.view.pages.secure.ChangePinActivity;

public class ViewLocator {

	/**
	 * Request codes given to startActivityForResult; the receiving onActivityResult tells the
	 * flows apart by these values.
	 */
	public static final int activation_result_code = 99;
	public static final int payment_result_code = 100;
	public static final int config_reader_result_code = 101;
	public static final int get_receipt_result_code = 102;
	public static final int pin_result_code = 103;
	/**
	 * Holds 102, the same number as get_receipt_result_code.
	 */
	public static final int close_session_result_code = 102;


	/**
	 * Copies the fields an external caller may have supplied (calling package, amount,
	 * description, payment type, local-fiscalization flag) from the current activity's intent onto
	 * a new one; used by goToPin2 and goToMakePayment. The current intent is expected to carry
	 * extras, since containsKey is called on them directly.
	 */
	private static Intent updateForExternalQuery(Activity activity, Intent intent){
		Bundle extras = activity.getIntent().getExtras();
		if(extras.containsKey("packageName")){
			intent.putExtra("packageName", extras.getString("packageName"));
		}

		if(extras.containsKey("amount")){
			// The amount is kept as is when it is a Double and parsed by SystemTools.tryParse when
			// it is a String. An Integer is read as hundredths, so 1050 becomes 10.5. Any other
			// type is logged and replaced by 0.0, and the result is always written as a double
			// extra.
			Object objAmount = extras.get("amount");
			Logger.log("class " + objAmount.getClass().getName());
			if(objAmount instanceof Double) intent.putExtra("amount", ((Double)objAmount).doubleValue());
			else if(objAmount instanceof String) intent.putExtra("amount", SystemTools.tryParse((String)objAmount));
			else if(objAmount instanceof Integer)intent.putExtra("amount", ((Integer)objAmount)/100.);
			else {
				Logger.log("Unknown class of amount: " + objAmount.getClass().getName());
				intent.putExtra("amount", 0.);
			}
			Logger.log("result: " + intent.getDoubleExtra("amount", 0));
		}
		if(activity.getIntent().hasExtra(Extras.desc)){
			intent.putExtra(Extras.desc, activity.getIntent().getStringExtra(Extras.desc));
		}
		// PaymentTypeConverter derives the type from the whole extras bundle; the extra is only
		// added when it yields a value.
		PaymentType paymentType = PaymentTypeConverter.get(activity.getIntent().getExtras());
		if(paymentType!=null) {
			intent.putExtra(Extras.paymentType, paymentType);
		}
		if(activity.getIntent().hasExtra(Extras.isLocalFiscalization)){
			intent.putExtra(Extras.isLocalFiscalization, activity.getIntent().getBooleanExtra(Extras.isLocalFiscalization,false));
		}
		return intent;
	}

	/**
	 * Copies "Pin" from the current intent's extras onto the outgoing intent. Both launch helpers
	 * call this only when the outgoing intent has no "Pin" yet, so a pin set explicitly, as in
	 * apiPayment, is kept.
	 */
	public static Intent setUpIntent(Intent curIntent, Intent intent) {
		if(curIntent.getExtras() != null) intent.putExtra("Pin", curIntent.getExtras().getString("Pin"));
		return intent;
	}

	/**
	 * Opens the payments list tagged with the statistic type; only the caller's package name is
	 * forwarded, not the other extras.
	 */
	public static void goToPayments(Activity activity, StatisticType type) {
		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPayments());
		intent.putExtra(Extras.type, type);

		if(activity.getIntent().hasExtra("packageName"))
			intent.putExtra("packageName", activity.getIntent().getStringExtra("packageName"));

		startActivityWithLog(activity, intent);
	}

	public static void goToPaymentTypeMenu(Activity activity) {
		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPaymentTypeMenu());
		if(activity.getIntent().hasExtra("packageName"))
			intent.putExtra("packageName", activity.getIntent().getStringExtra("packageName"));
		startActivityWithLog(activity, intent);
	}

	public static void goToPayment(Activity activity, String paymentId, StatisticType type) {

		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPaymentInfo());
		intent.putExtra(Extras.paymentId, paymentId);
		intent.putExtra(Extras.type, type);

		startActivityWithLog(activity, intent);

	}

	/**
	 * Builds the same intent as goToPayment plus the package name, but returns it instead of
	 * starting it, so the caller chooses how to launch. It logs the call chain itself because no
	 * launch helper runs.
	 */
	public static Intent getPayment(Activity activity, String paymentId, StatisticType type) {

		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPaymentInfo());
		intent.putExtra(Extras.paymentId, paymentId);
		intent.putExtra(Extras.type, type);

		if(activity.getIntent().hasExtra("packageName"))
			intent.putExtra("packageName", activity.getIntent().getStringExtra("packageName"));
		jumpLog(intent);
		return intent;

	}

	/**
	 * Forwards every current extra and waits for a result under payment_result_code; goToAuth,
	 * goToSign(Activity), goToReceipt, goToConfirmCard and goToNotify follow the same pattern with
	 * other targets.
	 */
	public static void goToMakePaymentNext(Activity activity) {
		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getMakePaymentNext());
		intent.putExtras(activity.getIntent().getExtras());
		startActivityForResultWithLog(activity, intent, payment_result_code);
	}

	public static void goToAuth(Activity activity) {
		Intent intent = new Intent(activity, ((IApp)activity.getApplication()).getIIntentCreator().getAuth());
		intent.putExtras(activity.getIntent().getExtras());
		startActivityForResultWithLog(activity, intent, payment_result_code);
	}


	/**
	 * Opens the card reader with all current extras and defaults the payment type to card only
	 * when none was passed. startReceipt and goHome are added only when true, so a false argument
	 * leaves any copied value in place.
	 */
	public static void goToCardReader(Activity activity, boolean startReceipt, boolean goHome) {
		Intent intent = new Intent(activity, ((IApp)activity.getApplication()).getIIntentCreator().getCardReader());
		intent.putExtras(activity.getIntent().getExtras());
		if(!intent.getExtras().containsKey(Extras.paymentType)) intent.putExtra(Extras.paymentType, PaymentType.card);
		if(startReceipt) intent.putExtra("startReceipt", true);
		if(goHome) intent.putExtra(Extras.goHome, true);
		startActivityForResultWithLog(activity, intent, payment_result_code);
	}

	/**
	 * Starts a card payment from explicit values instead of the current extras.
	 */
	public static void goToCardReader(Activity activity, Double amount, String desc, boolean startReceipt, Contact[] contacts) {
		Intent intent = new Intent(activity, ((IApp)activity.getApplication()).getIIntentCreator().getCardReader());
		intent.putExtra(Extras.paymentType, PaymentType.card);
		intent.putExtra("amount", amount);
		intent.putExtra(Extras.desc, desc);
		intent.putExtra("startReceipt", startReceipt);

		// Only the first two contacts are read, and each is routed by its type to the email or the
		// phone extra. When both have the same type the second one wins; for example, two email
		// contacts leave the second address.
		if(contacts != null) {
			if(contacts.length > 0 && contacts[0] != null){
				if(contacts[0].isType(Contact.Type.EMAIL)) intent.putExtra(Extras.contact_email, contacts[0].address);
				else if(contacts[0].isType(Contact.Type.SMS)) intent.putExtra(Extras.contact_phone, contacts[0].address);
			}
			if(contacts.length > 1 && contacts[1] != null){
				if(contacts[1].isType(Contact.Type.EMAIL)) intent.putExtra(Extras.contact_email, contacts[1].address);
				else if(contacts[1].isType(Contact.Type.SMS)) intent.putExtra(Extras.contact_phone, contacts[1].address);
			}
		}

		startActivityForResultWithLog(activity, intent, payment_result_code);
	}

	public static void goToCatalog(Activity activity) {
		startActivityWithLog(activity, new Intent(activity, ((IApp)activity.getApplication()).getIIntentCreator().getCatalog()));
	}

	/**
	 * Relaunches activation with the current extras and action, so an external start request keeps
	 * its action; with finish true the caller is closed after the launch.
	 */
	public static void goToActivation(Activity activity, boolean finish)  {

		Intent intent = new Intent();
		intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getActivation(activity));

		Bundle extras = activity.getIntent().getExtras();
		if(extras!=null)
			intent.putExtras(extras);

		intent.setAction(activity.getIntent().getAction());

		startActivityWithLog(activity, intent);
		if(finish)
			activity.finish();
	}

	/**
	 * Launches activation for a result under activation_result_code, using the given extras
	 * instead of the current ones.
	 */
	public static void goToActivation(Activity activity, Bundle extras, boolean finish)  {

		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getActivation(activity));
		intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		intent.putExtras(extras);

		startActivityForResultWithLog(activity, intent, activation_result_code);
		if(finish)
			activity.finish();
	}

	/**
	 * Copies the extras of the current intent, adds the order number when one is given, and always
	 * finishes the caller after the launch.
	 */
	public static void goToActivationNext(Activity activity, String numOrder)  {

		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getActivationNext());
		intent.putExtras(activity.getIntent());
		if(numOrder != null) {
			intent.putExtra("numOrder", numOrder);
		}
		startActivityWithLog(activity, intent);
		activity.finish();
	}

	public static void goToSign(Activity activity){
		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getSignatureActivity());
		intent.putExtras(activity.getIntent().getExtras());
		startActivityForResultWithLog(activity, intent, payment_result_code);
	}

	/**
	 * Opens the signature screen for a stored payment. It copies the current extras and then
	 * overrides the payment fields, and it forces startReceipt, goHome and the card type so the
	 * flow continues to a receipt. Unlike the other overloads it is launched without waiting for a
	 * result.
	 */
	public static void goToSign(Activity activity, String paymentId, double amount, String desc, String authCode, long dateTime, SignatureState state){
		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getSignatureActivity());
		intent.putExtras(activity.getIntent().getExtras());
		intent.putExtra(Extras.paymentId, paymentId);
		intent.putExtra("amount", amount);
		intent.putExtra(Extras.desc, desc);
		intent.putExtra(Extras.authCode, authCode);
		intent.putExtra(Extras.dateTime, dateTime);
		intent.putExtra("state", state);

		intent.putExtra("startReceipt", true);
		intent.putExtra(Extras.goHome, true);
		intent.putExtra(Extras.paymentType, PaymentType.card);


		startActivityWithLog(activity, intent);

	}

	/**
	 * Builds the extras in a fresh bundle, so nothing from the current intent is forwarded except
	 * the Pin added by the launch helper; canBack goes straight onto the intent. Because the
	 * bundle starts empty, the payment-type check always adds card.
	 */
	public static void goToSign(Activity activity, String paymentId, String authCode, Double amount, boolean startReceipt, boolean goHome, String phone, boolean canBack){
		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getSignatureActivity());
		Bundle bundle = new Bundle();
		intent.putExtra("canBack", canBack);
		bundle.putString(Extras.paymentId, paymentId);
		bundle.putString(Extras.authCode, authCode);
		bundle.putDouble("amount", amount);
		if(startReceipt) bundle.putBoolean("startReceipt", startReceipt);
		if(goHome) bundle.putBoolean(Extras.goHome, goHome);
		if(phone != null) bundle.putString("phone", phone);
		if(!bundle.containsKey(Extras.paymentType)) bundle.putSerializable(Extras.paymentType, PaymentType.card);
		intent.putExtras(bundle);
		startActivityForResultWithLog(activity, intent, payment_result_code);
	}



	/**
	 * Stores the terminal-receipt flag on the current activity's own intent and then delegates;
	 * goToNextInPrint reads the flag back later.
	 */
	public static void goToPrintOrSendReceipt(Activity activity, Boolean goHome, boolean isPrinting, ReceiptType receiptType, FiscalizationType fiscalizationType, boolean startReceipt, boolean printTerminalReceipt){
		activity.getIntent().putExtra("printTerminalReceipt", printTerminalReceipt);
		goToPrintOrSendReceipt(activity, goHome, isPrinting, receiptType, fiscalizationType, startReceipt);
	}

	/**
	 * Stores startReceipt on the current intent, where the core overload copies extras from, and
	 * uses payment_result_code as the request code.
	 */
	public static void goToPrintOrSendReceipt(Activity activity, Boolean goHome, boolean isPrinting, ReceiptType receiptType, FiscalizationType fiscalizationType, boolean startReceipt){
		activity.getIntent().putExtra("startReceipt", startReceipt);
		goToPrintOrSendReceipt(activity, goHome, isPrinting, receiptType, fiscalizationType, payment_result_code);
	}

	/**
	 * Core receipt router. It copies the current extras and overrides goHome only when that
	 * argument is non-null. It stamps the current time as a "dd/MM/yy HH:mm" string, replacing any
	 * dateTime copied across, such as the long value set by goToSign.
	 */
	public static void goToPrintOrSendReceipt(Activity activity, Boolean goHome, boolean isPrinting, ReceiptType receiptType, FiscalizationType fiscalizationType, int resultCode){

		Logger.log("goToPrintOrSendReceipt - isPrinting " + isPrinting + " - goHome " + goHome);
		Logger.log("goToPrintOrSendReceipt receiptType " + receiptType);
		Logger.log("goToPrintOrSendReceipt fiscalizationType " + fiscalizationType);

		Intent intent = new Intent();
		intent.putExtras(activity.getIntent().getExtras());
		if(goHome != null) intent.putExtra(Extras.goHome, goHome);
		intent.putExtra("receiptType", receiptType);
		intent.putExtra(Extras.dateTime, SystemTools.formatDateTime("dd/MM/yy HH:mm", new Date()));
		if(fiscalizationType != null) intent.putExtra("fiscalization", fiscalizationType);

		// Not printing, with a receipt that is neither cash nor cash refund, means an electronic
		// receipt. The receipt screen opens only if startReceipt was set; otherwise the flow ends
		// with a success code and nothing is launched. A null receipt type also takes this path
		// unless isPrinting is true.
		if(!isPrinting && !ReceiptType.cash.equals(receiptType) && !ReceiptType.refundCash.equals(receiptType)){
			if(intent.getBooleanExtra("startReceipt", false)){
				intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getReceipt());
			} else {
				finActivity(activity, intent, APIResult.success.code);
				return;
			}
		} else {
			// Fiscal receipt generation is used when one of three conditions holds. First, OFD is
			// registered and this is an online payment with an id. Second, a real fiscalization
			// type was requested. Third, fiscal data already exists for this payment and receipt
			// type. Otherwise plain printing is used, which GenerateReceiptActivity hands on when
			// the app has no print screen of its own.
			if((new Settings(activity).getOFDRegStatus()==OFDStatus.REGISTERED
					&& !intent.hasExtra(Extras.offlinePaymentDateTime)
					&& intent.hasExtra(Extras.paymentId))
					|| (fiscalizationType != null && !FiscalizationType.NUN.equals(fiscalizationType))
					|| FiscalDataProvider.getInstance(activity).isExists(String.valueOf(activity.getIntent().getExtras().get(Extras.paymentId)), receiptType)){
				intent.setClass(activity, GenerateReceiptActivity.class);
			} else {
				Class print = ((IApp) activity.getApplication()).getIIntentCreator().getPrint(activity);
				intent.setClass(activity, print != null ? print : GenerateReceiptActivity.class);
			}
		}
		startActivityForResultWithLog(activity, intent, resultCode);
	}

	/**
	 * Ends a flow. For the API3 entry point, or when an external package name is present, the code
	 * and intent are returned to the caller. Otherwise a goHome flag sends the user to the main
	 * menu and the code and intent are dropped, and without that flag the result is returned. The
	 * activity must be an AActivity, since it is cast to read its Def.
	 */
	public static void finActivity(Activity activity, Intent intent, int code) {
		if(((AActivity)activity).getDef().entryPoint == EntryPoint.API3){
			activity.setResult(code, intent);
			activity.finish();
		} else if (activity.getIntent().hasExtra("packageName")){
			activity.setResult(code, intent);
			activity.finish();
		} else {
			if(activity.getIntent().getBooleanExtra(Extras.goHome, false)){
				goHome(activity);
			} else {
				activity.setResult(code, intent);
				activity.finish();
			}
		}
	}

	/**
	 * Opens receipt generation directly with all current extras, without the routing in
	 * goToPrintOrSendReceipt, under get_receipt_result_code.
	 */
	public static void goToGetReceipt4Print(Activity activity) {
		Intent intent = new Intent(activity, GenerateReceiptActivity.class);
		intent.putExtras(activity.getIntent().getExtras());
		startActivityForResultWithLog(activity, intent, get_receipt_result_code);
	}

	/**
	 * Chooses the screen by the reportType string. Close shift goes to the app's DPP close-session
	 * screen, X report to the app's X report screen and Z report to PrintZReportActivity. Anything
	 * else, including a missing or unknown value, goes to the app's print screen.
	 */
	public static void goToPrintReport(Activity activity) {
		PrintedReceiptType reportType = PrintedReceiptType.fromString(activity.getIntent().getStringExtra(Extras.reportType));
		Intent intent = new Intent();
		Bundle extras = activity.getIntent().getExtras();
		if(extras!=null)
			intent.putExtras(extras);

		if(PrintedReceiptType.close_shift.equals(reportType)) intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getCloseSessionDPPActivity());
		else if(PrintedReceiptType.x_report.equals(reportType)) {
			intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPrintXReport(activity));
		} else if(PrintedReceiptType.z_report.equals(reportType)) {
			intent.setClass(activity, PrintZReportActivity.class);
		} else {
			intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPrint(activity));
		}
		startActivityForResultWithLog(activity, intent, payment_result_code);
	}

	public static void goToReceipt(Activity activity) {
		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getReceiptBefore());
		intent.putExtras(activity.getIntent().getExtras());
		startActivityForResultWithLog(activity, intent, payment_result_code);
	}


	public static void goToConfirmCard(Activity activity) {
		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getConfirmCard());
		intent.putExtras(activity.getIntent().getExtras());
		startActivityForResultWithLog(activity, intent, payment_result_code);
	}

	public static void goToSetupPin(AActivity activity, String hash) {
		Intent intent = new Intent(activity, ((IApp)activity.getApplication()).getIIntentCreator().getSetupPin());
		intent.putExtras(activity.getIntent().getExtras());
		intent.putExtra("hash", hash);
		startActivityForResultWithLog(activity, intent, activation_result_code);
	}

	/**
	 * Returns to the main menu. CLEAR_TOP removes the activities above an existing menu instance,
	 * the application's kill hook runs on this activity before the launch, and the caller is
	 * finished afterwards.
	 */
	public static void goHome(Activity activity) {
		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getMainMenu());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		((IApp)activity.getApplication()).kill(activity);

		startActivityWithLog(activity, intent);
		activity.finish();

	}

	/**
	 * The refund screen uses the literal request code 1 rather than one of the class constants.
	 */
	public static void goToRefund(Activity activity, String id, Date date, Double amount, String desc, PaymentType paymentType, boolean isEmergency, FiscalizationType type) {
		Intent in = new Intent(activity, RefundActivity.class);
		in.putExtra(Extras.paymentType, paymentType);
		in.putExtra(Extras.paymentId, id);
		in.putExtra(Extras.date, date);
		in.putExtra("amount", amount);
		in.putExtra(Extras.desc, desc);
		in.putExtra(Extras.isEmergency, isEmergency); 
		in.putExtra("fiscalization", type);
		startActivityForResultWithLog(activity, in, 1);
	}

	public static void goToPin(Activity activity){
		goToPin(activity, true);
	}

	/**
	 * The goHome extra equals finishing, and finActivity reads it to choose the main menu over
	 * returning a result.
	 */
	public static void goToPin(Activity activity, boolean finishing)  {
		Intent intent = new Intent();
		intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPinActivity(activity));

		Bundle extras = activity.getIntent().getExtras();
		if(extras!=null)
			intent.putExtras(extras);

		intent.setAction(activity.getIntent().getAction());
		intent.putExtra(Extras.goHome, finishing);

		startActivityWithLog(activity, intent);
		if(finishing)
			activity.finish();
	}

	/**
	 * Pin entry for an external request. Only the fields picked by updateForExternalQuery are
	 * forwarded, and the result comes back under pin_result_code.
	 */
	public static void goToPin2(Activity activity) {
		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPinActivity(activity));
		intent = updateForExternalQuery(activity, intent);

		startActivityForResultWithLog(activity, intent, pin_result_code);
	}

	public static void goToMakePayment(Activity activity, boolean turningNext){
		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getMakePayment(activity));
		intent = updateForExternalQuery(activity, intent);
		intent.putExtra(Extras.turningNext, turningNext);
		startActivityForResultWithLog(activity, intent, payment_result_code);
	}

	/**
	 * Deletes the stored payment named by the current paymentId before starting a fresh payment,
	 * so the repeated attempt does not keep the earlier record.
	 */
	public static void goToRepeatMakePayment(Activity activity){
		PaymentsProvider.getInstance(activity).delete(activity.getIntent().getStringExtra(Extras.paymentId));
		goToMakePayment(activity);
	}

	public static void goToMakePayment(Activity activity){
		goToMakePayment(activity, false);
	}

	/**
	 * Removes the previous sale's fields from the current intent before updateForExternalQuery
	 * reads it, so the old amount and description are not carried into the new payment screen.
	 * goHome is set on the current intent itself, where finActivity reads it later.
	 */
	public static void goToMakeNewPayment(Activity activity){
		activity.getIntent().removeExtra("amount");
		activity.getIntent().removeExtra(Extras.desc);
		activity.getIntent().removeExtra(Extras.paymentType);
		activity.getIntent().removeExtra("receiptType");
		activity.getIntent().putExtra(Extras.goHome, true);
		goToMakePayment(activity, false);
	}

	public static void goToPaymentMenu(Activity activity) {
		Intent intent = new Intent(activity, PaymentsMenuActivity.class);
		if(activity.getIntent().hasExtra("packageName"))
			intent.putExtra("packageName", activity.getIntent().getStringExtra("packageName"));
		startActivityWithLog(activity, intent);
	}

	public static void goToSettings(Activity activity) {
		startActivityWithLog(activity, new Intent(activity, ((IApp)activity.getApplication()).getIIntentCreator().getSettings()));
	}

	public static void goToHelp(Activity activity) {
		startActivityWithLog(activity, new Intent(activity, HelpActivity.class));
	}

	public static void goToChangePin(Activity activity) {
		startActivityWithLog(activity, new Intent(activity, ChangePinActivity.class));
	}

	public static void goToCalendar(Activity activity, int requestCode) {
		Intent in = new Intent(activity,  ((IApp)activity.getApplication()).getIIntentCreator().getCalendar());
		startActivityForResultWithLog(activity, in, requestCode);
	}

	public static void goToNotify(Activity activity) {
		Intent intent = new Intent(activity, NotifyActivity.class);
		intent.putExtras(activity.getIntent().getExtras());
		startActivityForResultWithLog(activity, intent, ViewLocator.payment_result_code);
	}



	/**
	 * Opens reader configuration with the current extras and a canBack flag; the result comes back
	 * under config_reader_result_code.
	 */
	public static void goToConfigReader(Activity activity, boolean canBack) {

		Intent intent = new Intent();
		intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getConfigReader(activity));

		Bundle extras = activity.getIntent().getExtras();
		if(extras != null)
			intent.putExtras(extras);
		intent.putExtra("canBack", canBack);
		startActivityForResultWithLog(activity, intent, ViewLocator.config_reader_result_code);
	}

	/**
	 * Restarts a screen by pointing the given intent at aClass, launching it and finishing the
	 * caller.
	 */
	public static void refresh(Activity activity, Intent intent, Class<?> aClass) {
		intent.setClass(activity, aClass);
		startActivityWithLog(activity, intent);
		activity.finish();
	}

	/**
	 * Removes deviceModel so the setup screen does not receive a device model preset, such as the
	 * WISEPAD one that goToConfigReader adds.
	 */
	public static void goToConfigECR(Activity activity, Intent intent, int requestCode) {
		intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getSetupPrintActivity());
		intent.removeExtra(Extras.deviceModel);
		startActivityForResultWithLog(activity, intent, requestCode);
	}


	/**
	 * Reuses and retargets the current activity's own intent at the print setup screen with the
	 * WISEPAD model, so that intent also changes for the caller.
	 */
	public static void goToConfigReader(Activity activity) {

		Intent intent = activity.getIntent();
		intent.setClass(activity,  ((IApp) activity.getApplication()).getIIntentCreator().getSetupPrintActivity());

		intent.putExtra(Extras.deviceModel, DeviceModel.WISEPAD);

		startActivityForResultWithLog(activity, activity.getIntent(), config_reader_result_code);
	}


	public static void goToConfigDpp250(Activity activity, Intent intent) {
		intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getSetupDpp250Activity());
		startActivityWithLog(activity, intent);
	}

	public static void goToCloseSessionECR(Activity activity, Intent intent) {
		// With no close-session screen for the fiscal register, the shift is closed as goToCloseSessionDPP does.
		if (((IApp) activity.getApplication()).getIIntentCreator().getCloseSessionFPActivity() == null) {
			goToCloseSessionDPP(activity);
			return;
		}
		intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getCloseSessionFPActivity());
		startActivityForResultWithLog(activity, intent, close_session_result_code);
	}

	/**
	 * Closes the shift through GenerateReportActivity with the close_shift report type, reusing
	 * the current intent and launching without a result. goToPrintZReport and the EJ report
	 * methods follow the same reuse pattern with their own report types.
	 */
	public static void goToCloseSessionDPP(Activity activity) {
		Intent intent = activity.getIntent();
		intent.putExtra(Extras.reportType,PrintedReceiptType.close_shift.toString());
		intent.setClass(activity, GenerateReportActivity.class);
		startActivityWithLog(activity, intent);
	}

	public static void goToPayByCash(Activity activity, Intent intent) {
		intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPaymentByCash());
		intent.putExtra(Extras.paymentType, PaymentType.cash);
		startActivityForResultWithLog(activity, intent, payment_result_code);
	}

	public static void goToShiftReports(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, ShiftReportsActivity.class);

		Bundle extras = activity.getIntent().getExtras();
		if(extras != null)
			intent.putExtras(extras);
		startActivityWithLog(activity, intent);
	}

	public static void goToPrintZReport(Activity activity, Date date) {
		Intent intent = activity.getIntent();
		intent.putExtra(Extras.dateTime,date);
		intent.putExtra(Extras.reportType,PrintedReceiptType.z_report.toString());
		intent.setClass(activity, GenerateReportActivity.class);
		startActivityWithLog(activity, intent);
	}

	/**
	 * With OFD registered, the X report goes through GenerateReportActivity; otherwise it uses the
	 * app's own X report screen.
	 */
	public static void goToPrintXReport(Activity activity, Date date) {
		Intent intent = activity.getIntent();
		intent.putExtra(Extras.dateTime,date);
		intent.putExtra(Extras.reportType,PrintedReceiptType.x_report.toString());

		if((new Settings(activity).getOFDRegStatus()==OFDStatus.REGISTERED)) {
			intent.setClass(activity, GenerateReportActivity.class);
		} else {
			intent.setClass(activity, ((IApp) activity.getApplication()).getIIntentCreator().getPrintXReport(activity));
		}

		startActivityWithLog(activity, intent);
	}

	public static void goToPrintEJDayReport(Activity activity) {
		Intent intent = activity.getIntent();
		intent.putExtra(Extras.reportType,PrintedReceiptType.ej_day_report.toString());
		intent.setClass(activity, PrintXReportActivity.class);
		startActivityWithLog(activity, intent);
	}

	public static void goToPrintEJDayTotal(Activity activity) {
		Intent intent = activity.getIntent();
		intent.putExtra(Extras.reportType,PrintedReceiptType.ej_day_total.toString());
		intent.setClass(activity, PrintXReportActivity.class);
		startActivityWithLog(activity, intent);
	}

	/**
	 * Decides the next step after a receipt, with the checks in this order. A finished terminal
	 * receipt moves on to sending the electronic receipt. A card sale that is not a refund, with
	 * printTerminalReceipt set and a printer able to print it, prints the terminal receipt.
	 * printTerminalReceipt with no such printer but with startReceipt goes to the electronic
	 * receipt. Anything else finishes with a success code.
	 */
	public static void goToNextInPrint(Activity activity, boolean canPrintTerminalReceipt, boolean isRefund, ReceiptType receiptType) {
		PaymentType paymentType = (PaymentType)activity.getIntent().getSerializableExtra(Extras.paymentType);
		FiscalizationType fiscalizationType = (FiscalizationType)activity.getIntent().getSerializableExtra("fiscalization");
		if(ReceiptType.terminal.equals(receiptType)){
			Logger.log("go to send receipt...");
			goToPrintOrSendReceipt(activity, true, false, null, fiscalizationType, activity.getIntent().getBooleanExtra("startReceipt", false));
		} else if(canPrintTerminalReceipt && !isRefund && paymentType != null && PaymentType.card.equals(paymentType) && activity.getIntent().getBooleanExtra("printTerminalReceipt", false)){
			Logger.log("go to print terminal receipt...");
			// Example: a card sale with canPrintTerminalReceipt true and the flag set prints
			// ReceiptType.terminal with isPrinting true. When that screen calls back here with
			// receiptType terminal, the first branch sends the e-receipt with a null receipt type,
			// which the core router treats as not printing.
			goToPrintOrSendReceipt(activity, true, canPrintTerminalReceipt, ReceiptType.terminal, fiscalizationType, activity.getIntent().getBooleanExtra("startReceipt", false));
		} else if(activity.getIntent().getBooleanExtra("printTerminalReceipt", false) && !canPrintTerminalReceipt && activity.getIntent().getBooleanExtra("startReceipt", false)){
			Logger.log("go to send e-receipt...");
			goToPrintOrSendReceipt(activity, true, false, null, fiscalizationType, activity.getIntent().getBooleanExtra("startReceipt", false));
		} else {
			Logger.log("go out...");
			finActivity(activity, activity.getIntent(), APIResult.success.code);
		}
	}

	public static void goToQRCodeScan(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getQRCodeScanActivity());
		startActivityForResultWithLog(activity, intent, requestCode);
	}

	public static void goToBarcodeSetup(Activity activity) {
		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getBarcodeScanSettingsActivity());
		startActivityWithLog(activity, intent);
	}

	public static void goToCheckNonSignedPayment(Activity activity) {
		Intent intent = new Intent(activity, CheckNonSignedPaymentActivity.class);
		startActivityWithLog(activity, intent);
		activity.finish();
	}

	/**
	 * Starts a cash payment through the API3 entry point with all current extras and a Def that
	 * fixes cash. Fiscalization is the app's default DoOption when requested and DoNot otherwise,
	 * and turningNext is true. apiPayment does the same for card through the card reader, but
	 * without turningNext.
	 */
	public static void apiCashPayment(Activity activity, boolean doFiscalization){
		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getMakePayment(activity));
		intent.putExtras(activity.getIntent().getExtras());

		Context appContext = activity.getApplicationContext();
		Def def = defaultDef(appContext);
		def.entryPoint = EntryPoint.API3;
		def.paymentType = PaymentType.cash;
		def.fiscalization = doFiscalization ? DefaultValue.doOptionDefault(appContext) : DoOption.DoNot;

		intent.putExtra("def", def);
		Logger.log("Def: " + def);

		intent.putExtra(Extras.turningNext, true);

		startActivityForResultWithLog(activity, intent, payment_result_code);
	}

	public static void apiPayment(Activity activity, boolean doFiscalization) {
		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getCardReader());
		intent.putExtras(activity.getIntent().getExtras());

		Context appContext = activity.getApplicationContext();
		Def def = defaultDef(appContext);
		def.entryPoint = EntryPoint.API3;
		def.paymentType = PaymentType.card;
		def.fiscalization = doFiscalization ? DefaultValue.doOptionDefault(appContext) : DoOption.DoNot;

		intent.putExtra("def", def);
		Logger.log("Def: " + def);

		startActivityForResultWithLog(activity, intent, payment_result_code);
	}

	/**
	 * API card payment built only from the arguments; the current extras are not copied.
	 */
	public static void apiPayment(Activity activity, int requestCode, String packageName, String pin, int amount, int vat, String description, String fullDescription, String phone, String email, boolean getPayInfo, boolean doFiscalization) {
		Logger.log("ViewLocator - apiPayment - " + doFiscalization);
		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getCardReader());

		Context appContext = activity.getApplicationContext();
		Def def = defaultDef(appContext);
		def.entryPoint = EntryPoint.API3;
		def.paymentType = PaymentType.card;
		def.fiscalization = doFiscalization ? DefaultValue.doOptionDefault(appContext) : DoOption.DoNot;

		intent.putExtra("def", def);
		Logger.log("Def: " + def);

		intent.putExtra("packageName", packageName);
		// The amount arrives in hundredths, so 12345 becomes 123.45. vat is divided by 10 in
		// integer arithmetic, so both 200 and 205 give 20.
		intent.putExtra("amount", amount / 100.);
		intent.putExtra("vat", vat / 10);
		intent.putExtra(Extras.desc, description);
		intent.putExtra(Extras.descfull, fullDescription);
		intent.putExtra(Extras.paymentType, PaymentType.card);
		// The local-fiscalization flag is the inverse of doFiscalization, and the same pin is
		// stored under both "Pin" and "Pin2". startReceipt is true and goHome is false, so the
		// flow continues to a receipt.
		intent.putExtra(Extras.isLocalFiscalization,!doFiscalization);
		intent.putExtra("Pin", pin);
		intent.putExtra("Pin2", pin);
		if(phone != null) intent.putExtra("phone", phone);
		if(email != null) intent.putExtra("email", email);
		intent.putExtra("startReceipt", true);
		intent.putExtra(Extras.goHome, false);
		intent.putExtra(Extras.turningNext, true);

		startActivityForResultWithLog(activity, intent, requestCode);
	}

	/**
	 * Cash counterpart of the argument-based apiPayment, aimed at the make-payment screen; it sets
	 * no contact, startReceipt or goHome extras.
	 */
	public static void apiCashPayment(Activity activity, int requestCode, String packageName, String pin, int amount, int vat, String description, String fullDescription, boolean getPayInfo, boolean doFiscalization) {
		Logger.log("ViewLocator - apiCashPayment - " + doFiscalization);
		Intent intent = new Intent(activity, ((IApp) activity.getApplication()).getIIntentCreator().getMakePayment(activity));

		Context appContext = activity.getApplicationContext();
		Def def = defaultDef(appContext);
		def.entryPoint = EntryPoint.API3;
		def.paymentType = PaymentType.cash;
		def.fiscalization = doFiscalization ? DefaultValue.doOptionDefault(appContext) : DoOption.DoNot;

		intent.putExtra("def", def);
		Logger.log("Def: " + def);

		intent.putExtra("packageName", packageName);
		intent.putExtra("amount", amount / 100.);
		intent.putExtra("vat", vat / 10);
		intent.putExtra(Extras.desc, description);
		intent.putExtra(Extras.descfull, fullDescription);
		intent.putExtra(Extras.paymentType, PaymentType.cash);
		intent.putExtra(Extras.isLocalFiscalization,!doFiscalization);
		intent.putExtra("Pin", pin);
		intent.putExtra("Pin2", pin);
		intent.putExtra(Extras.turningNext, true);


		startActivityForResultWithLog(activity, intent, requestCode);
	}

	/**
	 * Cancellation writes its fields onto the current activity's own intent, because
	 * goToPrintOrSendReceipt copies extras from there. The Def fiscalization is always the app
	 * default, and the Def type is card whatever paymentType says.
	 */
	public static void apiCancelPayment(Activity activity, int requestCode, String packageName, Integer paymentId, int amount, String offlineNumber, Serializable offlineDateTime, ReceiptType receiptType, PaymentType paymentType) {
		Logger.log("ViewLocator - apiCancelPayment. PaymentType " + paymentType);
		Logger.log("ViewLocator - apiCancelPayment. ReceiptType " + receiptType);

		Context appContext = activity.getApplicationContext();
		Def def = defaultDef(appContext);
		def.entryPoint = EntryPoint.API3;
		def.paymentType = PaymentType.card;
		def.fiscalization = DefaultValue.doOptionDefault(appContext);

		activity.getIntent().putExtra("def", def);
		Logger.log("Def: " + def);

		activity.getIntent().putExtra("packageName", packageName);
		if(offlineNumber!=null) activity.getIntent().putExtra(Extras.offlineNumber, offlineNumber);
		if(offlineDateTime != null) activity.getIntent().putExtra(Extras.offlinePaymentDateTime, offlineDateTime);
		// refundSum arrives in hundredths, so 5000 becomes 50.0; paymentId is stored as a String,
		// like the other paymentId extras.
		activity.getIntent().putExtra("refundSum", amount / 100.);
		if(paymentId != null) activity.getIntent().putExtra(Extras.paymentId, String.valueOf(paymentId));
		activity.getIntent().putExtra(Extras.paymentType, paymentType);
		// isPrinting is true, so the router takes its printing branch, where an offline payment
		// date turns off the OFD-registered condition of the fiscal check.
		goToPrintOrSendReceipt(activity, true, true, receiptType, null, requestCode);
	}

	/**
	 * Opens the card reader test screen for an API caller with an API3 card Def and the pin under
	 * both keys; fiscalization stays as defaultDef set it.
	 */
	public static void apiOpen(Activity activity, int requestCode, String packageName, String pin) {
		Logger.log("ViewLocator - apiPayment");
		Intent intent = new Intent(activity, CardReaderTestActivity.class);

		Context appContext = activity.getApplicationContext();
		Def def = defaultDef(appContext);
		def.entryPoint = EntryPoint.API3;
		def.paymentType = PaymentType.card;

		intent.putExtra("def", def);

		intent.putExtra("packageName", packageName);
		intent.putExtra("Pin", pin);
		intent.putExtra("Pin2", pin);
		startActivityForResultWithLog(activity, intent, requestCode);
	}


	/**
	 * Accepts any Context, but the Pin is forwarded only when it is an Activity and the intent
	 * does not already carry one.
	 */
	private static void startActivityWithLog(Context activity, Intent intent) {
		if(activity instanceof Activity && !intent.hasExtra("Pin")) setUpIntent(((Activity) activity).getIntent(), intent);
		jumpLog(intent);
		activity.startActivity(intent);
	}

	/**
	 * Logs only the key names of the extras, not their values, before launching for a result.
	 */
	private static void startActivityForResultWithLog(Activity activity, Intent intent, int requestCode) {
		if(!intent.hasExtra("Pin")) setUpIntent(activity.getIntent(), intent);
		jumpLog(intent);
		Bundle extras = intent.getExtras();
		Logger.log("extras: " + (extras != null ? extras.keySet() : null));

		Logger.log("ok");
		activity.startActivityForResult(intent, requestCode);
	}

	// Logs the chain of app callers (frames from index 4 while in "ru." classes) leading to the target activity
	private static void jumpLog(Intent intent){
		// Each frame written appears as method(class:line)-, followed by "->" and the target class
		// name. The intent must already name a component, which every caller sets before
		// launching.
		StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();

		StringWriter sw = new StringWriter();

		for(int i = 4; i < stacktrace.length; i++) {
			if(!stacktrace[i].getClassName().startsWith("ru.")) break;
			sw.write(stacktrace[i].getMethodName());
			sw.write("(");
			sw.write(stacktrace[i].getClassName());
			sw.write(":");
			sw.write(stacktrace[i].getLineNumber() + "");
			sw.write(")-");
		}
		sw.write("->");
		sw.write(intent.getComponent().getClassName());
		Logger.log(sw.toString());
	}

	/**
	 * Builds the Def carried as the "def" extra. Def.defaults supplies the base, then the
	 * build-level requirements (ECR with card, ECR with cash, cash availability) become Mandatory
	 * or Optional. Stored settings fill in the reader type, OFD status, configuration and enable
	 * states, and the app mode.
	 */
	public static Def defaultDef(Context context) {
		Settings settings = new Settings(context);
		Def def = Def.defaults(context);
		def.appFiscalizationCard = DefaultValue.isEcrWithCardRequired(context) ? Requirement.Mandatory : Requirement.Optional;
		def.appFiscalizationCash = DefaultValue.isEcrWithCashRequired(context) ? Requirement.Mandatory : Requirement.Optional;
		def.appCash = DefaultValue.isCashAvailable(context) ? Requirement.Mandatory : Requirement.Optional;
		// valueOf throws IllegalArgumentException when the stored reader type is not the name of a
		// ReaderType constant.
		def.readerType = ReaderType.valueOf(settings.getReaderType());
		def.ofdRegistrationStatus = settings.getOFDRegStatus();
		def.frConfigured = settings.isFprintConfigured() ? ConfigureResult.Configured : ConfigureResult.NotConfigured;
		def.printerConfigured = settings.isDpp250Configured() ? ConfigureResult.Configured : ConfigureResult.NotConfigured;
		def.delayedSignature = settings.isDelayedSignatureEnabled() ? EnableStatus.Enabled : EnableStatus.Disabled;
		def.fiscalizationRequired = settings.isFiscalizationRequired() ? EnableStatus.Enabled : EnableStatus.Disabled;
		def.ofdMode = new Settings(context).getAppMode();
		return def;
	}


}
