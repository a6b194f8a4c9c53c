/*
 * Master command handler whose communications handler never sends commsOnLine. The factory
 * override supplies an inner handler whose three sendOutCommsOnLine overloads each only log a
 * warning. That inner handler is built from the same command-handler source and the config's host
 * list.
 */
package com.caldanix.cvt.engine.services.host.tcur.demo;

import com.caldanix.g2s.egm.datamodel.engine.egm.MasterCommandHandler;
import com.caldanix.g2s.egm.datamodel.engine.egm.SmartEgmCommandHandlerSource;
import com.caldanix.g2s.egm.datamodel.engine.egm.handlers.CommunicationsCommandHandler;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.SmartEgmConfig;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

public class DemoMasterCommandHandler extends MasterCommandHandler {

    DemoMasterCommandHandler(
            final SmartEgmCommandHandlerSource source,
            final SmartEgmConfig config) {

        super(source, config);

    }

    /**
     * Overrides the base factory so the communications handler is the inner class below. Being a
     * non-static inner class, each instance is bound to this master handler.
     */
    protected CommunicationsCommandHandler createCommunicationsCommandHandler(
            final SmartEgmCommandHandlerSource theSource,
            final SmartEgmConfig config) {
        return new DemoCommunicationsCommandHandler(theSource, config);
    }

    private class DemoCommunicationsCommandHandler extends CommunicationsCommandHandler {
        DemoCommunicationsCommandHandler(
                final SmartEgmCommandHandlerSource theSource,
                final SmartEgmConfig config) {
            // Only the config's host list reaches the base handler, not the whole config.
            super(theSource, config.getHosts());
        }
        /**
         * This overload and the two below cover the EGM-URL-only, per-host-ID and per-device
         * forms; none of them builds or sends a message.
         */
        public void sendOutCommsOnLine(final String egmUrl) {
            warnf("DemoCommunicationsCommandHandler#sendOutCommsOnLine dummied out");
        }
        public void sendOutCommsOnLine(final String egmUrl, final HostId hostId) {
            warnf("DemoCommunicationsCommandHandler#sendOutCommsOnLine dummied out");
        }
        protected void sendOutCommsOnLine(
                final String egmUrl,
                final CommunicationsDevice device) {
            warnf("DemoCommunicationsCommandHandler#sendOutCommsOnLine dummied out");
        }
    }

}
