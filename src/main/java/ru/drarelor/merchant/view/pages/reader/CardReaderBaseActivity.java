/*
 * Abstract base screen that drives a card reader through a payment or refund and turns the
 * reader's results into screens, alerts or an activity result. On resume it picks a service
 * handler and an init handler by reader type, then binds to the card reader service with a reply
 * Messenger wrapping that handler; commands such as "start", "stop", "restart" and "waitForCard"
 * go back through the service Messenger. Every state change goes through changeCurrentState, which
 * stores the state in the intent and calls hooks that subclasses override (readCard,
 * readerNotFound, prepareToConfirm, showResult). Errors are first normalised, then either end the
 * activity with a result for the calling app (when a "packageName" extra is present) or show
 * alerts and navigate. The handler is created in onResume and only then bound in onPostResume,
 * because the reply Messenger wraps getHandler().
 */
package ru.drarelor.merchant.view.pages.reader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import ru.drarelor.api.APIResult;
import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.app.Def;
import ru.drarelor.merchant.app.DefaultValue;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.business.domain.statistic.StatisticType;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.ga.Analytics;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.Msg;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.decoder.HeadsetStateReceiver;
import ru.drarelor.merchant.geo.LocationService;
import ru.drarelor.merchant.utils.ServiceTools;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.WaitTimeoutAlert;
import ru.drarelor.merchant.view.pages.bill.auth.AuthExclamationBox;

public abstract class CardReaderBaseActivity extends AAsyncActivity implements ICardReader, ICRBase {
	/**
	 * Chosen in onResume by reader type and stays null for an unknown type; getHandler casts it to
	 * Handler, so each implementation must also be a Handler.
	 */
	private IServiceHandler handler;
	protected CardReaderActivityState currentState;
	
	/**
	 * True only when the last bindService call succeeded; onPause unbinds only in that case.
	 */
	private boolean bind = false;
	
	/**
	 * Receives 1 or 0 from setDongleReady for the dongle being ready or not.
	 */
	private Handler initHandler;
	
	/**
	 * Set when the service connects and cleared when it disconnects; while it is null, every
	 * sendMessageToService fails and triggers a rebind.
	 */
	Messenger messenger = null;
	
	/**
	 * Headset-plug receiver that is registered in onResume and unregistered in onPause.
	 */
	private HeadsetStateReceiver dongleListener;

	@Override
	public CardReaderActivityState getCurrentState() {
		return currentState;
	}

	@Override
	public Settings getSettings() {
		return settings;
	}

	@Override
	public Handler getHandler() {
		return (Handler) handler;
	}
	
	@Override
	public Def getDef() {
		return def;
	}
	
	@Override
	public boolean isRefund() {
		// A refund is recognised only by the presence of the paymentId extra.
		return getIntent().hasExtra(Extras.paymentId);
	}

	protected abstract void initPage(); 
	
