package com.caldanix.cvt.g2s.commands;

import com.caldanix.gsa.g2s.commands.G2sSendMyCommand;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * We have a need to be able to inject into messages sent to us the hostId and egmId.
 */
public final class CvtSendMyCommand extends G2sSendMyCommand {
    /**
     * The host identifier to place on this message, can be null.
     */
    private final String hostId;

    /**
     * The egm identifier to place on this message, can be null.
     */
    private final String egmId;

    /**
     * This is the test session to place on the message.
     */
    private String testSessionId;

    /**
     * This is the test case id to place on the message.
     */
    private String testCaseId;

    /**
     * This is the step id to place on the message.
     */
    private String stepId;

    /**
     * This is the SOAP Layer behavior we should be using for this message.
     */
    private TransportMessageOutbound.SoapLayerBehavior soapLayerBehavior;

    /**
     * Construct a new CvtSendMyCommand.
     *
     * @param device         this is the device original source and final destination of this command.
     * @param commandElement this is the xml representation of the command.
     * @param hostId         this is the hostId we should included in this request, it can be null if
     *                       we don't want to include it.
     * @param egmId          this is the egmId we should include in this request, it can be null if
     *                       we don't want to include it.
     */
    public CvtSendMyCommand(final G2sDeviceIdentifier device, final Element commandElement, final String hostId,
            final String egmId) {
        super(device, commandElement);
        this.hostId = hostId;
        this.egmId = egmId;
        // Empty rather than null, so constructCommandElement can call isEmpty without a null
        // check.
        this.testSessionId = "";
        this.testCaseId = "";
        this.stepId = "";
        // STANDARD unless a caller changes it through setSoapLayerBehavior.
        this.soapLayerBehavior = TransportMessageOutbound.SoapLayerBehavior.STANDARD;
    }

    /**
     * This is the SOAP Layer behavior to place on the outbound message.
     *
     * @return The SOAP Layer behavior to place on the outbound message.
     */
    public TransportMessageOutbound.SoapLayerBehavior getSoapLayerBehavior() {
        return soapLayerBehavior;
    }

    /**
     * Sets the SOAP Layer behavior to place on the outbound message.
     *
     * @param soapLayerBehavior The SOAP Layer behavior to place on the outbound message.
     */
    public void setSoapLayerBehavior(final TransportMessageOutbound.SoapLayerBehavior soapLayerBehavior) {
        this.soapLayerBehavior = soapLayerBehavior;
    }

    /**
     * This is a vendor specific extension for CVT.  This indicates the step id that we
     * are going to place on the outbound command.
     *
     * @param stepId this is the step id for this test step.
     */
    @Override
    public void setStepId2(final String stepId) {
        this.stepId = stepId;
    }

    /**
     * This is a vendor specific extension for CVT.  This indicates the test case id we
     * are going to place on the outbound command.
     *
     * @param testCaseId this is the test case id we are using.
     */
    @Override
    public void setTestCaseId2(final String testCaseId) {
        this.testCaseId = testCaseId;
    }

    /**
     * This is a vendor specific extension for CVT.  This indicates the test session we
     * are going to place on the outbound command.
     *
     * @param testSessionId this is the test session id we are using.
     */
    @Override
    public void setTestSessionId2(final String testSessionId) {
        this.testSessionId = testSessionId;
    }

    @Override
    protected void addEgmId(final Element g2sBody) {
        // A null egmId keeps the superclass behaviour. Any non-null value, including "", replaces
        // it as the egmId attribute under "base".
        if (egmId == null) {
            super.addEgmId(g2sBody);
            return;
        }

        addAttribute("base", g2sBody, "egmId", egmId);
    }

    @Override
    protected void addHostId(final Element g2sBody) {
        // Same rule as addEgmId: a null hostId defers to the superclass, and any other value is
        // written as the hostId attribute under "base".
        if (hostId == null) {
            super.addHostId(g2sBody);
            return;
        }

        addAttribute("base", g2sBody, "hostId", hostId);
    }

    @Override
    protected Element constructCommandElement(final Document document) {
        // The caldanix attributes are added to the element only after the superclass has fully
        // built it.
        Element commandElement = super.constructCommandElement(document);


        // The constructor starts all three ids at "", which means "not set", so an attribute is
        // written only after a setter supplies non-empty text. A null id would throw on isEmpty
        // here, so the setters must not be given null.
        if (!testSessionId.isEmpty()) {
            addAttribute("caldanix", commandElement, "test-session-id", testSessionId);
        }

        if (!testCaseId.isEmpty()) {
            addAttribute("caldanix", commandElement, "test-case-id", testCaseId);
        }

        if (!stepId.isEmpty()) {
            addAttribute("caldanix", commandElement, "step-id", stepId);
        }

        return commandElement;
    }

}
