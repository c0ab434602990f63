/*
 * The activity adds one PaymentsFragment for the Extras.type value. The fragment's onViewCreated
 * wires the list, its rows and the calendar button. Each onResume calls update, which reads the
 * period from the host's intent into start and end, then runs the request. sendToService uses
 * those fields, and successResult fills the list, the summary and the calendar button label. The
 * calendar is started on the host activity, so its answer reaches the host's onActivityResult.
 * There the period is merged into the intent, and the fragment's next onResume loads it.
 */
package ru.drarelor.merchant.view.pages.statistic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.statistic.Payment;
import ru.drarelor.merchant.business.domain.statistic.StatisticResponse;
import ru.drarelor.merchant.business.domain.statistic.StatisticType;
import ru.drarelor.merchant.business.services.StatisticsService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.async.AAsyncOnTouchFragment;
import ru.drarelor.merchant.view.components.box.statistic.IStatisticInfo;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.pages.secure.HashStore;
import ru.drarelor.merchant.view.pages.statistic.calendar.CalendarActivity;

/**
 * One history list, of the kind in Extras.type. The card payment tabs (FragmentTabs) host the same
 * list fragment; both keep the period chosen in the calendar in their intent.
 */
public class PaymentsFragmentStack extends AActivity {

    @Override
    protected void create() {
        // When the activity is recreated, the fragment manager restores the existing fragment; the
        // null check keeps a second one from being stacked on top.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, PaymentsFragment.newInstance(getType())).commit();
        }
    }

    private StatisticType getType() {
        return (StatisticType) getIntent().getSerializableExtra(Extras.type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResultLog(requestCode, resultCode, data);
        // Only the calendar answers here; its period replaces the current one and the list reloads
        // on resume.
        if (resultCode == RESULT_OK && data != null) getIntent().putExtras(data);
    }

    @Override
    protected String getTopBarTitle() {
        StatisticType type = getType();
        // Types without their own title, such as approved or declined, show the general payments
        // title.
        return getString(StatisticType.cash.equals(type) ? R.string.payments_cash_menu :
                StatisticType.refunds.equals(type) ? R.string.refund :
                        StatisticType.cashrefunds.equals(type) ? R.string.refunds_cash :
                                StatisticType.chargeback.equals(type) ? R.string.chargeback : R.string.payments_menu);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_stack_title;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    /**
     * Loads its list on every resume, for the host's period (today by default), and shows the
     * count and total; a row opens the operation's details.
     */
    public static class PaymentsFragment extends AAsyncOnTouchFragment {

        /**
         * Handed to ViewLocator.goToCalendar together with the host activity. The host's
         * onActivityResult does not compare it.
         */
        private static final int calendar_request_code = 104;

        /**
         * Set by update just before execute, and read by sendToService and successResult. Both
         * depend on update having run first.
         */
        private Date start;
        private Date end;

        /**
         * The type travels in the arguments Bundle, which Android restores with the fragment.
         * getType therefore still works after recreation.
         */
        public static PaymentsFragment newInstance(StatisticType type) {
            PaymentsFragment fragment = new PaymentsFragment();
            Bundle args = new Bundle();
            args.putSerializable(Extras.type, type);
            fragment.setArguments(args);
            return fragment;
        }

        private StatisticType getType() {
            return (StatisticType) getArguments().getSerializable(Extras.type);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The application's ILayoutMapper chooses the layout for each type. The layout must
            // contain listView, emptyList, btnCalendar and statisticInfo, all of which are looked
            // up below.
            return inflater.inflate(((IApp) getActivity().getApplication()).getILayoutMapper().getByType(getType()), container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ListView list = (ListView) view.findViewById(R.id.listView);
            // The adapter comes from IIntentCreator. successResult casts it to ArrayAdapter, so it
            // has to be one.
            list.setAdapter(((IApp) getActivity().getApplication()).getIIntentCreator().getStatisticAdapter(getActivity()));
            list.setEmptyView(view.findViewById(R.id.emptyList));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The row's numeric id is turned into a String and sent with this list's own
                    // type, which picks the detail request on the next screen.
                    ViewLocator.goToPayment(getActivity(), String.valueOf(((Payment) parent.getItemAtPosition(position)).id), getType());
                }
            });
            view.findViewById(R.id.btnCalendar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewLocator.goToCalendar(getActivity(), calendar_request_code);
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloading on every resume picks up a new calendar period and any change made in the
            // detail screens.
            update();
        }

        @Override
        public void update() {
            Intent intent = getActivity().getIntent();
            long now = System.currentTimeMillis();
            // Extras missing from the host intent fall back to SystemTools.getStartTime and
            // getEndTime of the current time. Once the calendar has answered, its dateFrom and
            // dateTill values replace both fallbacks.
            start = new Date(intent.getLongExtra(CalendarActivity.dateFrom, SystemTools.getStartTime(now).getTime()));
            end = new Date(intent.getLongExtra(CalendarActivity.dateTill, SystemTools.getEndTime(now).getTime()));
            execute();
        }

        @Override
        public ResponseBase sendToService(Object... params) {
            // A new Settings object is built on each request to read the device id.
            return new StatisticsService(getActivity()).load(getType(), new Settings(getActivity()).getDeviceId(),
                    HashStore.getHash(getActivity()), start, end, false);
        }

        @Override
        public void successResult(ResponseBase response) {
            // The tab may have been left while loading.
            if (getView() == null) return;
            StatisticResponse statistic = (StatisticResponse) response;
            // The adapter set in onViewCreated is reused; clearing it first stops rows from a
            // previous period from staying in the list.
            ArrayAdapter adapter = (ArrayAdapter) ((ListView) getView().findViewById(R.id.listView)).getAdapter();
            adapter.clear();
            // A null payments list leaves the adapter empty, so the empty view shows. The summary
            // then gets count 0 with the server's total. The summary and the button label both use
            // the same start and end that were sent in the request.
            if (statistic.payments != null) adapter.addAll(statistic.payments);
            ((IStatisticInfo) getView().findViewById(R.id.statisticInfo)).setValue(getType(), adapter.getCount(), statistic.totalAmount, start.getTime());
            ((TextView) getView().findViewById(R.id.btnCalendar)).setText(SystemTools.formatDateTime("dd.MM.yyyy", start)
                    + " - " + SystemTools.formatDateTime("dd.MM.yyyy", end));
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
        public void dispatchTouchEvent(MotionEvent ev) {
        }
    }
}