	@Override
	public void changeCurrentState(CardReaderActivityState newState) {
		// Repeating the current state does nothing.
		if(currentState != newState) {
			// Read errors and card-insert prompts don't count as user activity, so they don't
			// refresh the touch time; any other change refreshes it even if the guard below then
			// rejects it.
			if(!CardReaderActivityState.errorRead.equals(newState) && !CardReaderActivityState.plugCard.equals(newState)){
				((IApp)getApplication()).updateTouchTime();
			}
			// Once confirm is reached the state is frozen; also a read error while the reader is
			// missing is ignored, so the not-found screen stays.
			if(CardReaderActivityState.confirm.equals(currentState) || (CardReaderActivityState.readerNotFound.equals(currentState) && CardReaderActivityState.errorRead.equals(newState)))
				return;
			
			Logger.log("Change state: " + newState);
			getIntent().putExtra("state", newState);
		   	currentState = newState;
		   	
		   	if(CardReaderActivityState.readerNotFound.equals(currentState)){
	    		// An unconfigured WisePad opens the reader configuration screen instead of the
	    		// not-found hook.
	    		if(ReaderType.BBpos_WisePad.value() == settings.getReaderType() && !settings.isWisePadConfigured()){
	    			ViewLocator.goToConfigReader(getActivity());
		    	} else {
		    		readerNotFound();
		    	}
		   	} else if(CardReaderActivityState.readCard.equals(currentState)){
		   		readCard();
		   	} else if(CardReaderActivityState.connectingToReader.equals(currentState)){
		   		// The connecting state starts reading for every reader type except WisePad.
		   		if(settings.getReaderType() != ReaderType.BBpos_WisePad.value()){
		   			// для WisePad чтение в этом состоянии не запускается
		   			readCard();
		   		}
		   	} else if(CardReaderActivityState.inProcess.equals(currentState)){
		   		prepareToConfirm();
		   	} else if(CardReaderActivityState.confirm.equals(currentState)){
		   		showResult();
		   	} else if(CardReaderActivityState.plugCard.equals(currentState)){
		   		// The service is told to wait for a card before reading resumes.
		   		sendMessageToService("waitForCard", "waitForCard");
		   		readCard();
		   	} else if(CardReaderActivityState.errorRead.equals(currentState) || CardReaderActivityState.aborted.equals(currentState)){
		   		// For Datex the reader session is started again before reading, for both error and
		   		// aborted states.
		   		if(settings.getReaderType() == ReaderType.Datex_drd50.value()){
		   			start();
				}
		   		
		   		readCard();
		   	} else if(CardReaderActivityState.errorConnected.equals(currentState)){
		   		String msg = getString(R.string.cannot_connect_to_reader_try_again);
		   		// The alert's handler restarts the reader when the user presses OK.
		   		Alert.show(getString(R.string.attention), msg, getString(R.string.ok), new Handler(){
		   			public void handleMessage(Message msg) {
		   				start();
		   			}
		   		}, getActivity());
		   	} else if(CardReaderActivityState.auth.equals(currentState)){
		   		if(isRefund())
	        		showLoader(getString(R.string.refund_please_wait));
		   		
				// The box is looked up by resource name because not every layout contains it;
				// getIdentifier returns 0 when it is absent.
				int id = getActivity().getResources().getIdentifier("authExclamationBox", "id", getActivity().getPackageName());
				if(id > 0 && findViewById(id) != null){
					AuthExclamationBox box = findViewById(id);
					box.update(PaymentType.card, settings.getReaderType(), isRefund());
				}
		   	}
		}
	}

	@Override
	public boolean isInProgress() {
		// Reading, processing and authorisation count as in progress as well as whatever the
		// parent reports.
		return super.isInProgress() || CardReaderActivityState.readCard.equals(currentState) || CardReaderActivityState.inProcess.equals(currentState) || CardReaderActivityState.auth.equals(currentState);
	}

	@Override
	public void showProgress() {
	}

	@Override
	public void dismissProgress() {
	}
		
	@Override
	public ResponseBase sendToService(Object... params) {
		// The location service is passed to startStopService with false before the call is
		// delegated to the reader handler.
		ServiceTools.startStopService(getApplicationContext(), false, ServiceTools.LOCATION_SERVICE_ACTION(getActivity()), LocationService.class);
		return handler.sendToService(params);
	}
	
	protected void prepareToConfirm(){
		WaitTimeoutAlert.hide();
		showLoader(getString(R.string.dont_put_of_card));
	}
	
	@Override
	public void start() {
		if(ReaderType.BBpos_WisePad.value() == settings.getReaderType()){
			// The amount comes from the "amount" extra (0 when missing); WisePad also sends the
			// reader address as a second key/value pair.
			sendMessageToService("start", SystemTools.doubleFormat(getIntent().getDoubleExtra("amount", 0)), Extras.address, DeviceSettings.Rdr.getAddress(getActivity()));
		} else {
			sendMessageToService("start", SystemTools.doubleFormat(getIntent().getDoubleExtra("amount", 0)));
		}
	}
	
	@Override
	public void stop() {
		sendMessageToService("stop", "stop");
	}
	
	@Override
	public void restart() {
		// For Datex, restart opens the reader configuration screen instead of messaging the
		// service.
		if(ReaderType.Datex_drd50.value() == settings.getReaderType())
			ViewLocator.goToConfigReader(getActivity(), false);
		else
			sendMessageToService("restart", SystemTools.doubleFormat(getIntent().getDoubleExtra("amount", 0)));
	}
	
	@Override
	protected void restore() {
		super.restore();
		goHome();
	}
	
