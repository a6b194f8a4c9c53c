package com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.hostfinder.HostFinder;
import com.caldanix.cvt.engine.types.CommConfigTemplate;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommHostList;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigGetCommHostList;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigSetCommChange;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetDescriptor;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.core.types.mocks.MockG2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;
import com.caldanix.gsa.g2s.datamodel.bindings.GetDescriptorFilter;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigDeviceCommConfigHost;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigDeviceCommConfigHostConfigurable;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageInbound;

import uber.prime.logger.LoggerProvider;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;

/**
 * The traveling compiler.  Given (a) list of commHosts, (b) a set of descriptors and (c) a memento from another EGM,
 * execute the comm config changer magic to get a setCommChange that will restore the ownership of devices, registration
 * and removal of not-yet-configured guest devices, introduction of bridge devices, etc.  The comm host list and list of
 * descriptors are either given to this compiler or fetched from the EGM instance.
 * <p>
 * Most of the heavy lifting of this class is done by the {@link CommConfigChanger} class.
 * <p>
 * There are two constructors.  One takes an egm and the actual template (the memento from condition). This
 * constructor MUST contain a non-null CvtEgm.  This will be used to get the descriptor list from the EGM.  The second
 * constructor takes a comm host list and a descriptor list and you are expected to pull the memento from a template.
 */
public class CommConfigTemplateCompiler extends LoggerProvider {
  /**
   * Set by setError and cleared at the start of each execute run, so it reports only the latest
   * run.
   */
  private final CommConfigTemplate commConfigTemplate;
  private CommConfigCommHostList commHostList;
  private CommunicationsDescriptorList descriptorList;
  private final CvtEgm egm;
  private boolean error;
  private String errorMessage;
  private final CvtHostMap hostMap;
  private CommConfigSetCommChange setCommChange;
  private final HostFinder.Strategy strategy;

  /**
   * Constructor for when you already have the comm host list and descriptor list.  This is the form that is used if you
   * are using templates.
   *
   * @param commConfigTemplate the memento that we want to apply to one or more egms.
   * @param descriptorList     the descriptor list
   * @param commHostList       the devices for which the setCommChange should be constructed.
   * @param hostMap            the hostMap
   * @param strategy           the strategy we use to find hosts
   */
  public CommConfigTemplateCompiler(final CommConfigTemplate commConfigTemplate, final CommunicationsDescriptorList descriptorList, final CommConfigCommHostList commHostList, final CvtHostMap hostMap, final HostFinder.Strategy strategy) {
    // Template form. Only the strategy is checked for null; the other arguments are stored as
    // given.
    super(CommConfigTemplateCompiler.class, "comm-config-template-compiler");

    this.commConfigTemplate = commConfigTemplate;
    this.descriptorList = descriptorList;
    this.commHostList = commHostList;
    this.hostMap = hostMap;
    this.strategy = ValidateUtils.notNull(strategy);
    // Without an EGM, execute can only run when a descriptor list was supplied. Otherwise it stops
    // with "There is no EGM."
    egm = null;
    error = false;
    errorMessage = "";
  }

  /**
   * The Constructor.  This is the one that will go out and ask the EGM for the current descriptor list and the
   * current comm host list.  Because the descriptor list and the comm host list have to be pulled from scratch, the
   * first run of the pulling a setCommChange, it may not be ideal (it could fail because stuff isn't knocked down).  To
   * get around this, it will be necessary to re-run the compiler if you know that you have cleared configuration out of
   * the egm.
   *
   * @param commConfigTemplate the memento that we want to clone
   * @param egm                the egm that we want to issue our setCommChange to
   * @param hostMap            the hostMap that we are going to use to figure out which host is which.
   * @param strategy           the strategy we use to find hosts
   */
  public CommConfigTemplateCompiler(final CommConfigTemplate commConfigTemplate, final CvtEgm egm, final CvtHostMap hostMap, final HostFinder.Strategy strategy) {
    super(CommConfigTemplateCompiler.class, "comm-config-template-compiler");

    this.commConfigTemplate = ValidateUtils.notNull(commConfigTemplate);
    this.egm = ValidateUtils.notNull(egm);
    this.hostMap = ValidateUtils.notNull(hostMap);
    this.strategy = ValidateUtils.notNull(strategy);
    error = false;
    errorMessage = "";
  }

  /**
   * Compile the setCommChange.  See {@link #isError()} and {@link #getSetCommChange()} for the outcome.
   */
  public void execute() {
    // Failures are recorded rather than thrown, so callers must check isError before using
    // getSetCommChange.
    error = false;
    errorMessage = "";
    doExecute();
    if (error) {
      errorf("The Comm Config Compiler failed.  Sometimes this happens for valid reasons, sometimes this is a programming error.");
    }
  }

