// Stand-in for the maker's G2S library: the printer.printerStatus command.
package com.caldanix.gsa.g2s.commands.printer;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class PrinterPrinterStatus extends EgmResponse {

    public PrinterPrinterStatus(final G2sCommandDevice device) {
        super(device);
    }

    public PrinterPrinterStatus(final G2sMessage message) {
        super(message);
    }
}
