/*
 * Lists the supported device models, each with an id that is saved in preferences, a display name
 * and a fully qualified class name kept as a string. Each model also maps to string resource ids
 * for its setup message and connection screen title. fromId turns a saved id back into a constant.
 * isPrinter splits the set into printers and the one card reader, and DeviceSettings uses it to
 * choose between printer and reader preference keys.
 */
package ru.drarelor.lib.print.config;

import ru.drarelor.lib.print.R;

public enum DeviceModel {
    ATOL("atol", "Atol", "com.atol.drivers.fptr.lib.PrinterManager"),
    SHTRIH("shtrih", "Shtrih", "ru.drarelor.shtrih.lib.PrinterManager"),
    DPP250("dpp250", "Dpp-250", "ru.dpp250.lib.PrinterManager"),
    WISEPAD("wisepad", "WisePad", "ru.allelix.wisepad.DeviceManager");

    private final String id;
    private final String name;
    private final String className;

    /**
     * id is the value saved to and compared against preferences; className is only stored and
     * returned here, never loaded.
     */
    private DeviceModel(final String id, final String name, final String className){
        this.id = id;
        this.name = name;
        this.className = className;
    }

    /**
     * @return
     *     The ID of the device model.
     */
    public String value() {
        return id;
    }

    public String getId() {
        return value();
    }

    public String getName() {
        return name;
    }
    public String getClassName() {
        return className;
    }

    /**
     * Matching is exact and case-sensitive: "atol" gives ATOL, but "Atol", null or "" give null,
     * so callers must handle a null result.
     */
    public static DeviceModel fromId(final String id){
        if (id != null && id.length() > 0){
            for (DeviceModel model : values()){
                if (model.getId().equals(id)){
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * False only for WISEPAD; every other constant counts as a printer.
     */
    public boolean isPrinter() {
        return !equals(WISEPAD);
    }

    public int getSuccessMessageResId() {
        int resId;
        // Every constant has its own case, so the default is reached only by a constant added
        // without one.
        switch (this){
            case WISEPAD:
                resId = R.string.reader_setup;
                break;
            case ATOL:
            case SHTRIH:
                resId = R.string.fp_setup;
                break;
            case DPP250:
                resId = R.string.printer_setup;
                break;
            default:
                resId = R.string.device_setup;
        }
        return resId;
    }
    public int getTitleActivityResId() {
        int titleResId;
        // ATOL, SHTRIH and the default all resolve to the same title.
        switch (this){
            case WISEPAD:
                titleResId = R.string.connect_reader_short;
                break;
            case ATOL:
                titleResId = R.string.connect_ecr_short;
                break;
            case SHTRIH:
                titleResId = R.string.connect_ecr_short;
                break;
            case DPP250:
                titleResId = R.string.connect_printer_short;
                break;
            default:
                titleResId = R.string.connect_ecr_short;
        }
        return titleResId;
    }
}
