/*
 * getDescription builds one string: the count, a word chosen by type, then the price formatted by
 * SystemTools.doubleFormat and the currency string. The switch chooses only the wording. Count and
 * price are added the same way for every type.
 */
package ru.drarelor.merchant.view.pages.statistic;

import android.content.Context;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.statistic.StatisticType;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.WordMatcher;

/**
 * Words a list's count and total by its kind, e.g. "3 payments approved, 1 234,50 RUB".
 */
public class StatisticTypeConverter {

    public static String getDescription(Context context, StatisticType type, int count, double price) {
        String word;
        switch (type) {
            case approved:
                // For approved, declined and voided, WordMatcher chooses both the noun and its
                // status word from the count.
                word = WordMatcher.wordForm(context, count) + " " + WordMatcher.approvedWord(context, count);
                break;
            case declined:
                word = WordMatcher.wordForm(context, count) + " " + WordMatcher.declinedWord(context, count);
                break;
            case voided:
                word = WordMatcher.wordForm(context, count) + " " + WordMatcher.voidedWord(context, count);
                break;
            case refunds:
            // Cash refunds use the same wording as card refunds.
            case cashrefunds:
                word = WordMatcher.refundWord(context, count);
                break;
            case chargeback:
                word = WordMatcher.chargebackWord(context, count);
                break;
            default:
                // Any other type, cash for example, gets the noun alone.
                word = WordMatcher.wordForm(context, count);
                break;
        }
        // For count 2 and price 500 the result is "2 ", the chosen word, ", ", the formatted 500,
        // a space and the currency string.
        return count + " " + word + ", " + SystemTools.doubleFormat(price) + " " + context.getString(R.string.r);
    }
}
