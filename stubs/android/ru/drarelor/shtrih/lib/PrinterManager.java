// Stand-in for the SHTRIH fiscal printer's driver library, which can't be had here
// (DeviceModel.SHTRIH names this class); all the work is in StandInPrinter.
package ru.drarelor.shtrih.lib;

import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.lib.print.standin.StandInPrinter;

public class PrinterManager extends StandInPrinter {

    public PrinterManager() {
        super(DeviceModel.SHTRIH);
    }
}
