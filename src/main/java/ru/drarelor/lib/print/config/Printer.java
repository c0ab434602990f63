package ru.drarelor.lib.print.config;

/**
 * A device model's stored id paired with the class name of its manager, for DeviceSettings.
 */
public class Printer {
    public final String id;
    public final String printerManagerClass;

    /**
     * Both fields are taken from the model here; toString joins them as id:class.
     */
    public Printer(DeviceModel model) {
        this.id = model.getId();
        this.printerManagerClass = model.getClassName();
    }

    @Override
    public String toString() {
        return id + ":" + printerManagerClass;
    }
}
