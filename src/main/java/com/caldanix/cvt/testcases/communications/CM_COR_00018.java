package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.g2s.commands.CvtSendMyCommand;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.implementations.custom.CustomStandardEgmTestCaseSkeleton;
import com.caldanix.cvt.testcases.implementations.groovy.SendRequestResult;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsKeepAlive;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import org.w3c.dom.Document;

import uber.prime.types.GUID;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;

/**
 * Sends keepAlive commands to the owner host's communications device, each with a blanked or
 * overridden SOAP-layer host id or a hand-built payload. Every command is flagged as an
 * intentional error. No step checks the reply itself; each one only logs the send result and
 * returns DO_ASSERTIONS.
 */
public class CM_COR_00018 extends CommunicationsCustomEgmTestCaseSkeleton {

    //********************************************************************************
    // Test Case Steps
    //********************************************************************************

    public static final GUID STEP_01 = new GUID("{f3279c27-6d05-4e5a-00e4-fcb7127abe8b}"); // PERSIST: createTcdManifest() - Send an G2S command with name spaces defined at the envelope.
    public static final GUID STEP_02 = new GUID("{75a16f03-1640-48e2-00ae-1d2d1ef3773f}"); // PERSIST: createTcdManifest() - Send an G2S command with name spaces defined at the body.
    public static final GUID STEP_03 = new GUID("{3f7e8bb9-5fd2-4979-0074-6f858e1faabf}"); // PERSIST: createTcdManifest() - Send an G2S command with name spaces defined at the envelope using Cvt Sender.
    public static final GUID STEP_04 = new GUID("{2690b83b-d33e-4f62-00ae-22a165f85fad}"); // PERSIST: createTcdManifest() - Send an G2S command with name spaces defined at the body using Cvt Sender.
    public static final GUID STEP_05 = new GUID("{42647941-3e42-450f-801f-e6f2e5dad239}"); // PERSIST: createTcdManifest() - Send an G2S command without a namespace set to SET_HOST_ID_TO_EMPTY_STRING.
    public static final GUID STEP_06 = new GUID("{ea3296a9-aa03-4e9e-004b-acf993381ba2}"); // PERSIST: createTcdManifest() - Send an G2S command with a namespace set to SET_HOST_ID_TO_EMPTY_STRING.


    //********************************************************************************
    // Test Case TCD Information
    //********************************************************************************

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00018"); // PERSIST: createTcdManifest()


    //********************************************************************************
    // Test Case Variables
    //********************************************************************************

    static final HostId HOST_99 = HostId.getInstance(99);


    //********************************************************************************
    // Test Case - CONSTRUCTOR
    //********************************************************************************

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00018(final TestCaseDefinition tcd) {
        super(tcd);
    }

    //********************************************************************************
    // Test Case - Step implementations
    //********************************************************************************

    /**
     * Step 01 - Send an G2S command with name spaces defined at the envelope.
     */
    public static class Step01 extends CmCor00018Step {

        //********************************************************************************
        // Step - CONSTRUCTOR
        //********************************************************************************
        @ClassUtil.NewInstanceConstructor
        public Step01(final TcdImplementation parent, final StepActivity stepActivity) {
            super(parent, stepActivity);
        }

        //********************************************************************************
        // Step - Methods
        //********************************************************************************
        @Override
        protected CustomStandardEgmTestCaseSkeleton.ActionResult doActions() {
            //Verify the owner host is referenced.
            final CommunicationsDevice commsDevice = this.getDevice(CommunicationsDevice.class, this.getHostId(HostType.OWNER));
            // The owner host's communications device is the only target of every step, so the
            // lookup result is validated before a command is built from it.
            ValidateUtils.notNull(commsDevice);

            // Get the unit test data used for all test engine activities during this test step.
            final UnitTestData unitTestData = getUnitTestData();

            // Set the requested behavior for this command.
            // Create an CommunicationsKeepAlive object for processing.
            final CommunicationsKeepAlive command = new CommunicationsKeepAlive(commsDevice);
            // The keepAlive body is left as built. Only the outbound SOAP layer is told to empty
            // the host id, so the change is in the transport wrapper, not the G2S payload.
            command.setSoapLayerBehavior(TransportMessageOutbound.SoapLayerBehavior.SET_HOST_ID_TO_EMPTY_STRING);

            // Flag the following CVT command to be ignored.
            // For example, this prevents the CVT continuous test case from processing the command.
            command.setErrorIntentional(true);

            // Now, send an INTENTIONALLY INCORRECT command.  The transport layer will be changed to remove the
            // hostId (SET_HOST_ID_TO_EMPTY_STRING), so this command's behavior will be unknown.
            final SendRequestResult result = sendRequest(commsDevice.getOwnerId(), command, unitTestData);
            // The result is logged for the transcript only, and nothing in this step fails on it.
            infof("    * Result for send: %s", result);

            // DO_ASSERTIONS passes control to the skeleton's assertion phase, even though this
            // step asserted nothing itself.
            return CustomStandardEgmTestCaseSkeleton.ActionResult.DO_ASSERTIONS;
        }
    }

