/*
 * Works out the set-comm-change command that moves an EGM's host table toward a template. It runs
 * six steps in a fixed order over shared fields. calcCommChange copies the reported host list into
 * an original and a working HostTable. The steps then find the comm config device, gather devices
 * from kept and dropped hosts, place new template hosts in free slots, let the HostFinder strategy
 * reassign every gathered device, drop slots equal to the original, and wrap the rest in a
 * command. The first error result stops the run, and the device lists and template map are filled
 * across steps and not cleared between calls.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.hostfinder.HostFinder;
import com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.hostfinder.HostFinderFactoryImpl;
import com.caldanix.cvt.engine.types.CommConfigTemplate;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommHostList;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigSetCommChange;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigDeviceCommConfigHost;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigDeviceCommConfigHostImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigSetCommChangeData;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uber.prime.logger.LoggerProvider;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.MathUtil;
import uber.prime.utils.ValidateUtils;

public class CommConfigChanger extends LoggerProvider {

    /**
     * Sentinel for "no free slot", returned by findFirstEmptyHostSlot.
     */
    private static final int INVALID_HOST_SLOT = -1;

    private static class Utility {

        /**
         * Scans in the table's iteration order and returns the index of the first entry that is
         * not the EGM, is zero and can be modified remotely.
         */
        static int findFirstEmptyHostSlot(final HostTable table) {
            for (CommConfigHost host : table.getHosts()) {
                if (!host.isEgm() && host.isZero() && host.isCanModRemote()) {
                    return host.getHostIndex();
                }
            }
            return INVALID_HOST_SLOT;
        }


        /**
         * Runs the same scan; step_03 calls this first and then scans again to get the index.
         */
        static boolean isHostSlotAvailable(final HostTable table) {
            return findFirstEmptyHostSlot(table) != INVALID_HOST_SLOT;
        }
    }

    /**
     * Devices whose configurator host is chosen again in step_04; filled by step_02 and step_03,
     * and pruned in step_02.
     */
    private final List<CommConfigDeviceCommConfigHost.CommConfigProfileDevice> configDevices;
    private G2sDeviceIdentifier commConfig;
    private final CommunicationsDescriptorList descriptorList;
    private final HostFinder hostFinder;
    private final CvtHostMap hostMap;
    /**
     * The table as reported, kept unchanged so step_05 can compare each slot against it.
     */
    private HostTable originalHostTable;
    /**
     * Devices whose owner host is chosen again in step_04.
     */
    private final List<CommConfigDeviceCommConfigHost.CommConfigProfileDevice> ownedDevices;
    /**
     * Template hosts keyed by mapped ID. After step_02 removes every registered host, only the
     * hosts still to be added remain for step_03.
     */
    private final Map<HostId, CommConfigTemplate.CommConfigTemplateHost> templateHosts;
    /**
     * Copy of the original that the steps edit; what is left in it becomes the command's host
     * list.
     */
    private HostTable workingHostTable;


    /**
     * Null descriptor lists or host maps are rejected by ValidateUtils. The chosen HostFinder
     * strategy shares the host map that mapHostId also reads.
     */
    public CommConfigChanger(final HostFinder.Strategy strategy, final CommunicationsDescriptorList descriptorList,
            final CvtHostMap hostMap) {
        super(CommConfigChanger.class, "comm-config-changer");

        this.descriptorList = ValidateUtils.notNull(descriptorList);

        this.hostMap = ValidateUtils.notNull(hostMap);
        this.hostFinder = HostFinderFactoryImpl.getInstance().newStrategy(strategy, hostMap);

        this.configDevices = CollectionUtil.newArrayList("configDevices");
        this.ownedDevices = CollectionUtil.newArrayList("ownedDevices");
        this.templateHosts = CollectionUtil.newMap("templateHosts", HostId.class);
    }


    /**
     * The order of steps matters. step_02 uses the template map to decide which registered hosts
     * stay, and step_03 places only the hosts left in that map. step_04 must see the final table,
     * including new hosts, and step_05 compares against the original before step_06 builds the
     * command.
     */
    public CommConfigChangerResult calcCommChange(final CommConfigCommHostList commHostList,
            final CommConfigTemplate template) {

        if ((descriptorList == null) || (commHostList == null) || (template == null)) {
            return new CommConfigChangerResult(true, "All args are null.");
        }

        // The working table starts as a copy so that step_05 can tell edited slots from untouched
        // ones.
        originalHostTable = new HostTable(commHostList);
        workingHostTable = new HostTable(originalHostTable);
        ValidateUtils.notNull(workingHostTable);

        HostId egmHostId = descriptorList.getHostId();

        CommConfigChangerResult result = null;

        result = step_01(egmHostId);
        if (result.isError()) {
            return result;
        }

        result = step_02(commHostList, template);
        if (result.isError()) {
            return result;
        }

        result = step_03();
        if (result.isError()) {
            return result;
        }

        result = step_04(template);
        if (result.isError()) {
            return result;
        }

        result = step_05();
        if (result.isError()) {
            return result;
        }

        result = step_06(commHostList.getDevice());

        return result;
    }


    private HostId mapHostId(final DeviceId hostId) {
        return HostId.getInstance(hostId);
    }


    /**
     * Template IDs are either numeric strings or role names. Roles are resolved through the host
     * map, "EGM" maps to HostId.ZERO, and any other text fails validation. For example, "5" gives
     * host 5, and "GUEST" gives whatever ID the map holds for the guest type.
     */
    private HostId mapHostId(final String hostId) {
        if (MathUtil.isValidLong(hostId)) {
            return HostId.getInstance(hostId);
        } else {
            switch (hostId) {
            case "EGM":
                return HostId.ZERO;

            case "CONFIGURATOR":
                return this.hostMap.getHostId(HostType.CONFIGURATOR);

            case "GUEST":
                return this.hostMap.getHostId(HostType.GUEST);

            case "NON-GUEST":
                return this.hostMap.getHostId(HostType.NON_GUEST);

            case "OWNER":
                return this.hostMap.getHostId(HostType.OWNER);

            default:
                ValidateUtils.fail("We got an unknown Host ID: '%s'", hostId);
                return null;
            }
        }
    }

    /** Find ID of the comm config device */
    private CommConfigChangerResult step_01(final HostId hostId) {

        // Takes the first COMM_CONFIG descriptor owned by the given host. If commConfig is still
        // null afterwards, the run stops with an error.
        Collection<G2sDeviceDescriptor> commConfigDevices = this.descriptorList
                .getDescriptor(DeviceClass.COMM_CONFIG);

        for (G2sDeviceDescriptor descriptor : commConfigDevices) {
            if (descriptor.getOwnerId().equals(hostId)) {
                this.commConfig = descriptor.getDeviceIdentifier();
                break;
            }
        }

        if (this.commConfig == null) {
            return new CommConfigChangerResult(true, "commConfig is null");
        }

        return new CommConfigChangerResult(false, "step_01 failed");
    }

    /** Create list of hosts in template */
    private CommConfigChangerResult step_02(final CommConfigCommHostList commHostList,
            final CommConfigTemplate template) {

        // A later template entry with the same mapped ID replaces an earlier one.
        for (CommConfigTemplate.CommConfigTemplateHost templateHost : template.getHosts()) {
            HostId hostId = mapHostId(templateHost.getHostId());
            this.templateHosts.put(hostId, templateHost);
        }

        // Removing a registered host from templateHosts marks it as kept, so step_03 will not add
        // it again. That removal happens before the remote-modify check, so hosts that cannot be
        // changed are still taken out of the map.
        for (CommConfigHost host : this.workingHostTable.getHosts()) {

            if (!host.isHostRegistered()) {
                continue;
            }

            CommConfigTemplate.CommConfigTemplateHost templateHost = this.templateHosts
                    .remove(host.getHostId());

            if (!host.isCanModRemote()) {
                continue;
            }

            // Kept host: all its owned and config devices are queued for reassignment, and its
            // lists are cleared so that step_04 rebuilds them.
            if (templateHost != null) {
                for (CommConfigDeviceCommConfigHost.CommConfigProfileDevice ownedDevice : (Collection<CommConfigDeviceCommConfigHost.CommConfigProfileDevice>) (Collection) host
                        .getOwnedDevices()) {
                    this.ownedDevices.add(ownedDevice);
                }
                for (CommConfigDeviceCommConfigHost.CommConfigProfileDevice configDevice : (Collection<CommConfigDeviceCommConfigHost.CommConfigProfileDevice>) (Collection) host
                        .getConfigDevices()) {
                    this.configDevices.add(configDevice);
                }

                host.clearDevices();
            } else {
                // Host not in the template: its slot is replaced by an unregistered localhost
                // entry with host ID ZERO at the same index. Only devices of classes that are not
                // host-owned are queued; host-owned devices are dropped with the host.
                Host emptyHost = new Host("localhost", HostId.ZERO, this.descriptorList.getEgmId());
                emptyHost.setHostRegistered(false);
                emptyHost.setHostIndex(host.getHostIndex());
                this.workingHostTable.setHost(emptyHost);

                for (CommConfigDeviceCommConfigHost.CommConfigProfileDevice ownedDevice : (Collection<CommConfigDeviceCommConfigHost.CommConfigProfileDevice>) (Collection) host
                        .getOwnedDevices()) {
                    G2sDeviceIdentifier device = ownedDevice.getDevice();
                    if (!device.getDeviceClass().isHostOwned()) {
                        this.ownedDevices.add(ownedDevice);
                    }
                }

                for (CommConfigDeviceCommConfigHost.CommConfigProfileDevice configDevice : (Collection<CommConfigDeviceCommConfigHost.CommConfigProfileDevice>) (Collection) host
                        .getConfigDevices()) {
                    G2sDeviceIdentifier device = configDevice.getDevice();
                    if (!device.getDeviceClass().isHostOwned()) {
                        this.configDevices.add(configDevice);
                    }
                }
            }
        }

        // The full template is mapped again here, because templateHosts has already lost its kept
        // entries.
        Map<HostId, CommConfigTemplate.CommConfigTemplateHost> tmpMap = CollectionUtil
                .newMap("tmpMap", HostId.class);
        for (CommConfigTemplate.CommConfigTemplateHost tmp : template.getHosts()) {
            tmpMap.put(mapHostId(tmp.getHostId()), tmp);
        }

        // A copy is iterated so that removals from configDevices do not disturb the loop. A
        // host-owned device whose ID names no template host is removed; for example, a device with
        // ID 7 goes unless some template entry maps to host 7.
        List<CommConfigDeviceCommConfigHost.CommConfigProfileDevice> tmpList = CollectionUtil
                .newArrayList("tmpList");
        tmpList.addAll(this.configDevices);
        for (CommConfigDeviceCommConfigHost.CommConfigProfileDevice device : tmpList) {
            if (device.getDevice().getDeviceClass().isHostOwned()
                    && !tmpMap.containsKey(mapHostId(device.getDevice().getDeviceId()))) {
                this.configDevices.remove(device);
            }
        }

        return new CommConfigChangerResult(false, "step_02 failed");
    }

    /** Assign template hosts to available slots */
    private CommConfigChangerResult step_03() {

        // Each unmatched template host takes the first free slot, which setHost fills before the
        // next host is placed. Running out of slots stops the run with an error.
        for (final CommConfigTemplate.CommConfigTemplateHost templateHost : this.templateHosts.values()) {

            ValidateUtils.notNull(templateHost);
            if (!Utility.isHostSlotAvailable(this.workingHostTable)) {
                return new CommConfigChangerResult(true,
                        "There is no available host slot for host to be added.");
            }

            int hostIndex = Utility.findFirstEmptyHostSlot(this.workingHostTable);

            HostId hostId = mapHostId(templateHost.getHostId());

            Host host = new Host(templateHost.getHostURL(), hostId, this.descriptorList.getEgmId(), "",
                    true, true);
            host.setHostIndex(hostIndex);

            this.workingHostTable.setHost(host);

            // For each host-owned device class that the EGM reports at least one descriptor for, a
            // device carrying the new host's ID is queued as both owned and configured, for
            // step_04 to place.
            for (final DeviceClass deviceClass : DeviceClass.values()) {
                if (!deviceClass.isHostOwned()) {
                    continue;
                }

                if (this.descriptorList.getDescriptor(deviceClass).isEmpty()) {
                    continue;
                }

                // Anonymous device with identity equality, so each one stays distinct in step_04's
                // set; getDevice builds a new identifier on each call.
                CommConfigDeviceCommConfigHost.CommConfigProfileDevice commDevice = new CommConfigDeviceCommConfigHost.CommConfigProfileDevice() {

                    @Override
                    public G2sDeviceIdentifier getDevice() {
                        return new DeviceIdentifierImpl(deviceClass, DeviceId.getInstance(hostId));
                    }


                    @Override
                    public boolean isDeviceActive() {
                        return true;
                    }
                };

                this.ownedDevices.add(commDevice);
                this.configDevices.add(commDevice);
            }
        }
        return new CommConfigChangerResult(false, "step_03 failed at the bottom");
    }

    /** Assign devices to hosts */
    private CommConfigChangerResult step_04(final CommConfigTemplate template) {

        // The strategy sees the table as left by steps 2 and 3, with kept hosts emptied and new
        // hosts placed.
        this.hostFinder.initialize(this.workingHostTable, template);

        // Merging both lists into a set means a device queued in both is visited once, under the
        // equality of the device objects.
        Set<CommConfigDeviceCommConfigHost.CommConfigProfileDevice> devices = CollectionUtil.newSet("devices",
                CommConfigDeviceCommConfigHost.CommConfigProfileDevice.class);
        devices.addAll(this.ownedDevices);
        devices.addAll(this.configDevices);

        for (CommConfigDeviceCommConfigHost.CommConfigProfileDevice di : devices) {

            CommConfigHost owner = null;
            CommConfigHost configurator = null;

            G2sDeviceIdentifier device = di.getDevice();

            // Membership in each list decides which roles are assigned. A missing owner or
            // configurator stops the whole run.
            if (this.ownedDevices.contains(di)) {
                owner = this.hostFinder.findHost(HostFinder.HostType.OWNER, device);
                if (owner == null) {
                    return new CommConfigChangerResult(true, "step_04 failed");
                }

                owner.addDevice(new CommConfigDeviceCommConfigHostImpl.OwnedDeviceImpl(di.getDevice(),
                        di.isDeviceActive()));
            }

            if (this.configDevices.contains(di)) {
                configurator = this.hostFinder.findHost(HostFinder.HostType.CONFIGURATOR, device);
                if (configurator == null) {
                    return new CommConfigChangerResult(true,
                            "Failed to find Configurator host for " + device.toDisplayable());
                }

                configurator.addDevice(new CommConfigDeviceCommConfigHostImpl.ConfigDeviceImpl(di.getDevice(),
                        di.isDeviceActive()));
            }

            // Guest entries are added for every device; finding no guest hosts is not an error.
            for (CommConfigHost guest : this.hostFinder.findGuestHosts(device)) {
                guest.addDevice(new CommConfigDeviceCommConfigHostImpl.GuestDeviceImpl(di.getDevice(),
                        di.isDeviceActive()));
            }

            infof("CommConfigChanger#step_04: %s %s %s", device,
                    owner == null ? "<null>" : owner.getHostId(),
                    configurator == null ? "<null>" : configurator.getHostId());

        }
        return new CommConfigChangerResult(false, "steo_04 failed at the bottom");
    }

    /** Prune hosts that have not changed */
    private CommConfigChangerResult step_05() {
        // Keys are copied first because removeHost changes the table during the loop. A working
        // slot equal to the original at the same index is dropped, so only changed slots remain.
        List<Integer> keys = CollectionUtil.newArrayList("keys");
        keys.addAll(this.workingHostTable.keySet());
        for (Integer key : keys) {
            CommConfigHost host = this.workingHostTable.getHost(key);
            CommConfigHost orig = this.originalHostTable.getHost(host.getHostIndex());
            if (host.equals(orig)) {
                this.workingHostTable.removeHost(host);
            }
        }

        return new CommConfigChangerResult(false, "step_05 failed");
    }

    /** If necessary, build the set comm change command */
    private CommConfigChangerResult step_06(final G2sCommandDevice device) {

        // No changed slots means no command, and this is reported through the error flag.
        if (this.workingHostTable.isEmpty()) {
            return new CommConfigChangerResult(true,
                    "This template would cause no changes.  There is nothing to do here.");
        }

        // The command carries only the changed host entries; the fixed policy values come from
        // CommConfigChangeData.
        CommConfigSetCommChangeData data = new CommConfigChangeData(this.workingHostTable.getHosts());
        CommConfigSetCommChange command = new CommConfigSetCommChange(device, data);

        command.setSchemaVersion(G2SSchemaVersion.getDefault());
        // Command ID and send time are fixed values; the EGM ID and host ID come from the
        // descriptor list.
        command.setCommandId(1);
        command.setDateTimeSent(DateUtil.FAR_IN_THE_FUTURE);
        command.setEgmId(this.descriptorList.getEgmId());
        command.setHostId(this.descriptorList.getHostId());

        return new CommConfigChangerResult(command);
    }
}