	protected boolean readCard() {
		 WaitTimeoutAlert.hide();
		 // Returns false when the "isStopped" extra is set; subclasses call this first and do
		 // nothing further on false.
		 return !getIntent().getBooleanExtra("isStopped", false);
	}
	
	@Override
	public void faultResult(ResponseBase response) {
		getIntent().putExtra(Extras.track, (String)null);
		// Clears the stopped flag before moving to aborted, which restarts reading through
		// changeCurrentState.
		getIntent().putExtra("isStopped", false);
		changeCurrentState(CardReaderActivityState.aborted);
		super.faultResult(response);
	}
	
	@Override
	public void errorResult(final ResponseBase response) {
		getIntent().putExtra(Extras.track, (String)null);
		
		// The reader handler may consume the error itself, in which case nothing else happens.
		if(handler.errorAccepted(response))
			return;
		
		// For codes 0 and 20 the result is matched by its localised text against known APIResult
		// values and replaced by that value, so the branches below can compare results directly.
		if(response.result.code == 0 || response.result.code == 20){
			String errorText = response.result.getText(getActivity());
			
			if(APIResult.card_blocked.getText(getActivity()).equals(errorText))	{
				response.result = APIResult.card_blocked;
			} else if(APIResult.payment_limited.getText(getActivity()).equals(errorText)) {
				response.result = APIResult.payment_limited;
			} else if(APIResult.payment_cannot_processing.getText(getActivity()).equals(errorText)) {
				response.result = APIResult.payment_cannot_processing;
			} else if(APIResult.payment_month_limited.getText(getActivity()).equals(errorText)) {
				response.result = APIResult.payment_month_limited;
			} else if(APIResult.reader_not_identify.getText(getActivity()).equals(errorText)) {
				response.result = APIResult.reader_not_identify;
			}
		}

		// The API3 entry point without in-app error correction just ends the activity, except for
		// an authorisation timeout on a payment.
		if(def.entryPoint == EntryPoint.API3 && !DefaultValue.isErrorCorrectionInApp(getApplicationContext())) {
			errorResultAPI3(response);
		} else {
			errorResultCommon(response);
		}
	}
	
	private void errorResultAPI3(final ResponseBase response){
		// A timeout during authorisation of a payment leaves its outcome unknown, so the user is
		// sent to check the non-signed payment.
		if(response.result.code == APIResult.connection_timeout.code && CardReaderActivityState.auth.equals(currentState)){
			if(!isRefund()){
				errorAfterAuth();
			} else {
				finishActivity(response.result);
			}
		} else {
			finishActivity(response.result);
		}
	}
	
	private void errorResultCommon(final ResponseBase response){
		Logger.log("errorResultCommon " + response);
		
		// After OK, Datex goes to reader configuration and other readers finish with the result
		// code.
		if(APIResult.reader_not_init.code == response.result.code){			
			Alert.show(getString(R.string.attention), response.result.getText(getActivity()), getString(R.string.ok), new Handler(){
				public void handleMessage(Message msg) {
					if(settings.getReaderType() == ReaderType.Datex_drd50.value())
						ViewLocator.goToConfigReader(getActivity(), true);
					else
						ViewLocator.finActivity(getActivity(), getIntent(), response.result.code);
				}
			}, getActivity());
		} else if(APIResult.need_reactivation.equals(response.result)){
			Alert.show(getString(R.string.attention), response.result.getText(getActivity()), getString(R.string.ok), new Handler(){
				public void handleMessage(Message msg) {
					// A calling app gets the result back; otherwise the user is sent to
					// activation.
					if(getIntent().hasExtra("packageName")){
						finishActivity(response.result);
					} else {
						ViewLocator.goToActivation(getActivity(), false);
					}
				}
			}, getActivity());
		} else if(APIResult.reader_not_identify.equals(response.result) || APIResult.wrong_payment_status.equals(response.result) || APIResult.cannot_make_refund.equals(response.result)) {
			Alert.show(getString(R.string.attention), response.result.getText(getActivity()), getString(R.string.ok), new Handler(){
				public void handleMessage(Message msg) {
					finishActivity(response.result);
				}
			}, getActivity());
		} else if(APIResult.payment_repeated_see_in_history.equals(response.result)) {
			Alert.show(getString(R.string.attention), response.result.getText(getActivity()), getString(R.string.ok), new Handler(){
				public void handleMessage(Message msg) {
					ViewLocator.goToPaymentTypeMenu(getActivity());
				}
			}, getActivity());
		} else if(response.result.code == APIResult.connection_timeout.code && CardReaderActivityState.auth.equals(currentState)){
			if(!isRefund()){
				errorAfterAuth();
			} else {
				errorAfterRefund();
			}
		} else if(response.result.code == APIResult.card_not_recognized.code) {
			// The alert has no handler, so an unrecognised card leaves the screen open for another
			// attempt.
			Alert.show(getString(R.string.attention), response.result.getText(getActivity()), getString(R.string.ok), null, getActivity());
		} else {
			Alert.show(getString(R.string.attention), response.result.getText(getActivity()), getString(R.string.ok), new Handler(){
				public void handleMessage(Message msg) {
					finishActivity(response.result);
				}
			}, getActivity());
		}
	}
	
