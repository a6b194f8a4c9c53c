// Stand-in for the maker's G2S library: the gat.doVerification command.
package com.caldanix.gsa.g2s.commands.gat;

import com.caldanix.gsa.g2s.commands.HostOriginatingTransactionCommand;
import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

import java.util.List;

public class GatDoVerification extends HostRequest implements HostOriginatingTransactionCommand {

    public GatDoVerification(final G2sCommandDevice device) {
        super(device);
    }

    public GatDoVerification(final G2sMessage message) {
        super(message);
    }

    public GatDoVerification(final G2sCommandDevice device, final long verificationId, final List<?> components) {
        this(device);
        setAttribute("verificationId", verificationId);
        for (final Object component : components) {
            addPayload("verifyComponent", component);
        }
    }
}
