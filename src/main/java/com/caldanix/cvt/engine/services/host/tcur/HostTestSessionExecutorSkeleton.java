package com.caldanix.cvt.engine.services.host.tcur;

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

import uber.prime.logger.LoggerProvider;
import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.TextUtil;

/**
 * Base for one step of a host test session. Subclasses put their work in doExecute(). execute()
 * wraps it with logging, step text and a boolean result, and the helpers here send G2S commands
 * through the parent runner's EGM.
 */
public abstract class HostTestSessionExecutorSkeleton extends LoggerProvider {

  // ===============================================================================================
  // Data Members  =================================================================================
  // ===============================================================================================

  /**
   * A reference to the parent (parent) HostTestCaseUniverseRunner. This provides access to key
   * services used to implement a test session.
   */
  private final HostTestCaseUniverseRunner parent;

  private final String label;

  private boolean finalResult;

  private final GUID stepId;

  // ===============================================================================================
  // Constructors ==================================================================================
  // ===============================================================================================

  /**
   * This constructor is available only to derived classes
   *
   * @param clazz the class associated with the logger that is used by the derived instance
   * @param loggerName the name of the logger that is used by the derived instance
   * @param label the label of the test session step, used in log and step messages
   * @param a_Parent the parent (parent) reference
   * @param stepId the Step Id associated with the test session.
   */
  protected HostTestSessionExecutorSkeleton(
      final Class<?> clazz,
      final String loggerName,
      final String label,
      final HostTestCaseUniverseRunner a_Parent,
      final GUID stepId) {

    super(clazz, loggerName);

    //
    // Save parameters.
    //

    this.label = label;
    parent = a_Parent;
    this.stepId = stepId;
  }

  /**
   * Runs this executor. A failure in doExecute() is logged and does not propagate.
   *
   * @return The final result of the execution.
   */
  public final boolean execute() {

    // The result is reset on every run, so a false from an earlier run does not carry over. Only
    // setFinalResult(false) during doExecute(), or a throw from it, makes a run return false.
    finalResult = true;

    infof("    %s#execute", getClass().getSimpleName());

    stepUpdate("Run Test Session %s", label);

    // Any Throwable, Errors included, is caught and logged here. A throw marks the run as failed,
    // so it returns false.
    try {
      doExecute();
    } catch (Throwable t) {
      finalResult = false;
      errorf(t, "We got a failure in %s.  The %s did not complete.",
          getClass().getSimpleName(),
          label);
    }

    // The step text is cleared after a failure as well as after success.
    stepUpdate("");

    return finalResult;
  }

  // ===============================================================================================
  // Getters / Setters =============================================================================
  // ===============================================================================================

  /**
   * Returns the device identified by the hostId of the specified device type.
   *
   * @param deviceClass target device class
   * @param hostId targeted hostId
   * @param <T> ClassType of the device, must extend AbstractDevice
   * @return device with hostId or null
   */
  public <T extends AbstractDevice> T getDevice(
      final Class<T> deviceClass,
      final HostId hostId) {

    // The EGM lookup already returns T, so no cast is needed here. The result may be null.
    final T theDevice = parent.getEgm().getDevice(deviceClass, hostId);

    return theDevice;
  }

  /**
   * Returns the device indicated by targetDevice
   *
   * @param targetDevice the targeted device
   * @return device indicated by the targetDevice
   */
  public AbstractDevice getDevice(final G2sDeviceIdentifier targetDevice) {
    return parent.getEgm().getDevice(targetDevice);
  }

  /**
   * Returns the CvtEgm of the parent runner.
   *
   * @return The CvtEgm.
   */
  public CvtEgm getEgm() {
    return parent.getEgm();
  }

  /**
   * Retrieves the owner's (OWNER) hostId.
   *
   * @return The hostId of the owner (OWNER) of the EGM.
   */
  public HostId getOwnerHostId() {
    // Requires the host map to hold an OWNER entry; the entry is dereferenced directly.
    return getHostMap().getEntry(HostType.OWNER).getHostId();
  }

  /**
   * Wrapper for CvtEgm.sendRequest(...)
   *
   * @param a_HostId - target hostId
   * @param a_Request - target command
   * @return result of request
   */
  public TransportAPICallResult sendRequest(
      final HostId a_HostId,
      final AbstractG2SCommand a_Request) {

    // The caller's command is modified in place. It is stamped with this step's label, the
    // parent's test session id and this executor's step id, so the parent must already have a test
    // session id.
    a_Request.setComment(TextUtil.format("Test Session %s", label));

    a_Request.setTestSessionId2(parent.getTestSessionId().toNaturalString());
    a_Request.setStepId2(stepId.getGuid());

    // Both timeouts are 30 seconds (30 000 ms), passed with a count of 1.
    return parent.getEgm().sendRequest(
        a_HostId,
        UberDuration.C_30_SECONDS.asMilliseconds(),
        UberDuration.C_30_SECONDS.asMilliseconds(),
        1,
        a_Request);
  }

