/*
 * Chooses which localized wording to show next to a count, returning one of two or three string
 * resources. Most methods render the number as decimal text and test it against a regular
 * expression with matches(). They take the first resource on a match and the second otherwise.
 * wordForm adds a second pattern for a third form, while refundWord and chargebackWord compare the
 * count with exactly 1 instead.
 */
package ru.drarelor.merchant.utils;

import android.content.Context;

import java.util.regex.Pattern;

import ru.drarelor.merchant.R;

public class WordMatcher {
    public static String wordOperation(Context context, int transactionNumber){
        Pattern myPatternOne = Pattern.compile("d*1$");

        String transactionNumberText = Integer.toString(transactionNumber);

        if (myPatternOne.matcher(transactionNumberText).matches())
            return context.getString(R.string.operation_1);
        return context.getString(R.string.operation_2);
    }

    /**
     * Patterns are tried in order: a match on the first picks pay_1, a match on the second picks
     * pay_2, and anything else falls through to pay_5.
     */
    public static String wordForm(Context context, int amount) {
        Pattern myPatternOne = Pattern.compile("d*1$");
        Pattern myPatternFew = Pattern.compile("d*[2-4]$");
        String amountText = Integer.toString(amount);

        if (myPatternOne.matcher(amountText).matches())
            return context.getString(R.string.pay_1);
        else if (myPatternFew.matcher(amountText).matches())
            return context.getString(R.string.pay_2);
        else
            return context.getString(R.string.pay_5);
    }

    public static String wordWait(Context context, int wait) {
        Pattern myPatternOne = Pattern.compile("d*1$");

        String waitText = Integer.toString(wait);

        if (myPatternOne.matcher(waitText).matches())
            return context.getString(R.string.wait_1);
        return context.getString(R.string.wait_2);
    }

    /**
     * declinedWord, voidedWord and approvedWord share one shape: the same single pattern chooses
     * between a _1 and a _2 resource.
     */
    public static String declinedWord(Context context, int amount){
        Pattern myPattern =  Pattern.compile("d*1$");
        String amountText = Integer.toString(amount);

        if (myPattern.matcher(amountText).matches())
            return context.getString(R.string.declined_1);
        return context.getString(R.string.declined_2);
    }

    public static String voidedWord(Context context, int amount){
        Pattern myPattern =  Pattern.compile("d*1$");
        String amountText = Integer.toString(amount);

        if (myPattern.matcher(amountText).matches())
            return context.getString(R.string.voided_1);
        return context.getString(R.string.voided_2);
    }

    public static String approvedWord(Context context, int amount){
        Pattern myPattern =  Pattern.compile("d*1$");
        String amountText = Integer.toString(amount);

        if (myPattern.matcher(amountText).matches())
            return context.getString(R.string.approved_1);
        return context.getString(R.string.approved_2);
    }

    /**
     * Only exactly 1 selects the first form; 0, negative values and every other count get
     * refund_2.
     */
    public static String refundWord(Context context, int amount){
        if (amount == 1) return context.getString(R.string.refund_1);
        return context.getString(R.string.refund_2);
    }

    /**
     * Uses the same exact-1 rule as refundWord, choosing between chargeback_1 and chargeback_2.
     */
    public static String chargebackWord(Context context, int amount){
        if (amount == 1) return context.getString(R.string.chargeback_1);
        return context.getString(R.string.chargeback_2);
    }
}
