/*
 * Runs six steps that each send a keepAlive to the communications device of the owner host, marked
 * as an intentional error, and then hand over to the framework's assertions. The steps differ only
 * in how the command is built and which EGM id is supplied. Steps 1 and 2 use the typed keepAlive
 * command with an overriding SOAP EGM id. Steps 3 to 6 parse a bare keepAlive element in the
 * default schema namespace and send it through CvtSendMyCommand, passing either an empty string or
 * the CVT_Testing id as the constructor's last argument. Steps 5 and 6 also set the SOAP EGM id
 * override.
 */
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
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import org.w3c.dom.Document;

import uber.prime.types.GUID;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;

/**
 * <h3>CM-COR-00017</h3>
 */
public class CM_COR_00017 extends CommunicationsCustomEgmTestCaseSkeleton
{
    /**
     * The alternative EGM id supplied by steps 2, 4 and 6, either as the SOAP override, as the
     * last CvtSendMyCommand argument, or both.
     */
    public static final EgmId EGM_ID_CVT_TESTING = EgmId.getInstance("CVT_Testing");
    /**
     * Identifiers for the six steps, one constant per step class below.
     */
    public static final GUID STEP_01 = new GUID("{0efdd689-fc21-4a2a-00f1-fd222f5f10b6}");
    public static final GUID STEP_02 = new GUID("{1451da6c-3b53-4c7f-801a-87b02fb16624}");
    public static final GUID STEP_03 = new GUID("{3ea65233-8468-4233-8007-20ba194b6b15}");
    public static final GUID STEP_04 = new GUID("{a1d7c939-f1ca-49a2-8057-be8a4d58358e}");
    public static final GUID STEP_05 = new GUID("{c3330151-0244-467d-008c-181e2f75fd59}");
    public static final GUID STEP_06 = new GUID("{200b0a2f-1aaa-4d5f-807c-49e9a76f94de}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00017");

    public static final String TOKEN_LOCATION = "location";

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00017(final TestCaseDefinition tcd)
    {
        super(tcd);
    }

    /**
     * A Step01 implementation for {@link CM_COR_00017}
     */
    public static class Step01 extends CmCor00017Step
    {
        @ClassUtil.NewInstanceConstructor
        public Step01(final TcdImplementation parent, final StepActivity stepActivity)
        {
            super(parent, stepActivity);
        }

        /**
         * Sends a typed keepAlive whose SOAP EGM id override is an empty string, to the owner of
         * the owner host's communications device.
         */
        @Override
        protected CustomStandardEgmTestCaseSkeleton.ActionResult doActions()
        {
            final CommunicationsDevice commsDevice =
                getDevice(CommunicationsDevice.class, getHostId(HostType.OWNER));
            // The step cannot continue without the communications device of the owner host, so it
            // is checked before use.
            ValidateUtils.notNull(commsDevice);

            final UnitTestData unitTestData = getUnitTestData();

            final CommunicationsKeepAlive command = new CommunicationsKeepAlive(commsDevice);
            // use invalid overriding:
            command.setOverrideSoapEgmId("");
            // Marked as intentional so the send is treated as an expected error, which the
            // assertions then inspect.
            command.setErrorIntentional(true);

            // The request goes to the device's owner id, using the unit test data of this step.
            final SendRequestResult result = sendRequest(commsDevice.getOwnerId(), command, unitTestData);

            infof("    * Result for send: %s", result);

            // Always asks for assertions, whatever the send returned. The result is only logged.
            return CustomStandardEgmTestCaseSkeleton.ActionResult.DO_ASSERTIONS;
        }
    }

    /**
     * A Step02 implementation for {@link CM_COR_00017}
     */
    public static class Step02 extends CmCor00017Step
    {
        @ClassUtil.NewInstanceConstructor
        public Step02(final TcdImplementation parent, final StepActivity stepActivity)
        {
            super(parent, stepActivity);
        }