  public void stepUpdate(final String message, final Object... a_Objects) {
    parent.stepUpdate(message, a_Objects);
  }

  /**
   * This method executes the clearEventSub command.<br>
   * ID 31 - EventHandler.clearEventSub<br>
   * Data: ds:deviceList<br>
   * deviceId, hostId (0) (G2S_hdevice)<br>
   * Response: None<br>
   * Notes:
   * <ul>
   * <li>If the deviceId is omitted, the iClass shall:<br>
   * Clear all G2S_eventHandlers objects.<br>
   * Clear all event subscriptions.</li>
   * <li>The iClass shall reset the G2S_eventHandlers object value as follows:<br>
   * eventId: None<br>
   * deviceClass: None<br>
   * deviceId: 00000000-0000-0000-0000-000000000000<br>
   * hostId: 0<br>
   * filter: All False<br>
   * repeatCount: 0<br>
   * repeatsRemaining: 0</li>
   * <li>Clear the event subscriptions for all applicable devices/hosts.</li>
   * </ul>
   */
  protected final void clearEventSub() {

    // Clear all event subscriptions for this host ===============================================

    infof("    Clear Event Sub");

    // Get the Event Handler Device ==============================================================

    EventHandlerDevice eventHandlerDevice;
    // Only the event handler device of the owner host is targeted.
    eventHandlerDevice = getDevice(EventHandlerDevice.class, getOwnerHostId());

    // If the owner host has no event handler device, no command is sent and nothing is logged
    // beyond the first line.
    if (eventHandlerDevice == null) {
      return;
    }

    infof("        Event Handler Device: %s", eventHandlerDevice);

    // Execute the clear event sub command for this device =======================================

    EventHandlerClearEventSub request;

    request = new EventHandlerClearEventSub(eventHandlerDevice);

    infof("        Request             : %s", request.getQualifiedCommandName());

    TransportAPICallResult result;
    // The request goes to the device's own owner id, not the value from getOwnerHostId().
    result = sendRequest(eventHandlerDevice.getOwnerId(), request);

    // Log the result ============================================================================

    infof("        Result              : %s", result);
  }

  /**
   * Executes the clearMeterSub command on all owned Meters Devices. Uses the specified type.<br>
   * Per ID 22 - Meters.clearMeterSub<br>
   * Data: ds:clearMeterSub<br>
   * data: meterSub<br>
   * ds:meterSubList<br>
   * hostId     (0) (G2S_hostId)<br>
   * data: group(GG_MeterSubList)<br>
   * meterSub (0) (G2S_meterSub)<br>
   * Response: None<br>
   * Notes:<br>
   * The host will use the meterSubList parameter to determine the subscribed<br>
   * meter subsets it shall clear.<br>
   * The host will accumulate valid subscribed meter subsets not included in the<br>
   * command dataset then return them in subsequent getMeterInfo commands after<br>
   * the command response.<br>
   * The iClass shall clear all subscribed meter subsets.<br>
   * The host will terminate the current event and start a new G2S_meterEvent in<br>
   * progress.
   *
   * @param meterSubType Type of subscription to clear.
   */
  protected void clearMeterSub(final MeterSubType meterSubType) {

    // Log a message that we're clearing all subscriptions with a specific type to ==============
    //  this host.

    infof("    Clear Meter Sub: %s", meterSubType);

    // Every meters device is checked, but commands go only to those the owner host owns. The owner
    // host id is looked up again for each device.
    for (MetersDevice metersDevice : getAllDevices(MetersDevice.class)) {

      infof("        Meters Device: %s", metersDevice);

      // If this host is not an owner of this meter device, skip it. ===============================

      if (!metersDevice.isOwner(getOwnerHostId())) {
        continue;
      }

      // Issue the command to the current device. ===============================================

      MetersClearMeterSub request;

      request = new MetersClearMeterSub(metersDevice, meterSubType);

      infof("        Request      : %s", request.getQualifiedCommandName());

      TransportAPICallResult apiCallResult;
      apiCallResult = sendRequest(metersDevice.getOwnerId(), request);

      // Log the result =========================================================================

      infof("        Result       : %s", apiCallResult);
    }
  }

  /**
   * Disables shutdown on the comms manager of the owning CvtEgm, if there is one.
   */
  protected void disableEgmShutdown() {

    // With no comms manager this does nothing. The manager is fetched twice, so both calls must
    // return the same object.
    if (parent.getEgm().getCommsManager() != null) {
      parent.getEgm().getCommsManager().setShutdownDisabled(true);
    }
  }

