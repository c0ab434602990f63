/*
 * Translates the app's payment type into the code expected by two printer drivers, one numeric and
 * one textual.
 */
package ru.drarelor.lib.print;

import ru.drarelor.merchant.common.PaymentType;

public class PaymentTypeConvert {

    /**
     * Card maps to 3; every other value, null included, maps to 0.
     */
    public static int getAtolType(PaymentType paymentType){
        int type = 0;
        if (PaymentType.card.equals(paymentType)){
            type = 3;
        }
        return type;
    }

    /**
     * Card maps to "30"; anything else, null included, maps to "1".
     */
    public static String getShtrihType(PaymentType paymentType){
        String type = "1";
        if (PaymentType.card.equals(paymentType)){
            type = "30";
        }
        return type;
    }

}
