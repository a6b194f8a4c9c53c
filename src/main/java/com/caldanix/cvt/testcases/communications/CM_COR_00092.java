package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetTransportOptions;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2SACKSaveMe;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;

import java.util.ArrayList;
import java.util.List;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * This test confirm that the EGM retrieves the communications descriptors for all devices immediately after establishing communications.
 */
public class CM_COR_00092 extends CommunicationsContinuousTestCaseSkeleton {

    public static final GUID STEP_01 = new GUID("{01c97321-1fac-40c6-ad0c-9562598bed72}");

    public static final GUID STEP_02 = new GUID("{02fbfa0c-72ae-45e6-90d5-3b9311a3d093}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00092");

    public static final String TOKEN_DEVICE_CLASS = "deviceClass";

    public static final String TOKEN_DEVICE_ID = "deviceId";

    public static final String TOKEN_EGM_ID = "egmID";

    /**
     * Returns true only for these three codes; both steps skip requests that carry one. The switch
     * throws NullPointerException on a null code, so callers must pass a non-null string.
     */
    static boolean isAcceptableErrorCode(final String errorCode) {
        switch (errorCode) {
        case "G2S_APX003":
        case "G2S_APX007":
        case "G2S_APX014":
            return true;
        default:
            return false;
        }
    }

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00092(final TestCaseDefinition tcd) {
        super(tcd);
    }

    /**
     * Transcript markers and G2SACK save-me messages are dropped before either step sees them.
     */
    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
        if (request.isTranscriptMarker()) {
            return true;
        }
        if (request.isCommand(G2SACKSaveMe.class)) {
            return true;
        }
        return false;
    }

    public static class Step01 extends ContinuousTestCaseStep {

        private final List<CommunicationsDescriptorList> descriptorLists = new ArrayList<>();

        @ClassUtil.NewInstanceConstructor
        public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_01, tcd);
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {

            // Only EGM-originated messages are checked; intentional errors and getTransportOptions
            // are also skipped.
            if (request.isFromHost()) {
                return;
            }

            if (request.isErrorIntentional()) {
                return;
            }

            if (request.isCommand(CommunicationsGetTransportOptions.class)) {
                return;
            }

            // This test case is general CM that applies to all devices,
            // ignore messages for the 'cvt testing' device
            if (request.getEgmId().equals(CM_COR_00017.EGM_ID_CVT_TESTING)) {
                return;
            }

            if (request.getDevice().getDeviceClass().getFacet().equals("G2S_cvtTesting")) {
                return;
            }

            // A wrong EGM id is recorded, but processing goes on so the descriptor check still
            // runs.
            if (!request.getEgmId().equals(getEgmId())) {
                addFailure("E-CM-00006", request, TOKEN_EGM_ID, request.getEgmId());
            }

            // Every descriptor list is kept for the rest of the step. Messages before the first are
            // not checked, and later lists are checked like any other message.
            if (request.isCommand(CommunicationsDescriptorList.class)) {
                descriptorLists.add((CommunicationsDescriptorList) request.getCommandGeneric());
                if (descriptorLists.size() == 1) {
                    return;
                }
            } else if (descriptorLists.isEmpty()) {
                return;
            }

            // disregard messages for the 'cvt testing' device class
            if (request.getDevice().getDeviceClass().equals(DeviceClass.getInstance("G2S_cvtTesting"))) {
                return;
            }

            // ignore requests that result in invalid device errors
            if (isAcceptableErrorCode(request.getErrorCode())) {
                return;
            }

            // A device that is missing from every captured descriptor list fails with E-CM-00012.
            G2sDeviceDescriptor descriptor = null;
            for (CommunicationsDescriptorList list : descriptorLists) {
                if (descriptor == null) {
                    descriptor = list.getDescriptor(request.getDevice());
                }
            }

            if (descriptor == null) {
                addFailure("E-CM-00012", request, TOKEN_DEVICE_CLASS, request.getDevice().getDeviceClass(), TOKEN_DEVICE_ID,
                           request.getDevice().getDeviceId());
            }
        }
    }

    public static class Step02 extends ContinuousTestCaseStep {

        @ClassUtil.NewInstanceConstructor
        public Step02(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_02, tcd);
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {

            if (request.isErrorIntentional()) {
                // this message could be result of the previous step
                return;
            }

            // ignore requests that result in invalid device errors
            if (isAcceptableErrorCode(request.getErrorCode())) {
                return;
            }
            
            // Device ids below 1 fail. For example, device 0 is reported with its class and id.
            if (request.getDevice().getDeviceId().getValue() < 1) {
                addFailure("E-CM-00012", request, TOKEN_DEVICE_CLASS, request.getDevice().getDeviceClass(),
                           TOKEN_DEVICE_ID, request.getDevice().getDeviceId());
                return;
            }
        }
    }

}