  /**
   * Performs the action specific to the type of test session executor. This is the actual content
   * of the derived test session executor classes.
   */
  protected abstract void doExecute();

  /**
   * Enables shutdown on the comms manager of the owning CvtEgm, if there is one.
   */
  protected void enableEgmShutdown() {

    // Mirror of disableEgmShutdown(), with the same no-op rule when there is no comms manager.
    if (parent.getEgm().getCommsManager() != null) {
      parent.getEgm().getCommsManager().setShutdownDisabled(false);
    }
  }

  protected CvtEgm.EnterOptionConfigModeResult enterOptionConfigMode(
      final OptionConfigDevice optionConfigDevice,
      final boolean enable,
      final String disableText) {
    // The same disable text is passed for both text arguments of the parent call.
    return parent.enterOptionConfigModeMode(optionConfigDevice,
        enable,
        disableText,
        disableText);
  }

  /**
   * This forwards the getAllDevices command to the CvtEgm instance that owns this test session
   * executor instance.
   *
   * @param <T> Template variable (must extend AbstractDevice).
   * @param tDeviceClass Class of the devices of interest.
   * @return a collection with all devices of the specific type
   */
  protected <T extends AbstractDevice> Collection<T> getAllDevices(final Class<T> tDeviceClass) {
    // The collection comes straight from the EGM. Callers here only iterate it.
    return parent.getEgm().getAllDevices(tDeviceClass);
  }

  protected CaldaNixBinding getBinding() {
    return parent.getBinding();
  }

  protected CvtHostMap getHostMap() {
    return parent.getHostMap();
  }

  /**
   * Executes the getMeterInfo command on all Meters Device that are owned by this host.<br>
   * ID 23 - Meters.getMeterInfo<br>
   * Data: ds:getMeterInfo<br>
   * I. meterNames<br>
   * deviceId, context, meterAbbreviation<br>
   * II. group(GG_NoClear)<br>
   * clear flag default false<br>
   * III. group (GG_AllMeters)<br>
   * 1. meterNames/group(GG_AllLifetimeAndResetable) + 2. clear flag true<br>
   * 2. meterNames/group(GG_AllLifetimeAndResetable) + 2. clear flag false<br>
   * 3. meterNames/group(GG_AllResettable) + 2. clear flag true<br>
   * IV. group(GG_AllLifetime)<br>
   * 1. meterNames/group(GG_AllLifetimeAndResetable) + 2. clear flag false
   */
  protected void getMeterInfo() {

    // Log what we're about to do ================================================================

    infof("    Get Meter Info");

    for (MetersDevice metersDevice : getAllDevices(MetersDevice.class)) {

      infof("        Meters Device: %s", metersDevice);

      // If this host is not an owner of this meter device, skip it. ===============================

      if (!metersDevice.isOwner(getOwnerHostId())) {
        continue;
      }

      MetersGetMeterInfo request = new MetersGetMeterInfo(metersDevice);

      infof("        Request      : %s", request.getQualifiedCommandName());

      TransportAPICallResult apiCallResult;
      apiCallResult = sendRequest(metersDevice.getOwnerId(), request);

      // Log the result =========================================================================

      infof("        Result       : %s", apiCallResult);
    }
  }

  /**
   * This is a simple accessor. It provides access to the parent
   * HostTestCaseUniverseRunner that owns this instance.
   *
   * @return The parent HostTestCaseUniverseRunner
   */
  protected HostTestCaseUniverseRunner getParent() {
    return parent;
  }

  protected G2SSchemaVersion getSchemaVersion() {
    return parent.getCurrentSchemaVersion();
  }

  /**
   * Reads the value that execute() will return; this lets doExecute() check earlier sub-steps.
   */
  protected boolean isFinalResult() {
    return finalResult;
  }

  protected void setEgmToIdleState() {
    parent.setEgmToIdleState();
  }

  protected void setFinalResult(final boolean a_FinalResult) {
    finalResult = a_FinalResult;
  }

  protected CvtEgm.SetOptionChangeResult setOptionChange(
      final OptionConfigDevice optionConfigDevice,
      final CvtEgm.SetOptionChangeParams params) {

    // The caller's params are modified before sending, so they always carry the current test
    // session id and this executor's step id, whatever was set on them earlier.
    params.testSessionId(
        parent.getTestSessionId()
    );

    params.stepId(stepId);
    return parent.getEgm().setOptionChange(optionConfigDevice, params);
  }

  protected void showModalDialogBox(final String title, final String message) {
    parent.showModalDialogBox(title, message);
  }

}
