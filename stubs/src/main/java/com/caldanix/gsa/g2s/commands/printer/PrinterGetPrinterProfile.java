// Stand-in for the maker's G2S library: the printer.getPrinterProfile command.
package com.caldanix.gsa.g2s.commands.printer;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class PrinterGetPrinterProfile extends HostRequest {

    public PrinterGetPrinterProfile(final G2sCommandDevice device) {
        super(device);
    }

    public PrinterGetPrinterProfile(final G2sMessage message) {
        super(message);
    }
}
