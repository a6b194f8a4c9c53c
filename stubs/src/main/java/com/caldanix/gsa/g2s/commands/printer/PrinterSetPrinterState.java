// Stand-in for the maker's G2S library: the printer.setPrinterState command.
package com.caldanix.gsa.g2s.commands.printer;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class PrinterSetPrinterState extends HostRequest {

    public PrinterSetPrinterState(final G2sCommandDevice device) {
        super(device);
    }

    public PrinterSetPrinterState(final G2sMessage message) {
        super(message);
    }

    public PrinterSetPrinterState(final G2sCommandDevice device, final boolean enable, final String disableText) {
        this(device);
        setAttribute("enable", enable);
        setAttribute("disableText", disableText);
    }
}