  /**
   * Find a device descriptor by device class and owner.
   *
   * @param deviceClass the device class
   * @param ownerHostId the owner host ID
   * @return the device or null
   */
  public G2sDeviceDescriptor getDevice(final DeviceClass deviceClass, final HostId ownerHostId) {
    // In the EGM form, descriptorList stays null until execute has fetched it, so calling this
    // earlier fails.
    return descriptorList.getDescriptor(deviceClass, ownerHostId);
  }

  /**
   * The error message.
   *
   * @return the error message
   */
  public String getErrorMessage() {
    return errorMessage;
  }

  /**
   * The set comm change command.
   *
   * @return ibid
   */
  public CommConfigSetCommChange getSetCommChange() {
    // Null until an execute run reaches the end of the changer step without an error.
    return setCommChange;
  }

  /**
   * Were there any errors?
   *
   * @return true if there was an error
   */
  public boolean isError() {
    return error;
  }

  protected CommunicationsDescriptorList getDescriptorList() {
    return descriptorList;
  }

  private void doExecute() {
    infof("CommConfigTemplateCompiler#execute");

    //  The list of descriptors either came with the constructor or we have to get them ourselves.
    if (egm != null) {
      // The EGM form fetches fresh lists on every run.
      descriptorList = null;
      commHostList = null;
    }
    if (descriptorList == null) {
      if (egm == null) {
        setError("There is no EGM.");
        return;
      }

      descriptorList = fetchDescriptorList();
      // fetchDescriptorList has already recorded the reason.
      if (descriptorList == null) return;
    }
    dumpCvtHostMap();
    dumpDescriptorList();

    //  The list of comm hosts either came with the constructor or we have to get it ourselves.
    if (commHostList == null) {
      commHostList = getCommHostList();
      // getCommHostList has already recorded the reason.
      if (commHostList == null) return;
    }
    dumpCommHostList();

    //  Automagically calculate how to get the egm from its current configuration to the target configuration represented
    //  by the memento.
    final CommConfigChanger changer = new CommConfigChanger(strategy, descriptorList, hostMap);
    final CommConfigChangerResult result = changer.calcCommChange(commHostList, commConfigTemplate);
    infof("        Result: %s", result);
    // On error, setCommChange is left as it was, and dumpSetCommChange is skipped because it would
    // dereference it.
    if (result.isError()) {
      setError(result.getErrorMessage());
      return;
    }

    setCommChange = result.getSetCommChange();
    dumpSetCommChange();
  }

  private void dumpCommHostList() {
    infof("    The Comm Hosts List");
    for (final CommConfigDeviceCommConfigHostConfigurable host : commHostList.getHosts()) {
      infof("        Host #%d, HostID: %s, Location: %s, Registered: %s", host.getHostIndex(), host.getHostId(), host.getHostLocation(), host.isHostRegistered());

      infof("            Owned Devices");
      if (host.getOwnedDevices()
          .isEmpty()) infof("                None.");
      for (final CommConfigDeviceCommConfigHost.OwnedDevice dev : host.getOwnedDevices()) infof("                %s", dev.getDevice());

      infof("            Config Devices");
      if (host.getConfigDevices()
          .isEmpty()) infof("                None.");
      for (final CommConfigDeviceCommConfigHost.ConfigDevice dev : host.getConfigDevices()) infof("                %s", dev.getDevice());

      infof("            Guest Devices");
      if (host.getGuestDevices()
          .isEmpty()) infof("                None.");
      for (final CommConfigDeviceCommConfigHost.GuestDevice dev : host.getGuestDevices()) infof("                %s", dev.getDevice());
    }
  }

  private void dumpCvtHostMap() {
    infof("    The CVT Host Map");
    for (final CvtHostMap.HostMapEntry entry : hostMap.getEntries()) {
      // Each format width both pads and truncates. A host ID gets exactly 2 characters and a host
      // type exactly 6, so "OWNER" prints as "OWNER " and a 7-letter type loses its last letter.
      infof("        %-2.2s %-6.6s %s://%s:%d/%s", entry.getHostId(), entry.getHostType(), entry.getProtocol(), entry.getBindAddress(), entry.getPort(), entry.getPath());
    }
  }

  private void dumpDescriptorList() {
    infof("    The Descriptors");
    for (final G2sDeviceDescriptor descriptor : descriptorList.getDescriptors()) infof("        %s", descriptor);
  }

  private void dumpSetCommChange() {
    infof("        Summary of Set Comm Change Command");
    for (final CommConfigDeviceCommConfigHost host : setCommChange.getSetCommChange()
        .getHosts()) {
      infof("            Host: %s", host);

      infof("                Owned Devices");
      if (host.getOwnedDevices()
          .isEmpty()) infof("                    None");
      for (final CommConfigDeviceCommConfigHost.OwnedDevice device : host.getOwnedDevices()) infof("                    %s", device);

      infof("                Comm Config Devices");
      if (host.getConfigDevices()
          .isEmpty()) infof("                    None");
      for (final CommConfigDeviceCommConfigHost.ConfigDevice device : host.getConfigDevices()) infof("                    %s", device);

      infof("                Guest Devices");
      if (host.getGuestDevices()
          .isEmpty()) infof("                    None");
      for (final CommConfigDeviceCommConfigHost.GuestDevice device : host.getGuestDevices()) infof("                    %s", device);
    }
  }

