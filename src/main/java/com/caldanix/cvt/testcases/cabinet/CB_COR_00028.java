package com.caldanix.cvt.testcases.cabinet;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetCabinetStatus;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventReportPayload;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Continuous case. Requests are screened by ignoreCommand, then checked by Step01 for
 * cabinetStatus commands and by Step02 for event reports.
 */
public final class CB_COR_00028 extends CabinetContinuousTestCaseSkeleton
{
    public static final GUID STEP_01 = new GUID( "{01b03fc4-fe8e-433b-9079-3625582e295a}" );
    public static final GUID STEP_02 = new GUID( "{02fa9466-1216-47aa-bad5-ed49aca9cd0b}" );

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance( "CB-COR-00028" );

    /**
     * The Constructor.
     *
     * @param tcd the definition for this test case
     */
    @ClassUtil.NewInstanceConstructor
    public CB_COR_00028(TestCaseDefinition tcd)
    {
        super(tcd);
    }

    /**
     * Here we can do our first level of filtering fo our test case.
     * If true returned, our processMessage() method will never be called for the request.
     * @param request the request
     * @return true to discard the message, false otherwise.
     */
    @Override
    public boolean ignoreCommand(ContinuousTestEngineRequest request)
    {
        // Passes exactly the command types that Step01 and Step02 accept; everything else returns
        // true and is discarded.
        if (request.isCommand(CabinetCabinetStatus.class)) {
            return false;
        }
        if (request.isCommand(EventHandlerEventReport.class)) {
            return false;
        }

        return true;
    }

    /**
     * Checks that every cabinetStatus command reports enableMoneyOut as true.
     */
    public static class Step01 extends ContinuousTestCaseStep
    {
        /**
         * The sole constructor for a step.
         *
         * @param parent the parent of this step
         * @param tcd the test case definition for this step
         */
        @ClassUtil.NewInstanceConstructor
        public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            super(parent, STEP_01, tcd);
        }

        /**
         * Here we can do our first level of filtering fo our test case step.
         * If true returned, our processMessage() method will never be called for the request.
         * @param request the request
         * @return true to discard the message, false otherwise.
         */
        @Override
        public boolean ignoreCommand(ContinuousTestEngineRequest request)
        {
            // Only CabinetCabinetStatus reaches processMessage, and the cast there relies on this.
            if (request.isCommand(CabinetCabinetStatus.class)) {
                return false;
            }

            return true;
        }

        /**
         * Only called of the request wasn't ignored in ignoreCommand().
         * @param request the incoming request
         */
        @Override
        protected void processMessage(ContinuousTestEngineRequest request)
        {
            // The cast relies on ignoreCommand passing only CabinetCabinetStatus; widening that
            // filter would make it throw ClassCastException.
            CabinetCabinetStatus cmd = (CabinetCabinetStatus)request.getCommandGeneric();

            if (!cmd.getStatus().isEnableMoneyOut()) {
                reportFailure(request);
            }
        }

        private void reportFailure(ContinuousTestEngineRequest request)
        {
            TranscriptableMessage transcriptableMessage = request.getTranscriptableMessage();

            // This is reached only when enableMoneyOut is false, so the actual value is fixed
            // text.
            addFailure( "E-CB-00020", transcriptableMessage,
                "attribute", "enableMoneyOut",
                "expected", "true",
                "actual", "false"
            );

            final String comment = "The attribute cabinetStatus.enableMoneyOut MUST be true for G2S 2.1.";
            // The comment is attached by message id, so it lands on the offending cabinetStatus
            // message.
            setComment( transcriptableMessage.getMessageId(), comment );
        }
    }

    /**
     * Checks that the cabinet status carried by G2S_CBE event reports has enableMoneyOut set to true.
     */
    public static class Step02 extends ContinuousTestCaseStep
    {
        /**
         * The sole constructor for a step.
         *
         * @param parent the parent of this step
         * @param tcd the test case definition for this step
         */
        @ClassUtil.NewInstanceConstructor
        public Step02(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            super(parent, STEP_02, tcd);
        }

        /**
         * Here we can do our first level of filtering fo our test case step.
         * If true returned, our processMessage() method will never be called for the request.
         * @param request the request
         * @return true to discard the message, false otherwise.
         */
        @Override
        public boolean ignoreCommand(ContinuousTestEngineRequest request)
        {
            // Only event reports pass; processMessage then narrows further by event code.
            if (request.isCommand(EventHandlerEventReport.class)) {
                return false;
            }

            return true;
        }

        /**
         * Only called of the request wasn't ignored in ignoreCommand().
         * @param request the incoming request
         */
        @Override
        protected void processMessage(ContinuousTestEngineRequest request)
        {
            EventHandlerEventReport cmd = (EventHandlerEventReport)request.getCommandGeneric();

            // This is a prefix match: any event code beginning with G2S_CBE is checked, and all
            // others are ignored without a failure.
            if (cmd.getEventCode().startsWith("G2S_CBE")) {
                // Any exception while reading status info is logged via errorf and yields no
                // failure; failures already added for earlier entries stay.
                try {
                    for (EventHandlerDeviceEventReportPayload.DeviceStatusInfo ds : cmd.getEventReport().getStatusInfo()) {
                        // Only cabinet entries are checked. Each one with enableMoneyOut false
                        // adds its own failure, so one report can give several.
                        if (ds.getDeviceClass() == DeviceClass.CABINET) {
                            CabinetCabinetStatus.CabinetDeviceStatusImpl cabStatus = new CabinetCabinetStatus.CabinetDeviceStatusImpl(ds.getStatusElement());
                            if (!cabStatus.isEnableMoneyOut()) {
                                reportFailure(request, cmd.getEventCode());
                            }
                        }
                    }
                }
                catch (Exception e) {
                    errorf(e, "Error processing status info");
                }
            }
        }

        private void reportFailure(ContinuousTestEngineRequest request, String eventCode)
        {
            TranscriptableMessage transcriptableMessage = request.getTranscriptableMessage();

            // The event code is recorded so the failure shows which G2S_CBE event carried the
            // status.
            addFailure( "E-EH-00013", transcriptableMessage,
                "eventCode", eventCode,
                "attributeName", "enableMoneyOut",
                "expected", "true",
                "actual", "false"
            );

            final String comment = "The attribute cabinetStatus.enableMoneyOut MUST be true for G2S 2.1.";
            // With several failing cabinet entries in one report, this comment is set again on the
            // same message id.
            setComment( transcriptableMessage.getMessageId(), comment );
        }
    }
}