	@Override
	public void errorAfterAuth() {
		ViewLocator.goToCheckNonSignedPayment(getActivity());
	}
	
	@Override
	public void errorAfterRefund() {
		Alert.show(getString(R.string.attention), getString(R.string.check_refund_in_history), getString(R.string.ok), new Handler(){
			public void handleMessage(Message msg) {
				ViewLocator.goToPayments(getActivity(), StatisticType.refunds);
			}
		}, getActivity());
	}
	
	@Override
	public void successResult(ResponseBase response) {
		handler.successResult(response);
	}
	
	@Override
	protected void create() {
		Logger.log("Create CardReaderBaseActivity");
		// Window flag errors are only logged, so setup continues.
		try {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
			Logger.log(e);
		}
		
		// Settings must exist before initReaderActivity and the first state change, since both
		// read the reader type.
		settings = new Settings(getActivity());

		initReaderActivity();
		initPage();
		
		// Clears any stop flag left in the intent so the first readCard is allowed.
		getIntent().putExtra("isStopped", false);
		
		// The first state goes through the normal dispatch, showing the not-found screen or
		// WisePad configuration.
		changeCurrentState(CardReaderActivityState.readerNotFound);
	}
	
	@Override
	protected String getTopBarTitle() {
		return (isRefund()) ? getString(R.string.refund_caption) : getString(R.string.payment_title);
	}
	
	@Override
	protected int getLayout() {
		return ((IApp)getApplication()).getILayoutMapper().getCardReader(getActivity());
	}
	
	@Override
	public void setDongleReady(boolean state) {
		// Ignored before onResume or when the reader type is unknown, since initHandler is null
		// then.
		if(initHandler != null)
			initHandler.sendEmptyMessage(state ? 1 : 0);
	}
	
	@Override
	protected void onPause() {
		try{
			// Errors from unregistering or unbinding are logged and don't stop the pause.
			unregisterReceiver(dongleListener);
			
			if(bind)
				unbindService(conn);
		} catch (Exception e) {
			Logger.log(e);
		}
		
		Logger.log("CardReaderBaseActivity onPause");
		super.onPause();
	}
	
	protected void readerNotFound(){
		WaitTimeoutAlert.hide();
	}
	
	protected void showResult(){
	}
	
	@Override
    protected void onPostResume() {
        super.onPostResume();
        Logger.log("CardReaderBaseActivity onPostResume");
        // Binding is skipped for a WisePad that is not configured yet.
        if(ReaderType.BBpos_WisePad.value() != settings.getReaderType() || settings.isWisePadConfigured()){
        	bindService();
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Logger.log("CardReaderBaseActivity onResume");
		final int readerType = settings.getReaderType();
		Logger.log("readerType " + readerType);
		
		if(ReaderType.Datex_drd50.value() == readerType){
			initHandler = new InitReaderHandler(this);
			handler = new ServiceDRD50Handler(this, getActivity());
		} else if(ReaderType.BBpos_EmvSwipe.value() == readerType){
			initHandler = new InitReaderHandler(this);
			handler = new ServiceEmvSwipe2Handler(this, getActivity());
		} else if(ReaderType.BBpos_WisePad.value() == readerType){
			initHandler = new InitWisePadReaderHandler(getActivity(), this);
			handler = new ServiceWisePadHandler(this, getActivity());
		} else {
			Logger.log("reader type undefined " + readerType);
			// An unknown reader type leaves the handlers unset and registers no receiver.
			return;
		}
		
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);  
		dongleListener = new HeadsetStateReceiver((ICardReader)getActivity());  
		registerReceiver(dongleListener, intentFilter);
	}
		