    /**
     * Step 02 - Send an G2S command with name spaces defined at the body.
     */
    public static class Step02 extends CmCor00018Step {

        //********************************************************************************
        // Step - CONSTRUCTOR
        //********************************************************************************
        @ClassUtil.NewInstanceConstructor
        public Step02(final TcdImplementation parent, final StepActivity stepActivity) {
            super(parent, stepActivity);
        }

        //********************************************************************************
        // Step - Methods
        //********************************************************************************
        @Override
        protected CustomStandardEgmTestCaseSkeleton.ActionResult doActions() {
            //Verify the owner host is referenced.
            CommunicationsDevice commsDevice = this.getDevice(CommunicationsDevice.class, this.getHostId(HostType.OWNER));
            ValidateUtils.notNull(commsDevice);

            // Get the unit test data used for all test engine activities during this test step.
            final UnitTestData unitTestData = getUnitTestData();

            // Set the requested behavior for this command.

            // Create an CommunicationsKeepAlive object for processing.
            final CommunicationsKeepAlive command = new CommunicationsKeepAlive(commsDevice);
            // Step01 blanks the SOAP host id; this step replaces it with HOST_99's value, 99.
            command.setOverrideSoapHostId(HOST_99.getValue());

            // Flag the following request to be ignored.
            // For example, this prevents the CVT continuous test case from processing the resulting command.
            command.setErrorIntentional(true);

            // The request is still addressed to the device's owner id while the SOAP host id says
            // 99. The two differ unless the owner's id is also 99.
            final SendRequestResult result = sendRequest(commsDevice.getOwnerId(), command, unitTestData);
            infof("    * Result for send: %s", result);

            return CustomStandardEgmTestCaseSkeleton.ActionResult.DO_ASSERTIONS;
        }
    }

    /**
     * Step 03 - Send an G2S command with name spaces defined at the envelope using Cvt Sender.
     */
    public static class Step03 extends CmCor00018Step {

        //********************************************************************************
        // Step - CONSTRUCTOR
        //********************************************************************************
        @ClassUtil.NewInstanceConstructor
        public Step03(final TcdImplementation parent, final StepActivity stepActivity) {
            super(parent, stepActivity);
        }

        //********************************************************************************
        // Step - Methods
        //********************************************************************************
        @Override
        protected CustomStandardEgmTestCaseSkeleton.ActionResult doActions() {
            // The try catches only W3CUtilsException from parsing. Any other exception from the
            // lookup or the send leaves the method.
            try {

                //Verify the owner host is referenced.
                final CommunicationsDevice commsDevice = this.getDevice(CommunicationsDevice.class, this.getHostId(HostType.OWNER));
                ValidateUtils.notNull(commsDevice);

                // Get the unit test data used for all test engine activities during this test step.
                final UnitTestData unitTestData = getUnitTestData();

                // The namespace URI comes from the default schema version, not from the device.
                G2SSchemaVersion schemaVersion = G2SSchemaVersion.getDefault();

                // Get the Document from the XmlContent.
                XmlContent inputXml = new XmlContent("<g2s:keepAlive xmlns:g2s=\"" + schemaVersion.getBaseNamespaceURI() + "\" />");
                // Parsing turns the literal into a DOM so its root element can be passed to
                // CvtSendMyCommand. The g2s prefix is declared on the keepAlive element itself.
                Document payload = W3CUtils.parse(inputXml);

                // Create an CvtSendMyCommand object for processing.
                final CvtSendMyCommand command = new CvtSendMyCommand(commsDevice.getDeviceIdentifier(), payload.getDocumentElement(), "", null);

                // Flag the following request to be ignored.
                // For example, this prevents the CVT continuous test case from processing the resulting command.
                command.setErrorIntentional(true);

                // Comment this operation.
                command.setComment("");

                // This command was built with an empty third constructor argument, and Step04
                // passes "99" in that position. No SOAP-layer behavior is set here, so transport
                // defaults apply.
                final SendRequestResult result = sendRequest(commsDevice.getOwnerId(), command, unitTestData);
                infof("    * Result for send: %s", result);

            } catch (W3CUtils.W3CUtilsException e) {
                // On a parse failure the error is logged and nothing is sent, yet the step still
                // falls through to DO_ASSERTIONS.
                errorf(e, "Unable to construct the G2S command for TCD %s step %s", getTcd(), getStepId());
            }

            return CustomStandardEgmTestCaseSkeleton.ActionResult.DO_ASSERTIONS;
        }
    }

