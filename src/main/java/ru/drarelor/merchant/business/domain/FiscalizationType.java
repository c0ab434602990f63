package ru.drarelor.merchant.business.domain;

import android.content.Context;

import org.codehaus.jackson.annotate.JsonCreator;

import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.merchant.R;

/**
 * Which fiscal device made a receipt fiscal: NUN for none, otherwise the printer model (its name
 * equals the upper-case DeviceModel id).
 */
public enum FiscalizationType {
    NUN, ATOL, SHTRIH, DPP250;

    /**
     * Accepts a constant name or a printer model id in any case; anything else is NUN.
     */
    @JsonCreator
    public static FiscalizationType fromString(String value) {
        for (FiscalizationType type : values()) {
            // Case is ignored, so "atol" gives ATOL; null or an unknown name falls through to NUN.
            if (type.name().equalsIgnoreCase(value)) return type;
        }
        return NUN;
    }

    public String toString(Context context) {
        // NUN shows the "no" string. Other types look up their model by lower-case name, e.g.
        // SHTRIH by "shtrih".
        return this == NUN ? context.getString(R.string.no) : DeviceModel.fromId(name().toLowerCase()).getName();
    }
}