        /**
         * Same as Step01 except that the SOAP EGM id override is the CVT_Testing id rather than an
         * empty string.
         */
        @Override
        protected CustomStandardEgmTestCaseSkeleton.ActionResult doActions()
        {
            final CommunicationsDevice commsDevice =
                getDevice(CommunicationsDevice.class, getHostId(HostType.OWNER));
            ValidateUtils.notNull(commsDevice);

            final UnitTestData unitTestData = getUnitTestData();

            final CommunicationsKeepAlive command = new CommunicationsKeepAlive(commsDevice);
            // use invalid overriding:
            command.setOverrideSoapEgmId(EGM_ID_CVT_TESTING.getEgmId());
            command.setErrorIntentional(true);

            // Sent to the device owner with the step's unit test data. The result is logged only,
            // and the assertions judge the outcome.
            final SendRequestResult result = sendRequest(commsDevice.getOwnerId(), command, unitTestData);

            infof("    * Result for send: %s", result);

            return CustomStandardEgmTestCaseSkeleton.ActionResult.DO_ASSERTIONS;
        }
    }

    /**
     * A Step03 implementation for {@link CM_COR_00017}
     */
    public static class Step03 extends CmCor00017Step
    {
        @ClassUtil.NewInstanceConstructor
        public Step03(final TcdImplementation parent, final StepActivity stepActivity)
        {
            super(parent, stepActivity);
        }

        /**
         * Sends a raw keepAlive element instead of the typed command. The last CvtSendMyCommand
         * argument is an empty string, and no SOAP override is set.
         */
        @Override
        protected CustomStandardEgmTestCaseSkeleton.ActionResult doActions()
        {
            try
            {
                final CommunicationsDevice commsDevice =
                    getDevice(CommunicationsDevice.class, getHostId(HostType.OWNER));
                ValidateUtils.notNull(commsDevice);

                final UnitTestData unitTestData = getUnitTestData();

                // The element carries only the g2s prefix bound to the default schema version's
                // base namespace, with no attributes or content.
                final Document document =
                    W3CUtils.parse(new XmlContent("<g2s:keepAlive xmlns:g2s=\""
                                                  + G2SSchemaVersion.getDefault().getBaseNamespaceURI()
                                                  + "\" />"));

                // Built from the device identifier and the parsed root element. The third argument
                // is null and the fourth is an empty string.
                final CvtSendMyCommand command =
                    new CvtSendMyCommand(commsDevice.getDeviceIdentifier(), document.getDocumentElement(), null, "");
                command.setErrorIntentional(true);

                final SendRequestResult result = sendRequest(commsDevice.getOwnerId(), command, unitTestData);

                infof("    * Result for send: %s", result);
            }
            catch (final W3CUtils.W3CUtilsException e)
            {
                // A parse failure is logged with the test case definition and step id. Nothing is
                // sent, yet the step still returns DO_ASSERTIONS below.
                errorf(e, "Unable to construct the G2S command for TCD %s step %s", getTcd(), getStepId());
            }

            return CustomStandardEgmTestCaseSkeleton.ActionResult.DO_ASSERTIONS;
        }
    }

    /**
     * A Step04 implementation for {@link CM_COR_00017}
     */
    public static class Step04 extends CmCor00017Step
    {
        @ClassUtil.NewInstanceConstructor
        public Step04(final TcdImplementation parent, final StepActivity stepActivity)
        {
            super(parent, stepActivity);
        }

        /**
         * Like Step03, but the CVT_Testing id is passed as the last CvtSendMyCommand argument,
         * still without a SOAP override.
         */
        @Override
        protected CustomStandardEgmTestCaseSkeleton.ActionResult doActions()
        {
            try
            {
                final CommunicationsDevice commsDevice =
                    getDevice(CommunicationsDevice.class, getHostId(HostType.OWNER));
                ValidateUtils.notNull(commsDevice);

                final UnitTestData unitTestData = getUnitTestData();

                final Document document =
                    W3CUtils.parse(new XmlContent("<g2s:keepAlive xmlns:g2s=\""
                                                  + G2SSchemaVersion.getDefault().getBaseNamespaceURI()
                                                  + "\" />"));

                // The only difference from Step03 is the fourth argument, which carries the
                // CVT_Testing id instead of an empty string.
                final CvtSendMyCommand command =
                    new CvtSendMyCommand(commsDevice.getDeviceIdentifier(),
                                         document.getDocumentElement(),
                                         null,
                                         EGM_ID_CVT_TESTING.getEgmId());
                command.setErrorIntentional(true);

                final SendRequestResult result = sendRequest(commsDevice.getOwnerId(), command, unitTestData);

                infof("    * Result for send: %s", result);
            }
            catch (final W3CUtils.W3CUtilsException e)
            {
                // On a parse failure nothing is sent, and the step still proceeds to assertions.
                errorf(e, "Unable to construct the G2S command for TCD %s step %s", getTcd(), getStepId());
            }

            return CustomStandardEgmTestCaseSkeleton.ActionResult.DO_ASSERTIONS;
        }
    }