	public void bindService() {
		Logger.log("bindService in CardReaderBaseActivity");
		// The service class comes from the app's intent creator; the reply Messenger sends the
		// service's messages to the reader handler.
		Intent bindIntent = new Intent(getActivity(), ((IApp)getApplication()).getIIntentCreator().getCardReaderService(getActivity()));
		Messenger replyMessenger = new Messenger(getHandler());
		bindIntent.putExtra("MESSENGER", replyMessenger);
		
		bind = bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
	}
	
	private final ServiceConnection conn = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			messenger = new Messenger(service);
			Logger.log("onServiceConnected");
			
			// Only WisePad starts reading automatically once the service is connected.
			if(ReaderType.BBpos_WisePad.value() == settings.getReaderType()){
				Logger.log("start after onServiceConnected");
				start();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			messenger = null;
			Logger.log("onServiceDisconnected");
		}
	};
	
	public void sendMessageToService(String key, String value){
		Logger.log("sendMessageToService " + key + " " + value);
		
		try {
			// If the Messenger is null or sending fails, the message is dropped and a rebind is
			// started; it is not resent.
			messenger.send(Msg.get(key, value));
		} catch (Exception e) {
			Logger.log("cannot send message to CardReaderService: " + e.getMessage());
			bindService();
		}
	}
	
	public void sendMessageToService(String key1, String value1, String key2, String value2){
		Logger.log("sendMessageToService " + key1 + " " + value1 + " " + key2 + " " + value2);
		
		try {
			messenger.send(Msg.get(key1, value1, key2, value2));
		} catch (Exception e) {
			Logger.log("cannot send message to CardReaderService: " + e.getMessage());
			bindService();
		}
	}
	
	public void sendMessageToService(String key, int value){
		Logger.log("sendMessageToService " + key + " " + value);
		
		try {
			messenger.send(Msg.get(key, value));
		} catch (Exception e) {
			Logger.log("cannot send message to CardReaderService: " + e.getMessage());
			bindService();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.log("PayActivity onKeyDown " + keyCode);

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Logger.log("PayActivity onKeyDown BACK");
				// With a calling app, Back cancels with cancel_operation except during
				// authorisation or processing, where the key is consumed without effect.
				if(getIntent().hasExtra("packageName")){
					if(!CardReaderActivityState.auth.equals(currentState) && !CardReaderActivityState.inProcess.equals(currentState)){
						setResult(APIResult.cancel_operation.code, getIntent());
						finish();
					}
					break;
				} 
				 
				// During authorisation Back only shows an alert asking the user to wait for the
				// operation to finish.
				if(CardReaderActivityState.auth.equals(currentState)){
					String message = (isRefund()) ? getString(R.string.complete_refund) : getString(R.string.complete_payment);
					Alert.show(getString(R.string.attention), message, getString(R.string.ok), null, getActivity());
					break;
				}
			// Back falls through to here when no branch above consumed it, so the parent handles
			// it; the search key is consumed.
			default:
				return super.onKeyDown(keyCode, event);
			case KeyEvent.KEYCODE_SEARCH: // кнопка поиска игнорируется
				break;
		}

		return true;
	}
	
	@Override
	public void sendCardReadersErrorStatistic() {
		Analytics analytics = Analytics.getInstance(this);

		int readerType = getSettings().getReaderType();
		analytics.send("Read error: " + ReaderType.valueOf(readerType));
		Log.e("Read error", "" + ReaderType.valueOf(readerType));
	}

	@Override
	public void finishActivity(APIResult result) {
		// With a calling app the result code and its error payload are returned through the
		// intent; otherwise the user goes home.
		if(getIntent().hasExtra("packageName")){
			getIntent().putExtra("errorResult", result.getAER(getActivity()));
			setResult(result.code, getIntent());
			finish();
		} else {
			goHome();
		}
	}
	
	protected abstract void initReaderActivity();
}
