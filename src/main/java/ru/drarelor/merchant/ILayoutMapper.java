package ru.drarelor.merchant;

import android.content.Context;

import ru.drarelor.merchant.business.domain.statistic.StatisticType;

/**
 * Supplies layout resource ids for statistic types, for each payment list state, and for the card
 * reader screen, which depends on the context.
 */
public interface ILayoutMapper {
    int getByType(StatisticType type);
    int getPaymentsApproved();
    int getPaymentsVoided();
    int getPaymentsRefunds();
    int getPaymentsDeclined();
    int getPaymentsChargeback();
    int getCardReader(Context ctx);
}
