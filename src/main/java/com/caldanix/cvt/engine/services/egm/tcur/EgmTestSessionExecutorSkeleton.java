/*
 * Shared base for the executors that run one phase of a test session. execute() is a template
 * method: it resets the result, runs the subclass's doExecute(), turns any throwable into a false
 * result and returns it. The helpers reach the EGM, host map and session id through the parent
 * runner. They also send G2S requests stamped with this executor's label, the session id and its
 * step id. Each instance takes a serial number from a shared counter, which appears in toString().
 */
package com.caldanix.cvt.engine.services.egm.tcur;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerClearEventSub;
import com.caldanix.gsa.g2s.commands.meters.MetersClearMeterSub;
import com.caldanix.gsa.g2s.commands.meters.MetersGetMeterInfo;
import com.caldanix.gsa.g2s.core.enums.MeterSubType;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.EventHandlerDevice;
import com.caldanix.gsa.g2s.devices.MetersDevice;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import uber.prime.logger.LoggerProvider;
import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.TextUtil;

public abstract class EgmTestSessionExecutorSkeleton extends LoggerProvider {
    /**
     * Shared by every subclass. It starts at 1 and getAndIncrement hands out distinct numbers even
     * when executors are built on different threads.
     */
    private static final AtomicInteger NEXT_SERIAL_NUMBER = new AtomicInteger(1);

    /**
     * Package-visible runner that supplies the EGM, session id, binding, host map and step
     * reporting to every helper.
     */
    final EgmTestCaseUniverseRunner parent;
    private boolean finalResult;
    private final String label;
    private final int serialNumber;
    private final GUID stepId;

    protected EgmTestSessionExecutorSkeleton(final Class<?> clazz, final String title, final String label, final EgmTestCaseUniverseRunner parent, final GUID stepId) {
        super(clazz, title);

        this.label = label;
        this.parent = parent;
        this.stepId = stepId;
        serialNumber = NEXT_SERIAL_NUMBER.getAndIncrement();
    }

    /**
     * Final, so every phase gets the same reset, logging and error handling, and subclasses only
     * supply doExecute().
     */
    public final boolean execute() {
        // Reset at the start of each run so a false from an earlier run does not carry over. Only
        // setFinalResult or a throw from doExecute can make it false.
        finalResult = true;

        infof("    %s#execute", getClass().getSimpleName());

        // With label "Epilog" this reports "Run Test Session Epilog".
        stepUpdate("Run Test Session %s", label);

        // Catches Throwable, Errors included, so a failing phase returns false instead of
        // propagating to the runner. The empty step update after it runs on both paths.
        try {
            doExecute();
        }
        catch (final Throwable t) {
            errorf(t, "We got a failure in %s.  The %s did not complete.", getClass().getSimpleName(), label);
            finalResult = false;
        }

        stepUpdate("");

        return finalResult;
    }

    public <T extends AbstractDevice> T getDevice(final Class<T> clazz, final HostId hostId) {
        return parent.getEgm().getDevice(clazz, hostId);
    }

    public AbstractDevice getDevice(final G2sDeviceIdentifier targetDevice) {
        return parent.getEgm().getDevice(targetDevice);
    }

    public CvtEgm getEgm() {
        return parent.getEgm();
    }

    /**
     * Looks up the OWNER entry in the host map on every call. The device loops below call it once
     * per device.
     */
    public HostId getOwnerHostId() {
        return getHostMap().getEntry(HostType.OWNER).getHostId();
    }

    /**
     * Stamps the passed request in place before sending it. The comment becomes "Test Session
     * Epilog" for label "Epilog", and the request also gets the current session id and this
     * executor's step id.
     */
    public TransportAPICallResult sendRequest(final HostId targetHostId, final AbstractG2SCommand request) {
        request.setComment(TextUtil.format("Test Session %s", label));
        request.setTestSessionId2(parent.getTestSessionId().toNaturalString());
        request.setStepId2(stepId.getGuid());

        return parent.getEgm().sendRequest(targetHostId, UberDuration.C_30_SECONDS.asMilliseconds(), UberDuration.C_30_SECONDS.asMilliseconds(), 1, request);
    }

    public void stepUpdate(final String msg, final Object... args) {
        parent.stepUpdate(msg, args);
    }

    @Override
    public String toString() {
        // The first executor created in the JVM shows as "EgmTestSessionEpilogExecutor( #1 )" if
        // it is an epilog executor; the number does not depend on the subclass.
        return this.getClass().getSimpleName() + "( #" + serialNumber + " )";
    }

