/*
 * Loads and shows general settings in the same way as the fiscal page. update starts the base
 * fragment's execute only while attached and visible, and sendToService calls
 * SettingsService.loadGeneral. successResult then rebuilds mainBox through Builder.fillContainer
 * with a SettingsCheckedHandler. The first load is posted after the view is created, start
 * triggers another load, and returning from any activity reloads again. Gesture, touch and
 * item-click hooks do nothing.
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

public class GeneralSettings extends AAsyncOnTouchFragment implements AdapterView.OnItemClickListener, GestureFilter.GestureListener, IUpdate {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_act, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Deferred until the view is laid out; skipped if the view is already gone by then.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (getView() != null)
                    update();
            }
        });
    }

    @Override
    public void start() {
        // Goes through the same attached-and-visible guard, so an off-screen page is not loaded.
        this.update();
    }

    @Override
    public void update() {
        if (!isDetached() && isVisible())
            this.execute();
    }

    @Override
    public void dispatchTouchEvent(MotionEvent me) {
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
        Logger.log("showProgress");

    }

    @Override
    public void dismissProgress() {
        Logger.log("dismissProgress");
        WaitAlert.hide();
    }

    @Override
    public ResponseBase sendToService(Object... args) {
        return new SettingsService(getActivity()).loadGeneral();
    }

    @Override
    public void successResult(ResponseBase response) {
        SettingsCheckedHandler sch = new SettingsCheckedHandler(this.getActivity(), this);
        LinearLayout mainBox = (LinearLayout) this.getView().findViewById(R.id.mainBox);
        // Emptied before filling, so each reload shows exactly the rows of the latest response.
        mainBox.removeAllViews();

        SettingResponse r = (SettingResponse) response;
        Builder.fillContainer(r.settings, mainBox, this.getActivity(), sch);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    public static APagerFragment newInstance() {
        return new GeneralSettings();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads after any returned activity, whatever the request or result code.
        update();
    }
}
