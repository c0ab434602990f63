/*
 * Shows fiscal settings as a list loaded from SettingsService.loadFiscal. The response is rebuilt
 * into the mainBox container by Builder.fillContainer, with a SettingsCheckedHandler attached.
 * Loading runs through the async base fragment's execute, which update starts only while the
 * fragment is attached and visible, with a wait dialog shown around it. After returning from
 * another activity, the list is reloaded and, if a printer model is saved, the matching Bluetooth
 * device is asked for its status, whose callbacks drive a spinner and a status text. Gesture,
 * touch and item-click hooks are empty.
 */
package ru.drarelor.merchant.view.pages.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.drarelor.lib.print.IBluetoothDevice;
import ru.drarelor.lib.print.IBluetoothDeviceListener;
import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.settings.SettingResponse;
import ru.drarelor.merchant.business.services.SettingsService;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.APagerFragment;
import ru.drarelor.merchant.view.async.AAsyncOnTouchFragment;
import ru.drarelor.merchant.view.components.Builder;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.components.gesture.GestureFilter;

public class FiscalSettings extends AAsyncOnTouchFragment implements AdapterView.OnItemClickListener, GestureFilter.GestureListener, IUpdate {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_act, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting defers the first load until the view is attached and laid out; the getView check
        // skips it if the view was destroyed by then.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (getView() != null)
                    update();
            }
        });
    }

    @Override
    public void dispatchTouchEvent(MotionEvent me) {
    }

    @Override
    public void start() {
    }

    @Override
    public void update() {
        // Skips loading while detached or not visible, so no wait dialog or request starts for a
        // page that is not on screen.
        if (!isDetached() && isVisible())
            this.execute();
    }

    @Override
    public void onSwipe(int direction) {
    }

    @Override
    public void onDoubleTap() {
    }

    @Override
    public void showProgress() {
        WaitAlert.show(null, getString(R.string.please_wait), getActivity());
    }

    @Override
    public void dismissProgress() {
        WaitAlert.hide();
    }

    @Override
    public ResponseBase sendToService(Object... args) {
        Logger.log("sendToService");
        return new SettingsService(getActivity()).loadFiscal();
    }

    @Override
    public void successResult(ResponseBase response) {
        Logger.log("successResult");
        // Any failure while rendering, such as a missing view or a response that is not a
        // SettingResponse, is logged instead of propagating.
        try {
            // The handler receives this fragment alongside the activity.
            SettingsCheckedHandler sch = new SettingsCheckedHandler(getActivity(), this);
            LinearLayout mainBox = (LinearLayout) this.getView().findViewById(R.id.mainBox);
            // Old rows are removed first, so repeated loads replace the list instead of appending
            // to it.
            mainBox.removeAllViews();

            SettingResponse r = (SettingResponse) response;

            Builder.fillContainer(r.settings, mainBox, this.getActivity(), sch);
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    public static APagerFragment newInstance() {
        return new FiscalSettings();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads the list before querying the printer.
        update();
        // model is final so the listener callbacks can pass it to getDeviceStatus; with a null
        // model no device is queried.
        final DeviceModel model = DeviceSettings.Prt.getModel(this.getActivity());
        Logger.log("getModel " + model);
        if (model != null)
        {
            // DeviceSettings maps the model to a printer manager class, and the application object
            // supplies the device for it.
            IBluetoothDevice bluetoothDevice = ((IApp)this.getActivity().getApplication()).getBluetoothDevice(DeviceSettings.getPrinterManagerClassById(model), new IBluetoothDeviceListener() {
                @Override
                public void inProgress(String message) {
                    // Callbacks may arrive after the fragment has left the screen, so each one
                    // touches views only while attached and visible.
                    if (!isDetached() && isVisible())
                        getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
                }

                @Override
                public void error(int code, String message) {
                    // error and success end the same way, hiding the spinner and refreshing the
                    // status text from DeviceSettings.getDeviceStatus; only the log line differs.
                    Logger.log("deviceListener error " + code + " " + message);
                    if (!isDetached() && isVisible()) {
                        getView().findViewById(R.id.progress).setVisibility(View.GONE);
                        String statusMessage = DeviceSettings.getDeviceStatus(getActivity(), model);

                        ((TextView) getView().findViewById(R.id.deviceInfoView).findViewById(R.id.textView)).setText(statusMessage);
                    }
                }

                @Override
                public void success(String message) {
                    Logger.log("deviceListener success " + message);
                    if (!isDetached() && isVisible()) {
                        getView().findViewById(R.id.progress).setVisibility(View.GONE);
                        String statusMessage = DeviceSettings.getDeviceStatus(getActivity(), model);
                        ((TextView) getView().findViewById(R.id.deviceInfoView).findViewById(R.id.textView)).setText(statusMessage);
                    }
                }
            }, this.getActivity());

            if (bluetoothDevice != null){
                // Asks the device for its status; a null device is only logged and the status text
                // stays unchanged.
                bluetoothDevice.status();
            } else {
                Logger.log("FiscalSettings bluetoothDevice is null");
            }
        }
    }
}
