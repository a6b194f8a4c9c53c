/*
 * Watches G2S traffic during continuous testing and checks that each device keeps the same owner,
 * configurator host and guest hosts while the latest commsOnLine says deviceChanged is false.
 * Step01 stores the most recent commsOnLine and ignores everything before the first one. After
 * that, each descriptorList and each commHostList response is turned into CacheEntry records. Each
 * record is compared with the cached record for the same device, and then replaces it. A mismatch
 * becomes failure E-CM-00046 only when deviceChanged is false. The test case itself also drops
 * transcript-marker requests before the superclass rule is applied.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommHostList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLine;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigDeviceCommConfigHost;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigDeviceCommConfigHostConfigurable;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.HashUtil;

/**
 * <h3>CM-COR-00016</h3>
 */
public class CM_COR_00016 extends CommunicationsContinuousTestCaseSkeleton
{
    /**
     * Identifier passed to Step01's constructor for the only step of this test case.
     */
    public static final GUID STEP_01 = new GUID("{019a0c10-8a39-42cb-80ab-b9afea708283}");

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00016");

    @ClassUtil.NewInstanceConstructor
    public CM_COR_00016(final TestCaseDefinition tcd)
    {
        super(tcd);
    }

    /**
     * Transcript markers are reported as ignored without asking the superclass. Every other
     * request is decided by the skeleton's own rule.
     */
    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request)
    {
        if (request.isTranscriptMarker())
        {
            return true;
        }

        return super.ignoreCommand(request);
    }


    /**
     * Step01: checks that device ownership, configuration and guest hosts stay the same while
     * commsOnLine.deviceChanged is false.
     */
    public static class Step01 extends ContinuousTestCaseStep
    {
        /** This cache identifies which devices are owned on which host */
        private final Map<DeviceIdentifierImpl, CacheEntry> deviceCache =
            CollectionUtil.newMap("deviceCache", DeviceIdentifierImpl.class);
        /**
         * Null until the first commsOnLine arrives, which keeps processMessage from comparing
         * anything before then. Its deviceChanged flag decides whether a mismatch counts as a
         * failure.
         */
        private CommunicationsCommsOnLine lastCommsOnLine;

        @ClassUtil.NewInstanceConstructor
        public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
        {
            super(parent, STEP_01, tcd);
        }


        /**
         * Routes each request by command type. commsOnLine updates the stored flag source.
         * descriptorList (any direction) and commHostList responses each yield a list of
         * CacheEntry records plus the hosts whose guest status may be compared. Both lists go to
         * compareCacheEntries, which reads and updates deviceCache, so the order in which messages
         * arrive decides what is compared with what.
         */
        @Override
        protected void processMessage(final ContinuousTestEngineRequest request)
        {
            // keep the last commsOnLine request in a cache:
            if (request.isCommand(CommunicationsCommsOnLine.class))
            {
                // Returning here means a commsOnLine message is never compared itself. isResponse
                // is not checked, so a request or a response replaces the stored one alike.
                this.lastCommsOnLine = (CommunicationsCommsOnLine) request.getCommandGeneric();
                return;
            }

            // Without a commsOnLine there is no deviceChanged flag to judge against, so descriptor
            // and host lists seen before it are neither compared nor cached.
            if (this.lastCommsOnLine == null)
            {
                return; // if there is no comm online yet
            }

            // A descriptorList describes devices as seen by one host, so only that host is passed
            // on for the guest-host comparison.
            if (request.isCommand(CommunicationsDescriptorList.class))
            {
                final CommunicationsDescriptorList descriptorList =
                    (CommunicationsDescriptorList) request.getCommandGeneric();

                final List<CacheEntry> entries = convertToCacheEntryList(descriptorList);

                compareCacheEntries(request,
                                    this.lastCommsOnLine.isDeviceChanged(),
                                    entries,
                                    Collections.singletonList(descriptorList.getHostId()));
            }

            // Only responses are used. The command alone would not carry the host configuration to
            // compare. Every host in the response becomes a candidate for the guest comparison.
            if (request.isCommand(CommConfigCommHostList.class) && request.isResponse())
            {
                // Same cast pattern as the descriptorList branch: request.isCommand has already
                // confirmed the command type, so the cast is guarded.
                final CommConfigCommHostList commHostList = (CommConfigCommHostList) request.getCommandGeneric();
                final List<CacheEntry> entries = convertToCacheEntryList(commHostList);
                final List<HostId> hostsToCheck = convertToHostList(commHostList);

                compareCacheEntries(request, this.lastCommsOnLine.isDeviceChanged(), entries, hostsToCheck);
            }
        }

        /**
         * For each new entry whose device is already cached, compares owner, configurator and
         * guest status for the given hosts, and adds a failure with a matching comment for each
         * difference when deviceChanged is false. Whether or not it matched, the new entry then
         * replaces the cached one. The next comparison is therefore against the latest report,
         * even after a failure or while deviceChanged is true.
         */
        private void compareCacheEntries(final ContinuousTestEngineRequest request,
                                         final boolean deviceChanged,
                                         final List<CacheEntry> entries,
                                         final List<HostId> hostsToCheck)
        {
            // now perhaps compare:
            for (final CacheEntry entry : entries)
            {
                // A device seen for the first time is only stored, because a comparison needs an
                // earlier record.
                if (this.deviceCache.containsKey(entry.getDevice()))
                {
                    // compare owners:
                    final CacheEntry original = this.deviceCache.get(entry.getDevice());

                    // Owners are compared with equals on the cached owner, so the cached record is
                    // expected to carry an owner.
                    if (!original.getOwner().equals(entry.getOwner()))
                    {
                        // if the deviceChanged flag is still false, this is an error.
                        if (!deviceChanged)
                        {
                            addFailure("E-CM-00046",
                                       request,
                                       "deviceClass",
                                       entry.getDevice().getDeviceClass(),
                                       "deviceId",
                                       entry.getDevice().getDeviceId());
                            setComment(request.getMessageId(),
                                       "Owner host is not identical and commsOnLine.deviceChanged is false.");
                        }
                    }

                    // Objects.equals treats two missing configurators as equal. For example, two
                    // commHostList responses in which no host lists the device as a config device
                    // do not fail here.
                    if (!Objects.equals(original.getConfigurator(), entry.getConfigurator()))
                    {
                        // if the deviceChanged flag is still false, this is an error.
                        if (!deviceChanged)
                        {
                            addFailure("E-CM-00046",
                                       request,
                                       "deviceClass",
                                       entry.getDevice().getDeviceClass(),
                                       "deviceId",
                                       entry.getDevice().getDeviceId());
                            setComment(request.getMessageId(),
                                       "Configurator host is not identical and commsOnLine.deviceChanged is false.");
                        }
                    }

                    // for each of the relevant hosts:
                    for (final HostId host : hostsToCheck)
                    {
                        // now, check if it present in both cases:
                        if (original.isHostPresent(host))
                        {
                            // The guest check only runs for hosts the cached record had marked
                            // present. Example: D1 is cached from host H2's descriptorList as a
                            // guest on H2 with valid hosts {H2}. A later commHostList over H1 and
                            // H2 no longer lists D1 as a guest of H2. H1 is skipped because it is
                            // absent from the cached record, while H2 differs (true vs false) and
                            // fails if deviceChanged is false.
                            if (original.isGuestHost(host) != entry.isGuestHost(host))
                            {
                                if (!deviceChanged)
                                {
                                    addFailure("E-CM-00046",
                                               request,
                                               "deviceClass",
                                               entry.getDevice().getDeviceClass(),
                                               "deviceId",
                                               entry.getDevice().getDeviceId());
                                    setComment(request.getMessageId(),
                                               "Guest host %s is not identical and commsOnLine.deviceChanged is false.",
                                               host);
                                }
                            }
                        }
                    }
                }

                // and finally update the reference list:
                this.deviceCache.put(entry.getDevice(), entry);
            }
        }

        /**
         * Builds one entry per owned device in two passes. The first pass creates entries from
         * every host's owned devices. The second pass fills in configurator and guests and marks
         * hosts present. Example: H1 owns D1, and H2 lists D1 as a guest device. The result is D1
         * with owner H1, guests {H2} and valid hosts {H1, H2}.
         */
        private List<CacheEntry> convertToCacheEntryList(final CommConfigCommHostList commHostList)
        {
            final List<CacheEntry> result = CollectionUtil.newArrayList("result");

            final Map<DeviceIdentifierImpl, CacheEntry> tmp = CollectionUtil.newMap("tmp", DeviceIdentifierImpl.class);

            // remember all owner devices first:
            for (final CommConfigDeviceCommConfigHostConfigurable host : commHostList.getHosts())
            {
                for (final CommConfigDeviceCommConfigHost.CommConfigProfileDevice device : host.getOwnedDevices())
                {
                    // The device identifier is wrapped in DeviceIdentifierImpl so lookups in tmp
                    // and deviceCache use the same key type.
                    final DeviceIdentifierImpl key = new DeviceIdentifierImpl(device.getDevice());

                    // If two hosts list the same device as owned, the later host in the list
                    // replaces the earlier entry.
                    tmp.put(key, new CacheEntry(key, host.getHostId()));
                }
            }

            // then all config and guest hosts:
            for (final CommConfigDeviceCommConfigHostConfigurable host : commHostList.getHosts())
            {
                // they should belong to at least one owning host...
                for (final CommConfigDeviceCommConfigHost.CommConfigProfileDevice device : host.getConfigDevices())
                {
                    final DeviceIdentifierImpl key = new DeviceIdentifierImpl(device.getDevice());

                    // If several hosts list the device as a config device, the last one in the
                    // host list becomes the configurator.
                    tmp.get(key).setConfigurator(host.getHostId());
                }

                for (final CommConfigDeviceCommConfigHost.CommConfigProfileDevice device : host.getGuestDevices())
                {
                    final DeviceIdentifierImpl key = new DeviceIdentifierImpl(device.getDevice());

                    // The guest entry is looked up through the same owned-device key, so a guest
                    // host is recorded on the owner's entry.
                    final CacheEntry get = tmp.get(key);
                    get.addGuest(host.getHostId());
                }

                // and remember all hosts which we have seen in array. An empty list in a device does not mean that this host is not present.
                for (final CacheEntry entry : tmp.values())
                {
                    // This runs once per host over every entry collected in the first pass, so
                    // each entry ends up with every host of the response in its valid-host set.
                    entry.addValidHost(host.getHostId());
                }
            }

            // Entries come out in the iteration order of the map, not in host-list order.
            result.addAll(tmp.values());

            return result;
        }

        /**
         * One entry per descriptor. Owner and configurator come from the descriptor, and the
         * reporting host is the only valid host. That host is also recorded as a guest when the
         * descriptor says the device is a guest.
         */
        private List<CacheEntry> convertToCacheEntryList(final CommunicationsDescriptorList descriptorList)
        {
            final List<CacheEntry> result = CollectionUtil.newArrayList("result");
            for (final G2sDeviceDescriptor descriptor : descriptorList.getDescriptors())
            {
                final CacheEntry entry = new CacheEntry(descriptorList.getHostId(), descriptor);
                result.add(entry);
            }

            return result;
        }

        /**
         * Host ids in the order they appear in the response, used as the hosts to check in
         * compareCacheEntries.
         */
        private List<HostId> convertToHostList(final CommConfigCommHostList commHostList)
        {
            final List<HostId> result = CollectionUtil.newArrayList("result");
            for (final CommConfigDeviceCommConfigHostConfigurable host : commHostList.getHosts())
            {
                result.add(host.getHostId());
            }

            return result;
        }
    }

    /**
     * This class caches the information about a certain device
     */
    private static class CacheEntry
    {
        /**
         * Not final because the commHostList path sets it after construction. It stays null when
         * no host names a config host for the device.
         */
        private HostId configurator;
        private final DeviceIdentifierImpl device;
        /**
         * Hosts on which the device is reported as a guest. It is compared per host only where
         * validHosts contains that host.
         */
        private final Set<HostId> guests;
        private final HostId owner;
        /**
         * Hosts this record has information about. An absent host means the guest set says nothing
         * for that host, not that the device is no guest there.
         */
        private final Set<HostId> validHosts;

        /**
         * Used for commHostList data. It starts with no configurator and empty guest and
         * valid-host sets, which convertToCacheEntryList fills afterwards.
         */
        CacheEntry(final G2sDeviceIdentifier device, final HostId owner)
        {
            this.device = new DeviceIdentifierImpl(device);
            this.owner = owner;
            this.guests = CollectionUtil.newSet("guests", HostId.class);
            this.validHosts = CollectionUtil.newSet("validHosts", HostId.class);
        }

        /**
         * Used for descriptorList data, where one host reports the device, so that host is the
         * single valid host.
         */
        CacheEntry(final HostId host, final G2sDeviceDescriptor descriptor)
        {
            this.device = new DeviceIdentifierImpl(descriptor.getDeviceIdentifier());
            this.owner = descriptor.getOwnerId();
            this.configurator = descriptor.getConfigHost();
            this.guests = CollectionUtil.newSet("guests", HostId.class);
            this.validHosts = CollectionUtil.newSet("validHosts", HostId.class);

            this.validHosts.add(host);
            if (descriptor.isDeviceGuest())
            {
                this.guests.add(host);
            }
        }

        /**
         * Equality covers configurator, device and owner only. Guest and valid-host sets play no
         * part.
         */
        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            final CacheEntry other = (CacheEntry)obj;
            if (!this.configurator.equals(other.configurator))
            {
                return false;
            }
            if (!this.device.equals(other.device))
            {
                return false;
            }
            return this.owner.equals(other.owner);
        }

        /**
         * Mixes whether a configurator is set, the device and the owner, using 17 and 37 as seed
         * and multiplier.
         */
        @Override
        public int hashCode()
        {
            final int prime = 37;
            int result = 17;
            result = prime * result + HashUtil.calculate(this.configurator == null);
            result = prime * result + HashUtil.calculate(this.device);
            result = prime * result + HashUtil.calculate(this.owner);
            return result;
        }

        void addGuest(final HostId hostId)
        {
            this.guests.add(hostId);
        }

        void addValidHost(final HostId hostId)
        {
            this.validHosts.add(hostId);
        }

        HostId getConfigurator()
        {
            return this.configurator;
        }

        DeviceIdentifierImpl getDevice()
        {
            return this.device;
        }

        HostId getOwner()
        {
            return this.owner;
        }

        boolean isGuestHost(final HostId host)
        {
            return this.guests.contains(host);
        }

        /**
         * Lets compareCacheEntries skip guest comparisons for hosts this record never saw.
         */
        boolean isHostPresent(final HostId host)
        {
            return this.validHosts.contains(host);
        }

        /**
         * Called once per host that lists the device as a config device, so the last call wins.
         */
        void setConfigurator(final HostId hostId)
        {
            this.configurator = hostId;
        }
    }
}
