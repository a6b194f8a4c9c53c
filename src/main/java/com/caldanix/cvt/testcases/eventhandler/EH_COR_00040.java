/*
 * Checks, as messages arrive, that each event handler event report names only devices the owner
 * host owns or is a guest of. Step01 saves every descriptor from a communications descriptor list
 * into the static devices map, keyed by device identifier. Step01 then checks each report's own
 * device, Step02 checks each status-info device and Step03 checks each transaction-log device
 * against that map. Any device that is neither owned nor guested by the owner host adds failure
 * E-EH-00061. A device is judged only after a descriptor list that names it has been seen.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;

import java.util.Map;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;

public class EH_COR_00040 extends EventHandlerContinuousTestCaseSkeleton {

    public static final GUID STEP_01 = new GUID("{01abf29a-5151-4a70-b4aa-bdba76f876e9}");
    public static final GUID STEP_02 = new GUID("{025014bd-a8bd-499d-964f-07648009fa3c}");
    public static final GUID STEP_03 = new GUID("{0351a9af-a129-481f-96ad-f5aef6d3f1ba}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("EH-COR-00040");

    /**
     * Static, so one map is shared by all three steps and by every instance of this test case. In
     * this class, entries are only added or replaced by device identifier and never removed.
     */
    static Map<G2sDeviceIdentifier, G2sDeviceDescriptor> devices = CollectionUtil.newMap("devices", G2sDeviceIdentifier.class);
    static Object PRESENT = new Object();

    @ClassUtil.NewInstanceConstructor
    public EH_COR_00040(final TestCaseDefinition tcd) {
        super(tcd);
    }

    /**
     * Gives false only for communications descriptor lists and event handler event reports, the
     * only two commands the steps below act on; every other command gives true.
     */
    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
        if (request.isCommand(CommunicationsDescriptorList.class)) {
            return false;
        } else if (request.isCommand(EventHandlerEventReport.class)) {
            return false;
        }
        return true;
    }

    // 1.Ensure event reports are only sent for devices owned or guested by the host
    public static class Step01 extends ContinuousTestCaseStep {

        @ClassUtil.NewInstanceConstructor
        public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_01, tcd);
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            if (request.isCommand(CommunicationsDescriptorList.class)) {
                warnf("Descriptor List: %s", request.getMessageId());
                final CommunicationsDescriptorList descriptorList =
                    (CommunicationsDescriptorList) request
                    .getCommandGeneric();
                // A later descriptor for the same device identifier replaces the earlier one, so
                // the map holds the most recent descriptor seen for each device.
                descriptorList.getDescriptors().forEach(descriptor -> {
                    devices.put(descriptor.getDeviceIdentifier(), descriptor);
                });

            }
            if (request.isCommand(EventHandlerEventReport.class)) {
                final EventHandlerEventReport eventReport =
                    (EventHandlerEventReport) request
                    .getCommandGeneric();
                G2sDeviceIdentifier eventDevice =
                    eventReport.getEventReport().getDevice();
                warnf("Event Code: %s (%s)", eventReport.getEventCode(), request.getMessageId());

                // The owner host id is looked up again for each report and compared with the
                // descriptor's owner and guest data.
                HostId owner = getParent().getHostId(HostType.OWNER);
                G2sDeviceDescriptor descriptor = devices.get(eventDevice);
                // No descriptor means no check. For example, a report that comes before any
                // descriptor list has reached Step01 adds no failure.
                if (descriptor != null) {
                    // Example: with owner host 1, a descriptor whose owner is 1 passes here. A
                    // descriptor whose owner is 5 goes on to the guest test and fails only if host
                    // 1 is not a guest of that device.
                    if (!descriptor.getOwnerId().equals(owner)) {
                        if (!descriptor.isDeviceGuest(owner)) {
                            // The failure records the event code and the displayable form of the
                            // reporting device as named values.
                            addFailure("E-EH-00061", request,
                                "eventCode", eventReport.getEventCode(),
                                "device", eventDevice.toDisplayable());
                        }
                    }
                }
            }
        }
    }

    // 2.Ensure devices in the event status info are owned or guested by the host
    public static class Step02 extends ContinuousTestCaseStep {

        @ClassUtil.NewInstanceConstructor
        public Step02(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_02, tcd);
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            // Only event reports are handled here; the map it reads is filled by Step01's handling
            // of descriptor lists.
            if (request.isCommand(EventHandlerEventReport.class)) {
                final EventHandlerEventReport eventReport =
                    (EventHandlerEventReport) request
                    .getCommandGeneric();
                final G2sDeviceIdentifier eventDevice =
                    eventReport.getEventReport().getDevice();
                // Read once per report, before the loop, so the lambda captures a single owner
                // value for every status-info entry.
                final HostId owner = getParent().getHostId(HostType.OWNER);
                try {
                    eventReport.getEventReport().getStatusInfo().forEach(info -> {
                        // A status-info device without a descriptor gives null here and passes
                        // unchecked, as in Step01, so the remaining entries are still checked.
                        G2sDeviceDescriptor descriptor = devices.get(info.getDevice());
                        // Same test as Step01's nested checks, joined with && so a null descriptor
                        // stops before getOwnerId is called.
                        if (descriptor != null && !descriptor.getOwnerId().equals(owner)) {
                            if (!descriptor.isDeviceGuest(owner)) {
                                // The failure names the report's own device, eventDevice, rather
                                // than the device of the status-info entry being checked.
                                addFailure("E-EH-00061", request,
                                    "eventCode", eventReport.getEventCode(),
                                    "device", eventDevice.toDisplayable());
                                // Leaves only this lambda call, so one report can add one failure
                                // for each failing entry.
                                return;
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception is reported only as a warning, never as a failure.
                    warnf("Error processing event status %s", eventReport.getEventCode());
                }

            }
        }
    }

    // 3.Ensure devices in the event transaction log info are owned or guested by the host
    public static class Step03 extends ContinuousTestCaseStep {

        @ClassUtil.NewInstanceConstructor
        public Step03(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super(parent, STEP_03, tcd);
        }

        @Override
        protected void processMessage(final ContinuousTestEngineRequest request) {
            // Like Step02, this step handles only event reports and depends on Step01 having
            // stored the descriptors.
            if (request.isCommand(EventHandlerEventReport.class)) {
                final EventHandlerEventReport eventReport =
                    (EventHandlerEventReport) request
                    .getCommandGeneric();
                final G2sDeviceIdentifier eventDevice =
                    eventReport.getEventReport().getDevice();
                final HostId owner = getParent().getHostId(HostType.OWNER);
                try {
                    // Each transaction-log entry is looked up by its own device. A report with
                    // several foreign entries gives one failure per entry.
                    eventReport.getEventReport().getTransactionLogInfo().forEach(info -> {
                        // Same rules as Step02, applied to transaction log entries: a missing
                        // descriptor passes unchecked and the remaining entries are still checked.
                        G2sDeviceDescriptor descriptor = devices.get(info.getDevice());
                        if (descriptor != null && !descriptor.getOwnerId().equals(owner)) {
                            if (!descriptor.isDeviceGuest(owner)) {
                                addFailure("E-EH-00061", request,
                                    "eventCode", eventReport.getEventCode(),
                                    "device", eventDevice.toDisplayable());
                                return;
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception from the transaction-log walk, including one thrown inside the
                    // lambda, ends the walk for this report and becomes this warning only.
                    warnf("Error processing event status %s", eventReport.getEventCode());
                }
            }
        }
    }
}
