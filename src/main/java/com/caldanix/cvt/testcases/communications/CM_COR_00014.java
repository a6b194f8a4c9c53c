package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommHostList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsTransportOptions;
import com.caldanix.gsa.g2s.core.messages.G2SACKSaveMe;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigDeviceCommConfigHost;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigDeviceCommConfigHostConfigurable;

import java.util.Map;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;

/**
 * Title: cvtJ Testcases - CM-COR-00014<br>
 * Description: Verifies that EGM initiated commands are sent to the device's owner host.<br>
 */
public class CM_COR_00014 extends CommunicationsContinuousTestCaseSkeleton
{
  public static final GUID STEP_01 = new GUID("{01c1a583-9aa6-421f-80e5-691b475358f7}");

  public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00014");

  @ClassUtil.NewInstanceConstructor
  public CM_COR_00014(final TestCaseDefinition tcd)
  {
    super(tcd);
  }

  @Override
  public boolean ignoreCommand(final ContinuousTestEngineRequest request)
  {
    // Ignore anything from the host, acks, transcript markers and transport options...

    if (request.isFromHost())
    {
      return true;
    }

    if (request.isCommand(G2SACKSaveMe.class))
    {
      return true;
    }

    if (request.isTranscriptMarker())
    {
      return true;
    }

    if (request.isCommand(CommunicationsTransportOptions.class))
    {
      return true;
    }

    return super.ignoreCommand(request);
  }

  public static class Step01 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep
  {
    /**
     * Maps each device to its owner host as last reported; a later list replaces an earlier owner
     * for the same device.
     */
    private final Map<DeviceIdentifierImpl, HostId> cache = CollectionUtil.newMap("cache", DeviceIdentifierImpl.class);

    @ClassUtil.NewInstanceConstructor
    public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
    {
      super(parent, STEP_01, tcd);
    }

    @Override
    protected void processMessage(final ContinuousTestEngineRequest request)
    {
      // If this message is a descriptor list then cache the owning host for this device.

      if (request.isCommand(CommunicationsDescriptorList.class))
      {
        CommunicationsDescriptorList descriptorList = request.getCommandGeneric();

        for (G2sDeviceDescriptor descriptor : descriptorList.getDescriptors())
        {
          // Both list types key the cache through DeviceIdentifierImpl, so an entry from either
          // list is found for the same device.
          DeviceIdentifierImpl key = new DeviceIdentifierImpl(descriptor.getDeviceIdentifier());

          cache.put(key, descriptor.getOwnerId());
        }
      }

      // If this message is a full comm host list then cache the owning host of the device from the commHost.

      if (request.isCommand(CommConfigCommHostList.class))
      {
        CommConfigCommHostList commHostList = request.getCommandGeneric();

        for (CommConfigDeviceCommConfigHostConfigurable host : commHostList.getHosts())
        {
          for (CommConfigDeviceCommConfigHost.CommConfigProfileDevice device : host.getOwnedDevices())
          {
            // Inactive devices are not cached, so an inactive device keeps the owner from an
            // earlier list or stays unchecked.
            if (device.isDeviceActive())
            {
              DeviceIdentifierImpl key = new DeviceIdentifierImpl(device.getDevice());

              cache.put(key, host.getHostId());
            }
          }
        }
      }

      // At this point the current request will either be a request from the EGM, a request from the host or some extraneous
      // communications traffic that we can filter out.

      if (request.isRequest())
      {
        DeviceIdentifierImpl key = new DeviceIdentifierImpl(request.getDevice());

        // If the device is not in the cache then just ignore.

        if (cache.containsKey(key))
        {
          // Get the cached owner of the device.

          HostId hostId = cache.get(key);

          // Make sure the sender and the owner host matches

          if (!request.getHostId().equals(hostId))
          {
            addFailure("E-CM-00045", request);
            setComment(request.getMessageId(), "EGM initiated commands MUST always be sent to the device's owner host.");
          }
        }
      }
    }
  }
}
