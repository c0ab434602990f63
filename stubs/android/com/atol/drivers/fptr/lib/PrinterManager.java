// Stand-in for the ATOL fiscal printer's driver library, which can't be had here
// (DeviceModel.ATOL names this class); all the work is in StandInPrinter.
package com.atol.drivers.fptr.lib;

import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.lib.print.standin.StandInPrinter;

public class PrinterManager extends StandInPrinter {

    public PrinterManager() {
        super(DeviceModel.ATOL);
    }
}
