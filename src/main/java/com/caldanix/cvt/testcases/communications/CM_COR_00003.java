/*
 * Defines continuous test case CM-COR-00003, marked deprecated, which checks the egmID, device
 * class and device id of transcript messages. The test case itself drops transcript markers and
 * save-me acknowledgements. Step01 checks each non-host message's egmID and, once the EGM has sent
 * a descriptor list, checks its device against every list kept in descriptorLists, its only state
 * between messages. Step02 separately fails any message whose device id is below 1. The TOKEN_
 * constants name the values attached to failures.
 */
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

@Deprecated
public class CM_COR_00003 extends CommunicationsContinuousTestCaseSkeleton {

    // ------------------------------------------------------------------------
    // Constant(s)
    // ------------------------------------------------------------------------

    public static final GUID STEP_01 = new GUID("{6fe570e8-ae3d-498b-00d4-cf5b0f0d290b}");
    public static final GUID STEP_02 = new GUID("{6b220876-95f8-485c-805e-ac3a81bcc1ed}");
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00003");
    public static final String TOKEN_DEVICE_CLASS = "deviceClass";
    public static final String TOKEN_DEVICE_ID = "deviceId";

    public static final String TOKEN_EGM_ID = "egmID";

    // ------------------------------------------------------------------------
    // Constructor(s)
    // ------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param tcd the test case definition.
     */
    @ClassUtil.NewInstanceConstructor
    public CM_COR_00003(final TestCaseDefinition tcd) {
        super(tcd);
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    /**
     * Determine if a command should be ignored.
     *
     * @param request the request.
     * @return true if the command should be ignored.
     */
    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
        // Unlike CM_COR_00002, this override never consults the base ignoreCommand. Markers and
        // save-me acknowledgements are ignored, and everything else is kept.
        if (request.isTranscriptMarker()) {
            return true;
        }
        if (request.isCommand(G2SACKSaveMe.class)) {
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------------
    // Inner classes
    // ------------------------------------------------------------------------

    public static class Step01 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep {
        /**
         * Every descriptor list received from the EGM, in order of arrival.
         */
        private final List<CommunicationsDescriptorList> descriptorLists = new ArrayList<>();

        @ClassUtil.NewInstanceConstructor
        public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_01, tcd);
        }

        /**
         * Process message.
         */
        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            // Host messages, intentional errors and CommunicationsGetTransportOptions commands are
            // skipped before any check, so none of them can add a list or fail.
            if (request.isFromHost())
                return;
            if (request.isErrorIntentional())
                return;
            if (request.isCommand(CommunicationsGetTransportOptions.class))
                return;

            // Messages using the CVT testing egmID or device class are ignored
            if (request.getEgmId().equals(CM_COR_00017.EGM_ID_CVT_TESTING))
                return;
            if (request.getDevice().getDeviceClass().getFacet().equals("G2S_cvtTesting"))
                return;

            // Verify the egmID
            if (!request.getEgmId().equals(getEgmId()))
                addFailure("E-CM-00006", request, TOKEN_EGM_ID, request.getEgmId());

            // Learn about the list of possible deviceClasses/deviceIds
            if (request.isCommand(CommunicationsDescriptorList.class)) {
                // Every list is kept; lists after the first are also verified like any other message. The
                // egmID check above runs even before the list is known.
                this.descriptorLists.add((CommunicationsDescriptorList) request.getCommandGeneric());
                // The first list returns here, so it is not itself checked against any list. The
                // second and later lists fall through and have their own device looked up in all
                // stored lists, including themselves.
                if (this.descriptorLists.size() == 1) {
                    return;
                }
            }

            // Until a list has arrived, device checks are skipped, so early messages can only fail
            // the egmID check.
            if (this.descriptorLists.isEmpty())
                return; // We can't do anything meaningful until we know the descriptor list

            // This compares the device class object with the G2S_cvtTesting instance, alongside
            // the facet string comparison made earlier.
            if (request.getDevice().getDeviceClass().equals(DeviceClass.getInstance("G2S_cvtTesting")))
                return;

            // Verify the deviceClass/deviceId
            G2sDeviceDescriptor desc = null;
            // The loop keeps the first non-null descriptor in arrival order and stops calling
            // getDescriptor once one is found. For example, a device missing from the first list
            // but present in the second still gets a descriptor and passes.
            for (CommunicationsDescriptorList list : this.descriptorLists) {
                if (desc == null)
                    desc = list.getDescriptor(request.getDevice());
            }
            // A device found in no list records E-CM-00012, with both its class and its id as
            // tokens.
            if (desc == null)
                addFailure("E-CM-00012", request, TOKEN_DEVICE_CLASS, request.getDevice().getDeviceClass(),
                        TOKEN_DEVICE_ID, request.getDevice().getDeviceId());
        }
    }

    public static class Step02 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep {
        @ClassUtil.NewInstanceConstructor
        public Step02(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_02, tcd);
        }

        /**
         * Process message.
         */
        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            // Unlike Step01, there is no host filter or descriptor filter, so messages from either
            // end are checked once intentional errors are set aside.
            if (request.isErrorIntentional())
                return;

            // Verify the deviceID
            if (request.getDevice().getDeviceId().getValue() < 1) {
                // For example, device id 0 fails here and id 1 passes. The failure reuses Step01's
                // code E-CM-00012 and its tokens.
                addFailure("E-CM-00012", request, TOKEN_DEVICE_CLASS, request.getDevice().getDeviceClass(),
                        TOKEN_DEVICE_ID, request.getDevice().getDeviceId());
                return;
            }
        }
    }
}