  /**
   * Fetch the descriptorList
   *
   * @return the descriptorList or null on failure.  See {@link #isError()} and {@link #getErrorMessage()} for more details.
   */
  private CommunicationsDescriptorList fetchDescriptorList() {

    // The request has to go through the communications device owned by the host mapped as OWNER.
    // If the EGM has no such device, nothing is sent.
    final CommunicationsDevice commsDevice = egm.getDevice(CommunicationsDevice.class, hostMap.getHostId(HostType.OWNER));
    if (commsDevice == null) {
      errorf("Failed to find a communications device owned by the CVT.");
      setError("Failed to find a communications device owned by the CVT.");
      return null;
    }

    try {
      infof("    1.  Get the descriptorList");
      // Asks for every device class and every device, so the changer sees the whole EGM.
      final GetDescriptorFilter filter = new GetDescriptorFilter(DeviceClass.ALL, DeviceId.ALL_DEVICES, true, true, true, true, true, true);
      final CommunicationsGetDescriptor request = new CommunicationsGetDescriptor(commsDevice, filter);

      final TransportAPICallResult r = egm.sendRequest(30000L, 30000L, request);
      infof("        Result: %s [%s]", r, r.getClass()
          .getSimpleName());
      // An error result is rejected before the cast below. Any non-error result is assumed to be a
      // ResponseAPICallResult, and a mismatch would end up in the catch block.
      if (r.isError()) {
        errorf("        %s didn't work: %s", request.getQualifiedCommandName(), r);
        setError("Failed to send the %s command.", request.getQualifiedCommandName());
        return null;
      }

      final ResponseAPICallResult result = (ResponseAPICallResult) r;
      final TransportMessageInbound inboundMessage = result.getResponse();
      // The response is parsed against the EGM's own schema version.
      final G2sMessage message = G2SMessageFactory.getInstance(inboundMessage.getDOM(), egm.getSchemaVersion(), true);

      final CommunicationsDescriptorList response = new CommunicationsDescriptorList(message);
      for (final G2sDeviceDescriptor descriptor : response.getDescriptors()) {
        infof("        %-25.25s  %-4.4s  %-4.4s", descriptor.getDeviceIdentifier()
            .toDisplayable(), descriptor.getOwnerId(), descriptor.getConfigHost());
      }

      return response;
    } catch (Exception e) {
      errorf(e, "Failed to parse the %s", "communications.descriptorList");
      setError("Failed to send the %s command.", "communications.descriptorList");
      return null;
    }
  }

  /**
   * Fetch the commHostList
   *
   * @return the comm host list or null on failure.  See {@link #isError()} and {@link #getErrorMessage()} for more details.
   */
  private CommConfigCommHostList getCommHostList() {
    try {
      infof("    2.  Get the commHostList");

      // The comm host list comes from the commConfig device owned by the OWNER host, found in the
      // descriptor list fetched above.
      final G2sDeviceDescriptor commConfigDescriptor = descriptorList.getDescriptor(DeviceClass.COMM_CONFIG, hostMap.getHostId(HostType.OWNER));
      if (commConfigDescriptor == null) {
        errorf("        Failed to find a commConfig device owned by the host.");
        setError("Failed to find a commConfig device owned by the host.");
        return null;
      }

      infof("        Comm Config Descriptor: %s", commConfigDescriptor);
      // The command is addressed with a device built from the descriptor's identifier.
      final CommConfigGetCommHostList request = new CommConfigGetCommHostList(new MockG2sCommandDevice(commConfigDescriptor.getDeviceIdentifier()));

      final TransportAPICallResult r = egm.sendRequest(30000L, 30000L, request);
      infof("        Result: %s [%s]", r, r.getClass()
          .getSimpleName());
      if (r.isError()) {
        errorf("        %s didn't work: %s", request.getQualifiedCommandName(), r);
        setError("Failed to send the %s command.", request.getQualifiedCommandName());
        return null;
      }

      final ResponseAPICallResult result = (ResponseAPICallResult) r;
      final TransportMessageInbound inboundMessage = result.getResponse();
      final G2sMessage message = G2SMessageFactory.getInstance(inboundMessage.getDOM(), egm.getSchemaVersion(), true);

      return new CommConfigCommHostList(message);
    } catch (Exception e) {
      errorf(e, "Failed to parse the %s", "commConfig.commHostList");
      setError("Failed to send the %s command.", "commConfig.getCommHostList");
      return null;
    }
  }

  /**
   * Each call overwrites the previous message, so only the last failure is reported. The message
   * is formatted with args in the same way as the log calls.
   */
  private void setError(final String msg, final Object... args) {
    error = true;
    errorMessage = TextUtil.format(msg, args);
  }

}
