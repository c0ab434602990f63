/*
 * Converts between CardType values and display names, lowercase names, drawable logo ids and
 * integer codes, and guesses a card's type from the leading digits of its number. toString,
 * fromString and getImageResource cover only visa, masterCard, maestro and americanExpress; every
 * other type maps to "Unknown", CardType.unknown or 0.
 */
package ru.drarelor.merchant.utils;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.bill.CardType;

public class CardTypeConverter {

    public static String toString(CardType cType) {
        switch (cType) {
        case visa:
            return "Visa";
        case masterCard:
            return "MasterCard";
        case maestro:
            return "Maestro";
        case americanExpress:
            return "Amex";
        default:
            return "Unknown";
        }
    }

    public static CardType fromString(String cardType) {
        // Compares the lowercased input, so "VISA" and "Visa" both give CardType.visa. The
        // accepted names equal toString's output once lowercased, for example "Amex" gives
        // americanExpress.
        return "visa".equals(cardType.toLowerCase()) ? CardType.visa : "mastercard".equals(cardType.toLowerCase()) ? CardType.masterCard : "maestro"
            .equals(cardType.toLowerCase()) ? CardType.maestro : "amex".equals(cardType.toLowerCase()) ? CardType.americanExpress : CardType.unknown;
    }

    public static int getImageResource(CardType cType) {
        switch (cType) {
        case visa:
            return R.drawable.visa_logo;
        case masterCard:
            return R.drawable.mc_logo;
        case maestro:
            return R.drawable.maestro_logo;
        case americanExpress:
            return R.drawable.amex_logo;
        default:
            // Types without a logo get 0, which is not a usable resource id.
            return 0;
        }
    }

    /**
     * Identifies the issuer of the credit card based on its number prefix
     * 
     * @return the detected card type, or CardType.unknown
     */
    public static CardType getType(String val) {
        if (val == null || val.length() < 2 || val.equals("null")) {
            return CardType.unknown;
        }

        try {
            // The two-digit rules run first, so "5412..." gives 54 and masterCard before the
            // one-digit checks. A non-numeric start throws and ends in CardType.unknown.
            Integer prefix2 = Integer.valueOf(val.substring(0, 2));

            if (prefix2 == 34 || prefix2 == 37) {
                return CardType.americanExpress;
            }

            if (prefix2 == 36) {
                return CardType.dinersClub;
            }

            if (prefix2 == 38) {
                return CardType.carteBlanche;
            }

            if (prefix2 >= 51 && prefix2 <= 55) {
                return CardType.masterCard;
            }

            if ((prefix2 == 50) || (prefix2 >= 56 && prefix2 <= 58)
                || (prefix2 >= 60 && prefix2 <= 69)) {
                return CardType.maestro;
            }

            // Reached only when no two-digit rule matched. A 3 here therefore means prefixes such
            // as 30 or 35, and any 4x number is visa.
            Integer prefix1 = Integer.valueOf(val.substring(0, 1));

            if (prefix1 == 3) {
                return CardType.JCB;
            }

            if (prefix1 == 4) {
                return CardType.visa;
            }

        } catch (Exception e) {
            // do nothing
        }

        return CardType.unknown;
    }

    /**
     * Linear search by value() over all CardType values; an unmatched code gives CardType.unknown.
     */
    public static CardType fromInt(int i) {
        for (CardType c : CardType.values()) {
            if (c.value() == i)
                return c;
        }
        return CardType.unknown;

    }

}
