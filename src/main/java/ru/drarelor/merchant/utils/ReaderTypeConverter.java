/*
 * Maps a ReaderType to the drawable and string resource used to show it. Three types have their
 * own image and label; every other type gets the white logo and the unknown label. A null
 * readerType throws from the switch.
 */
package ru.drarelor.merchant.utils;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.reader.ReaderType;

public class ReaderTypeConverter {

    public static int image(ReaderType readerType) {
        switch (readerType) {
        case Datex_drd50:
            return R.drawable.reader_drd50;
        case BBpos_EmvSwipe:
            return R.drawable.bbpos_emv_swipe;
        case BBpos_WisePad:
            return R.drawable.pin_pad;
        default:
            return R.drawable.logo_white;
        }
    }

    public static int label(ReaderType readerType) {
        switch (readerType) {
        case Datex_drd50:
            return R.string.reader_drd50;
        case BBpos_EmvSwipe:
            return R.string.bbpos_emv_swipe;
        case BBpos_WisePad:
            return R.string.pin_pad;
        default:
            return R.string.unknown;
        }
    }

}
