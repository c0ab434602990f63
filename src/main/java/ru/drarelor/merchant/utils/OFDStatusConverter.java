/*
 * Maps an OFDStatus to its caption from string resources. Four statuses have a caption; any other
 * value leaves the switch and returns null, and a null status throws from the switch.
 */
package ru.drarelor.merchant.utils;

import android.content.Context;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.ofd.OFDStatus;

public class OFDStatusConverter {
    
    public static String getCaption(Context context, OFDStatus status) {
        switch (status) {
        case NOT_REQUIRED:
            return context.getString(R.string.registration_in_ofd_dont_need);

        case NOT_REGISTERED:
            return context.getString(R.string.registration_in_ofd_not_done);

            case REGISTERED_UNDEFINED:
                return context.getString(R.string.undefined_registration_in_ofd);

        case REGISTERED:
            return context.getString(R.string.registered_in_ofd);
        }
        return null;
    }
}
