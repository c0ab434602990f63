/*
 * Resolves layout resources for payment lists and the card reader screen. Every payment list type
 * shares one layout in this build.
 */
package ru.drarelor.yandex;

import android.content.Context;

import ru.drarelor.merchant.ILayoutMapper;
import ru.drarelor.merchant.business.domain.statistic.StatisticType;

public class LayoutMapper implements ILayoutMapper{

    @Override
    public int getPaymentsApproved() {
        return R.layout.payments;
    }

    @Override
    public int getPaymentsVoided() {
        return R.layout.payments;
    }

    @Override
    public int getPaymentsDeclined() {
        return R.layout.payments;
    }

    @Override
    public int getPaymentsRefunds() {
        return R.layout.payments;
    }

    @Override
    public int getPaymentsChargeback() {
        return R.layout.payments;
    }

    @Override
    public int getCardReader(Context context) {
        return R.layout.reader_act;
    }

    @Override
    public int getByType(StatisticType statisticType){
        // Checks refunds, chargeback, declined and voided in turn and falls back to the approved
        // layout for any other value. A null type also lands there, because equals on a constant
        // returns false for null.
        return StatisticType.refunds.equals(statisticType)? getPaymentsRefunds() :
                StatisticType.chargeback.equals(statisticType)? getPaymentsChargeback() :
                        StatisticType.declined.equals(statisticType)? getPaymentsDeclined() :
                                StatisticType.voided.equals(statisticType)? getPaymentsVoided() : getPaymentsApproved();
    }
}
