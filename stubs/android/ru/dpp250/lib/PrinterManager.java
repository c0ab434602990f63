// Stand-in for the DPP-250 receipt (non-fiscal) printer's driver library, which can't be had here
// (DeviceModel.DPP250 names this class); all the work is in StandInPrinter.
package ru.dpp250.lib;

import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.lib.print.standin.StandInPrinter;

public class PrinterManager extends StandInPrinter {

    public PrinterManager() {
        super(DeviceModel.DPP250, false);
    }
}