    /**
     * Step 04 - Send an G2S command with name spaces defined at the body using Cvt Sender.
     */
    public static class Step04 extends CmCor00018Step {

        //********************************************************************************
        // Step - CONSTRUCTOR
        //********************************************************************************
        @ClassUtil.NewInstanceConstructor
        public Step04(final TcdImplementation parent, final StepActivity stepActivity) {
            super(parent, stepActivity);
        }

        //********************************************************************************
        // Step - Methods
        //********************************************************************************
        @Override
        protected CustomStandardEgmTestCaseSkeleton.ActionResult doActions() {
            try {

                //Verify the owner host is referenced.
                final CommunicationsDevice commsDevice = this.getDevice(CommunicationsDevice.class, this.getHostId(HostType.OWNER));
                ValidateUtils.notNull(commsDevice);

                // Get the unit test data used for all test engine activities during this test step.
                final UnitTestData unitTestData = getUnitTestData();

                G2SSchemaVersion schemaVersion = G2SSchemaVersion.getDefault();

                // Get the Document from the XmlContent.
                XmlContent inputXml = new XmlContent("<g2s:keepAlive xmlns:g2s=\"" + schemaVersion.getBaseNamespaceURI() + "\" />");
                Document payload = W3CUtils.parse(inputXml);

                // Create an CvtSendMyCommand object for processing.
                final CvtSendMyCommand command = new CvtSendMyCommand(commsDevice.getDeviceIdentifier(), payload.getDocumentElement(), Integer.toString(HOST_99.getValue()), null);

                // Flag the following request to be ignored.
                // For example, this prevents the CVT continuous test case from processing the resulting command.
                command.setErrorIntentional(true);

                // Comment this operation.
                command.setComment("");

                // The payload is the same as in Step03. The only difference is the third
                // constructor argument, the decimal text of HOST_99's value ("99").
                final SendRequestResult result = sendRequest(commsDevice.getOwnerId(), command, unitTestData);
                infof("    * Result for send: %s", result);

            } catch (W3CUtils.W3CUtilsException e) {
                // As in Step03, nothing is sent when parsing fails.
                errorf(e, "Unable to construct the G2S command for TCD %s step %s", getTcd(), getStepId());
            }

            return CustomStandardEgmTestCaseSkeleton.ActionResult.DO_ASSERTIONS;
        }
    }

    /**
     * Step 05 - Send an G2S command without a namespace set to SET_HOST_ID_TO_EMPTY_STRING.
     */
    public static class Step05 extends CmCor00018Step {

        //********************************************************************************
        // Step - CONSTRUCTOR
        //********************************************************************************
        @ClassUtil.NewInstanceConstructor
        public Step05(final TcdImplementation parent, final StepActivity stepActivity) {
            super(parent, stepActivity);
        }