    protected final void clearEventSub() {
        infof("    Clear Event Sub");

        stepUpdate("Test Session %s: Clear Event Sub", label);

        // Only the owner host's event handler device is targeted. If there is none, the method
        // returns without sending anything.
        final EventHandlerDevice eventHandlerDevice = getDevice(EventHandlerDevice.class, getOwnerHostId());
        if (eventHandlerDevice == null) {
            return;
        }
        infof("        Event Handler Device: %s", eventHandlerDevice);

        final EventHandlerClearEventSub request = new EventHandlerClearEventSub(eventHandlerDevice);
        infof("        Request             : %s", request.getQualifiedCommandName());

        final TransportAPICallResult result = sendRequest(eventHandlerDevice.getOwnerId(), request);
        infof("        Result              : %s", result);
    }

    protected void clearMeterSub(final MeterSubType meterSubType) {
        infof("    Clear Meter Sub: %s", meterSubType);

        stepUpdate("Test Session %s: Clear Meter Sub", label, meterSubType.getLabel());

        // Only meters devices owned by the owner host get a request. Results are logged, not
        // checked, so a failed clear does not make execute() return false.
        for (final MetersDevice device : getAllDevices(MetersDevice.class)) {
            infof("        Meters Device: %s", device);
            if (!device.isOwner(getOwnerHostId())) {
                continue;
            }

            final MetersClearMeterSub request = new MetersClearMeterSub(device, meterSubType);
            infof("        Request      : %s", request.getQualifiedCommandName());

            final TransportAPICallResult sendResult = sendRequest(device.getOwnerId(), request);
            infof("        Result       : %s", sendResult);
        }
    }

    /**
     * If the EGM has no comms manager, only the step update happens.
     */
    protected void disableEgmShutdown() {
        stepUpdate("Test Session %s: Disable EGM Shutdown", label);

        if (parent.getEgm().getCommsManager() != null) {
            parent.getEgm().getCommsManager().setShutdownDisabled(true);
        }
    }

    protected abstract void doExecute();

    /**
     * Counterpart of disableEgmShutdown; if there is no comms manager, nothing changes beyond the
     * step update.
     */
    protected void enableEgmShutdown() {
        stepUpdate("Test Session %s: Enable EGM Shutdown", label);

        if (parent.getEgm().getCommsManager() != null) {
            parent.getEgm().getCommsManager().setShutdownDisabled(false);
        }
    }

    /**
     * The step text says "Enter" when enable is true and "Exit" otherwise. The parent performs the
     * actual mode change.
     */
    protected CvtEgm.EnterOptionConfigModeResult enterOptionConfigMode(final OptionConfigDevice optionConfigDevice, final boolean enable, final String disableText) {
        stepUpdate("Test Session %s: %s Option Config Mode", label, enable ? "Enter" : "Exit");

        return parent.enterOptionConfigModeMode(optionConfigDevice, enable, disableText, disableText);
    }

    protected <T extends AbstractDevice> Collection<T> getAllDevices(final Class<T> clazz) {
        return parent.getEgm().getAllDevices(clazz);
    }

    protected CaldaNixBinding getBinding() {
        return parent.getBinding();
    }

    protected CvtHostMap getHostMap() {
        return parent.getHostMap();
    }

    protected void getMeterInfo() {
        infof("    Get Meter Info");

        stepUpdate("Test Session %s: Get Meter Info", label);

        // Same ownership filter as clearMeterSub. Each owned meters device gets one get-meter-info
        // request, and the result is only logged.
        for (final MetersDevice device : getAllDevices(MetersDevice.class)) {
            infof("        Meters Device: %s", device);
            if (!device.isOwner(getOwnerHostId())) {
                continue;
            }

            final MetersGetMeterInfo request = new MetersGetMeterInfo(device);
            infof("        Request      : %s", request.getQualifiedCommandName());

            final TransportAPICallResult sendResult = sendRequest(device.getOwnerId(), request);
            infof("        Result       : %s", sendResult);
        }
    }

    protected G2SSchemaVersion getSchemaVersion() {
        return parent.getCurrentSchemaVersion();
    }

    protected boolean isFinalResult() {
        return finalResult;
    }

    protected void setEgmToIdleState() {
        parent.setEgmToIdleState();
    }

    /**
     * The only way, besides a throwable from doExecute, for a subclass to make execute() return
     * false. execute() resets the value to true at the start of each run.
     */
    protected void setFinalResult(final boolean finalResult) {
        this.finalResult = finalResult;
    }

    /**
     * Writes the session id and this executor's step id onto the caller's params object before the
     * EGM uses it, overwriting any values already set there.
     */
    protected CvtEgm.SetOptionChangeResult setOptionChange(final OptionConfigDevice optionConfigDevice, final CvtEgm.SetOptionChangeParams params) {
        params.testSessionId(parent.getTestSessionId());
        params.stepId(stepId);
        return parent.getEgm().setOptionChange(optionConfigDevice, params);
    }
}