    /**
     * A Step05 implementation for {@link CM_COR_00017}
     */
    public static class Step05 extends CmCor00017Step
    {
        @ClassUtil.NewInstanceConstructor
        public Step05(final TcdImplementation parent, final StepActivity stepActivity)
        {
            super(parent, stepActivity);
        }

        /**
         * Like Step03, but the SOAP EGM id override is also set to an empty string, so both places
         * get an empty string.
         */
        @Override
        protected CustomStandardEgmTestCaseSkeleton.ActionResult doActions()
        {
            try
            {
                final CommunicationsDevice commsDevice =
                    getDevice(CommunicationsDevice.class, getHostId(HostType.OWNER));
                ValidateUtils.notNull(commsDevice);

                final UnitTestData unitTestData = getUnitTestData();

                final Document document =
                    W3CUtils.parse(new XmlContent("<g2s:keepAlive xmlns:g2s=\""
                                                  + G2SSchemaVersion.getDefault().getBaseNamespaceURI()
                                                  + "\" />"));

                final CvtSendMyCommand command =
                    new CvtSendMyCommand(commsDevice.getDeviceIdentifier(), document.getDocumentElement(), null, "");
                // Set after construction, in addition to the empty last constructor argument.
                command.setOverrideSoapEgmId("");
                command.setErrorIntentional(true);

                final SendRequestResult result = sendRequest(commsDevice.getOwnerId(), command, unitTestData);

                infof("    * Result for send: %s", result);
            }
            catch (final W3CUtils.W3CUtilsException e)
            {
                // A parse failure is logged and the step continues to assertions without having
                // sent anything.
                errorf(e, "Unable to construct the G2S command for TCD %s step %s", getTcd(), getStepId());
            }

            return CustomStandardEgmTestCaseSkeleton.ActionResult.DO_ASSERTIONS;
        }
    }

    /**
     * A Step06 implementation for {@link CM_COR_00017}
     */
    public static class Step06 extends CmCor00017Step
    {
        @ClassUtil.NewInstanceConstructor
        public Step06(final TcdImplementation parent, final StepActivity stepActivity)
        {
            super(parent, stepActivity);
        }

        /**
         * Like Step04, but the SOAP EGM id override also carries the CVT_Testing id, so both
         * places use the same id.
         */
        @Override
        protected CustomStandardEgmTestCaseSkeleton.ActionResult doActions()
        {
            try
            {
                final CommunicationsDevice commsDevice =
                    getDevice(CommunicationsDevice.class, getHostId(HostType.OWNER));
                ValidateUtils.notNull(commsDevice);

                final UnitTestData unitTestData = getUnitTestData();

                final Document document =
                    W3CUtils.parse(new XmlContent("<g2s:keepAlive xmlns:g2s=\""
                                                  + G2SSchemaVersion.getDefault().getBaseNamespaceURI()
                                                  + "\" />"));

                final CvtSendMyCommand command =
                    new CvtSendMyCommand(commsDevice.getDeviceIdentifier(),
                                         document.getDocumentElement(),
                                         null,
                                         EGM_ID_CVT_TESTING.getEgmId());
                // Combined with the fourth constructor argument above, the CVT_Testing id is
                // supplied both ways in this step.
                command.setOverrideSoapEgmId(EGM_ID_CVT_TESTING.getEgmId());
                command.setErrorIntentional(true);

                final SendRequestResult result = sendRequest(commsDevice.getOwnerId(), command, unitTestData);

                infof("    * Result for send: %s", result);
            }
            catch (final W3CUtils.W3CUtilsException e)
            {
                // Nothing is sent when parsing fails, but the step still returns DO_ASSERTIONS.
                errorf(e, "Unable to construct the G2S command for TCD %s step %s", getTcd(), getStepId());
            }

            return CustomStandardEgmTestCaseSkeleton.ActionResult.DO_ASSERTIONS;
        }
    }

    /**
     * Common base for the six steps. It adds nothing beyond passing the parent and step activity
     * to the communications step skeleton, so the steps share one type.
     */
    abstract static class CmCor00017Step extends CommunicationsCustomEgmTestCaseStepSkeleton
    {
        protected CmCor00017Step(final TcdImplementation parent, final StepActivity activity)
        {
            super(parent, activity);
        }
    }
}
