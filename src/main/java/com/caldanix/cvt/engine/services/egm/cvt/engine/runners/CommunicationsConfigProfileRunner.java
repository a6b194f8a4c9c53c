/*
 * Fetches an EGM's comm host list and wraps it, or an error text, in a
 * CommunicationsConfigProfile. execute finds the EGM's communications device for the OWNER host
 * and asks it for the descriptor list. It then picks the first commConfig device that the EGM
 * reports the CVT as owner of, and requests that device's comm host list. Each step feeds the
 * next. The helpers turn every failure into a LocalException, and execute turns that into an error
 * profile. The helpers need the factory field, which execute sets before calling them.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.runners;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CommunicationsConfigProfile;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommHostList;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigGetCommHostList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetDescriptor;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.core.types.mocks.MockG2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;
import com.caldanix.gsa.g2s.datamodel.bindings.GetDescriptorFilter;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageInbound;

import uber.prime.exceptions.UberException;
import uber.prime.logger.LoggerProvider;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;

public final class CommunicationsConfigProfileRunner extends LoggerProvider {

    private final CvtEgm egm;

    private final EgmId egmId;

    /**
     * Null until execute builds it from the EGM's schema version. getDescriptorList and
     * getCommHostList dereference it, so they must only run after that assignment in execute.
     */
    private G2sCommandFactory factory;

    private final CvtHostMap hostMap;

    public CommunicationsConfigProfileRunner(final CvtEgm egm, final EgmId egmId, final CvtHostMap hostMap) {
        super(CommunicationsConfigProfileRunner.class, "comm-config-profile");
        this.egm = ValidateUtils.notNull(egm);
        // Not validated; it is only used for logging and for the error text when the EGM is
        // unknown.
        this.egmId = egmId;
        this.hostMap = ValidateUtils.notEmpty(hostMap);
    }

    /**
     * Do the actions to get the Communications Config Profile from the EGM.
     *
     * @return the populated Communications Config Profile.
     */
    public CommunicationsConfigProfile execute() {
        infof("CommunicationsConfigProfileRunner#execute");

        infof("    0.  Setup");
        infof("        EGM ID        : %s", egmId);
        infof("        Host Map      : %s", hostMap);
        if (egm == null) {
            return new CommunicationsConfigProfile("The CVT does not know about EGM %s", egmId);
        }
        infof("        EGM           : %s", egm);

        // The comms device is looked up under the owner host's id, so the descriptor list below is
        // the one that host's device is given.
        final CvtHostMap.HostMapEntry entry = hostMap.getEntry(HostType.OWNER);
        infof("        Host Map Entry: %s", entry);

        final CommunicationsDevice commsDevice = this.egm.getDevice(CommunicationsDevice.class, entry.getHostId());
        infof("        Comms Device  : %s", commsDevice);
        if (commsDevice == null) {
            return new CommunicationsConfigProfile("We were unable to find the comms device for the EGM.");
        }

        // The factory uses the same schema version that the helpers pass to G2SMessageFactory, so
        // parsed messages and command instances agree on the schema.
        factory = new G2sCommandFactory(egm.getSchemaVersion());
        try {
            // The order is fixed: the descriptor list names the commConfig device, and that device
            // is the target of the host-list request.
            final CommunicationsDescriptorList descriptorList = getDescriptorList(commsDevice);
            final G2sCommandDevice commConfigDevice = getCommConfigDevice(descriptorList);
            final CommConfigCommHostList commHostList = getCommHostList(commConfigDevice);

            infof("    Success!  Sending back the data.");

            return new CommunicationsConfigProfile(commHostList);

        } catch (LocalException e) {
            return new CommunicationsConfigProfile(e.getMessage());
        }

    }

    /**
     * Determine the Comm Config Device to use.
     *
     * @param descriptorList the EGM's Descriptor List.
     *
     * @return the Comm Config Device to use.
     *
     * @throws LocalException if we cannot find a Comm Config Device for which the
     *         CVT is Owner.
     */
    protected G2sCommandDevice getCommConfigDevice(final CommunicationsDescriptorList descriptorList) throws LocalException {
        infof("    2.  Find the right Comm Config Device");
        G2sCommandDevice commConfigDevice = null;

        // Each column is padded and truncated to a fixed width, e.g. %-6.6s prints a boolean true
        // as "true  ". The header and the per-descriptor rows line up because they share this
        // format.
        infof("        %-25.25s %-8.8s %-6.6s %-6.6s %-12.12s %-13.13s",
                "Device",
                "Owner ID",
                "Owner?",
                "Guest?",
                "EGM Enabled?",
                "Host Enabled?");
        infof("        -------------------------------------------------------------------------------");
        for (G2sDeviceDescriptor descriptor : descriptorList.getDescriptors()) {
            infof("        %-25.25s %-8.8s %-6.6s %-6.6s %-12.12s %-13.13s",
                    descriptor.getDeviceIdentifier(),
                    descriptor.getOwnerId(),
                    descriptor.isDeviceOwner(),
                    descriptor.isDeviceGuest(),
                    descriptor.isEgmEnabled(),
                    descriptor.isHostEnabled());
            // The null check makes the first owned commConfig descriptor win. For example, with
            // commConfig 1 (guest only), 2 (owner) and 3 (owner), device 2 is chosen, while 1 and
            // 3 are still logged.
            if (commConfigDevice == null && descriptor.getDeviceIdentifier().getDeviceClass().equals(DeviceClass.COMM_CONFIG) && descriptor.isDeviceOwner()) {
                // Only the class and id from the descriptor are kept, which is all the request
                // needs to address the device.
                commConfigDevice = new MockG2sCommandDevice(DeviceClass.COMM_CONFIG, descriptor.getDeviceIdentifier().getDeviceId());
            }
        }
        infof("        -------------------------------------------------------------------------------");

        // Reached when the list is empty or no commConfig descriptor has the owner flag set.
        if (commConfigDevice == null) {
            throw new LocalException("We could not find an Comm Config device for which the CVT was the owner.");
        }

        return commConfigDevice;
    }

    /**
     * Get the Comm Config Comm Host List for the EGM.
     *
     * @param commConfigDevice the EGM's Comm Config Device.
     *
     * @return the Comm Config Comm Host List.
     *
     * @throws LocalException if we cannot get a Comm Config Comm Host List for any reason.
     */
    private CommConfigCommHostList getCommHostList(final G2sCommandDevice commConfigDevice) throws LocalException {
        infof("    3.  Get current Comm Host List");
        infof("        Comm Config Device       : %s", commConfigDevice);
        final CommConfigGetCommHostList request = new CommConfigGetCommHostList(commConfigDevice);
        final  TransportAPICallResult result = sendRequest(request);
        infof("        Get Comm Host List Result: %s", result);

        // The error check comes first, so a transport failure is reported together with its result
        // rather than as an unexpected result type.
        if (result.isError()) {
            throw new LocalException("The EGM did not respond to our %s: %s", request.getQualifiedCommandName(), result);
        }

        // Only a response result carries the EGM's reply.
        if (!(result instanceof final ResponseAPICallResult r)) {
            throw new LocalException("We got a weird response from the EGM.");
        }

        final TransportMessageInbound response = r.getResponse();
        infof("        Response                 : [#%s] %s", result.getRequestMessageId(), response);

        // Process the Response getting the Comm Config Comm Host List from it.
        try {
            // The reply is parsed from its DOM with the EGM's schema version, and then turned into
            // a typed command, matched to the request by its message id.
            final G2sMessage message = G2SMessageFactory.getInstance(response.getDOM(), "internal", egm.getSchemaVersion());
            final AbstractG2SCommand command = factory.newInstance(message, result.getRequestMessageId());
            if (command instanceof final CommConfigCommHostList commHostList) {
                return commHostList;
            } else {
                throw new LocalException("We got the wrong response to %s: %s", request.getQualifiedCommandName(), command.getQualifiedCommandName());
            }
        } catch (Exception e) {
            errorf(e, "Unable to process the %s response", request.getQualifiedCommandName());
            throw new LocalException("We had a problem processing the response to %s.", request.getQualifiedCommandName());
        }
    }

    /**
     * Get a current copy of the EGM's Descriptor List.
     *
     * @param commsDevice the EGM's Communications Device.
     *
     * @return the EGM's Descriptor List.
     *
     * @throws LocalException if we cannot get a Descriptor List for any reason.
     */
    private CommunicationsDescriptorList getDescriptorList(final CommunicationsDevice commsDevice) throws LocalException {
        infof("    1.  Get the current Descriptor List");
        // Asks for descriptors of every device class and every device id, so that
        // getCommConfigDevice can scan all of them for a commConfig device.
        final GetDescriptorFilter filter = new GetDescriptorFilter(DeviceClass.ALL, DeviceId.ALL_DEVICES, true, true, true, true, true, true);
        final CommunicationsGetDescriptor request = new CommunicationsGetDescriptor(commsDevice, filter);
        final TransportAPICallResult result = sendRequest(request);
        infof("        Get Descriptor Result: %s", result);

        if (result.isError()) {
            throw new LocalException("The EGM did not respond to our %s: %s", request.getQualifiedCommandName(), result);
        }

        // Only a response result carries the EGM's reply.
        if (!(result instanceof final ResponseAPICallResult r)) {
            throw new LocalException("We got a weird response from the EGM.");
        }

        final TransportMessageInbound response = r.getResponse();
        infof("        Response             : [#%s] %s", result.getRequestMessageId(), response);

        // Process the Response getting the Communications Descriptor List from it.
        try {
            // Unlike getCommHostList, this path parses the reply from its XML text. Apart from
            // that, the two paths are the same: schema version, message id and type check.
            final G2sMessage message = G2SMessageFactory.getInstance(response.toXML(), "internal", egm.getSchemaVersion());
            final AbstractG2SCommand command = factory.newInstance(message, result.getRequestMessageId());
            if (command instanceof final CommunicationsDescriptorList descriptorList) {
                return descriptorList;
            } else {
                throw new LocalException("We got the wrong response to %s: %s", request.getQualifiedCommandName(), command.getQualifiedCommandName());
            }
        } catch (Exception e) {
            // As in getCommHostList, a wrong response type thrown above lands here too. It is
            // logged and replaced by the generic message.
            errorf(e, "Unable to process the %s response", request.getQualifiedCommandName());
            throw new LocalException("We had a problem processing the response to %s.", request.getQualifiedCommandName());
        }
    }

    /**
     * Generate the Transport Layer API Call Result.
     *
     * @param request the G2S Command to send to the EGM.
     *
     * @return the Transport Layer API Call Result.
     */
    private TransportAPICallResult sendRequest(final AbstractG2SCommand request) {
        // Every request this runner sends is tagged with the same comment before it goes out, both
        // the descriptor request and the host-list request.
        request.setComment("Comm Config Profile Runner");
        return egm.sendRequest(70000L, 70000L, request);
    }

    /**
     * This is our "internal/private" exception.
     */
    private class LocalException extends UberException {
        private static final long serialVersionUID = 1L;

        LocalException(final String message, final Object... args) {
            // The message is formatted once here, so getMessage in execute returns the final text.
            // For example, ("We got the wrong response to %s: %s", a, b) yields the sentence with
            // both names filled in.
            super(TextUtil.format(message, args));
        }
    }

}