        //********************************************************************************
        // Step - Methods
        //********************************************************************************
        @Override
        protected CustomStandardEgmTestCaseSkeleton.ActionResult doActions() {
            try {

                //Verify the owner host is referenced.
                final CommunicationsDevice commsDevice = this.getDevice(CommunicationsDevice.class, this.getHostId(HostType.OWNER));
                ValidateUtils.notNull(commsDevice);

                // Get the unit test data used for all test engine activities during this test step.
                final UnitTestData unitTestData = getUnitTestData();

                G2SSchemaVersion schemaVersion = G2SSchemaVersion.getDefault();

                // Get the Document from the XmlContent.
                XmlContent inputXml = new XmlContent("<g2s:keepAlive xmlns:g2s=\"" + schemaVersion.getBaseNamespaceURI() + "\" />");
                Document payload = W3CUtils.parse(inputXml);

                // Set the requested behavior for this command.

                // Create an CvtSendMyCommand object for processing.
                final CvtSendMyCommand command = new CvtSendMyCommand(commsDevice.getDeviceIdentifier(), payload.getDocumentElement(), "", null);
                // This is the same SOAP-layer host id blanking as Step01, applied to a hand-built
                // payload instead of a CommunicationsKeepAlive object.
                command.setSoapLayerBehavior(TransportMessageOutbound.SoapLayerBehavior.SET_HOST_ID_TO_EMPTY_STRING);

                // Flag the following request to be ignored.
                // For example, this prevents the CVT continuous test case from processing the resulting command.
                command.setErrorIntentional(true);

                // Comment this operation.
                command.setComment("");

                // The request is addressed to the owner id, while the SOAP host id goes out empty.
                final SendRequestResult result = sendRequest(commsDevice.getOwnerId(), command, unitTestData);
                infof("    * Result for send: %s", result);

            } catch (W3CUtils.W3CUtilsException e) {
                errorf(e, "Unable to construct the G2S command for TCD %s step %s", getTcd(), getStepId());
            }

            return CustomStandardEgmTestCaseSkeleton.ActionResult.DO_ASSERTIONS;
        }
    }

    /**
     * Step 06 - Send an G2S command with a namespace set to SET_HOST_ID_TO_EMPTY_STRING.
     */
    public static class Step06 extends CmCor00018Step {

        //********************************************************************************
        // Step - CONSTRUCTOR
        //********************************************************************************
        @ClassUtil.NewInstanceConstructor
        public Step06(final TcdImplementation parent, final StepActivity stepActivity) {
            super(parent, stepActivity);
        }

        //********************************************************************************
        // Step - Methods
        //********************************************************************************
        @Override
        protected CustomStandardEgmTestCaseSkeleton.ActionResult doActions() {
            try {

                //Verify the owner host is referenced.
                final CommunicationsDevice commsDevice = this.getDevice(CommunicationsDevice.class, this.getHostId(HostType.OWNER));
                ValidateUtils.notNull(commsDevice);

                // Get the unit test data used for all test engine activities during this test step.
                final UnitTestData unitTestData = getUnitTestData();

                G2SSchemaVersion schemaVersion = G2SSchemaVersion.getDefault();

                // Get the Document from the XmlContent.
                XmlContent inputXml = new XmlContent("<g2s:keepAlive xmlns:g2s=\"" + schemaVersion.getBaseNamespaceURI() + "\" />");
                Document payload = W3CUtils.parse(inputXml);

                // Set the requested behavior for this command.

                // Create an CvtSendMyCommand object for processing.
                final CvtSendMyCommand command = new CvtSendMyCommand(commsDevice.getDeviceIdentifier(), payload.getDocumentElement(), Integer.toString(HOST_99.getValue()), null);
                // Here 99 is given twice, as the third constructor argument and as the SOAP
                // override, so both carry the same value.
                command.setOverrideSoapHostId(HOST_99.getValue());

                // Flag the following request to be ignored.
                // For example, this prevents the CVT continuous test case from processing the resulting command.
                command.setErrorIntentional(true);

                // Comment this operation.
                command.setComment("");

                final SendRequestResult result = sendRequest(commsDevice.getOwnerId(), command, unitTestData);
                infof("    * Result for send: %s", result);

            } catch (W3CUtils.W3CUtilsException e) {
                // A parse failure skips the send but still ends in DO_ASSERTIONS.
                errorf(e, "Unable to construct the G2S command for TCD %s step %s", getTcd(), getStepId());
            }

            return CustomStandardEgmTestCaseSkeleton.ActionResult.DO_ASSERTIONS;
        }
    }

    //********************************************************************************
    // Step - Base class for most steps in this test case
    //********************************************************************************
    abstract static class CmCor00018Step extends CommunicationsCustomEgmTestCaseStepSkeleton {

        //********************************************************************************
        // Step - CONSTRUCTOR
        //********************************************************************************
        protected CmCor00018Step(final TcdImplementation parent, final StepActivity activity) {
            // Common base type for the six steps. It adds no behavior of its own to
            // CommunicationsCustomEgmTestCaseStepSkeleton.
            super(parent, activity);
        }

    }

}
