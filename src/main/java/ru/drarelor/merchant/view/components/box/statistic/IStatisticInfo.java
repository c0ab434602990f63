/*
 * Contract for a box that shows either a dated statistic entry or a plain message.
 */
package ru.drarelor.merchant.view.components.box.statistic;

import ru.drarelor.merchant.business.domain.statistic.StatisticType;

public interface IStatisticInfo {
    void setValue(StatisticType type, int count, double value, long date);
    void setValue(String value);
}
