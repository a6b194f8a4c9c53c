/*
 * Turns test case definition summaries fetched from the API into universe entries for the devices
 * of one EGM. Each summary and target device yields either a runnable entry or a filtered one that
 * carries a reason and tokens. execute drives the run: processSummary applies summary-level
 * checks, and processTargetDeviceUnderTest chains device-level checks in which each failing check
 * adds its own filtered entry through addUniverseEntry, which also keeps the counters. Device maps
 * are built in the private LocalDeviceMap and converted to DeviceMap only when an entry is
 * created. Trial mode runs after all summaries and trims the finished list per six-character test
 * id prefix, and dump then logs the result.
 */
package com.caldanix.cvt.engine.services.egm.types;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.DeviceMap;
import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.egmsurvey.G2sSurveyDevice;
import com.caldanix.cvt.core.types.tcd.DeviceIdDefinition;
import com.caldanix.cvt.core.types.tcd.DevicePermissionType;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.RequiredConfiguration;
import com.caldanix.cvt.core.types.tcd.RequiredConfigurations;
import com.caldanix.cvt.core.types.tcd.RequiredDevice;
import com.caldanix.cvt.core.types.tcd.RequiredDeviceMapping;
import com.caldanix.cvt.core.types.tcd.RequiredNetworkService;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinitionSummary;
import com.caldanix.cvt.core.types.tcd.TokenList;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.engine.types.UniverseBuilderSkeleton;
import com.caldanix.cvt.engine.types.UniverseEntry;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigOptionList2;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sFunctionalGroups;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.FunctionalGroup;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uber.core.utils.GroovyUtil;
import uber.prime.types.UberCollection;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.MathUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.ValidateUtils;

/**
 * Builds the EGM Specific Universe.
 */
@SuppressWarnings({"PMD"})
public final class EgmUniverseBuilder extends UniverseBuilderSkeleton {

    // Group 1 holds the operator, groups 2 to 7 are its separate alternatives, and group 8 holds
    // the digits, which is why doTheyMatch reads group 8. Exactly one space must separate operator
    // and number, and only unsigned digits match, so ">= 12" yields ">=" and "12", while ">=12" or
    // "< -1" fall back to plain string equality. For ">= 5" the ">" alternative matches first and
    // fails at the space, and backtracking then tries ">=".
    private static final Pattern REQUIRED_VALUE_PATTERN1 = Pattern.compile("^((!=)|(=)|(>)|(>=)|(<)|(<=)) ([\\d]+)");

    // Counters are changed only in addUniverseEntry and are never reset, so they cover everything
    // this builder instance has added. processSummary reads addCount before and after each target
    // device to confirm that exactly one entry was produced.
    private int addCount;
    // Sums the counts that deleteLikeEntries reports when an enabled continuous entry replaces
    // existing like entries.
    private int deletedCount;
    private int disabledCount;
    private int enabledCount;
    private int filteredCount;

    // Groups entries for trial mode by the first six characters of the test case id, so ids
    // "abcdef01" and "abcdef02" share the key "abcdef". An id shorter than six characters makes
    // substring throw StringIndexOutOfBoundsException.
    static String makeKey(final UniverseEntry entry) {
        return entry.getTestCaseId().getValue().substring(0, 6);
    }

    public EgmUniverseBuilder(final Universe parent) {
        super(parent);
    }

    // Logs the required hosts, devices and host map, then fetches the summaries for the endpoint
    // and the criteria's scope, protocol version and protocol type, passing isIncludeDisabled
    // through, and hands each summary to processSummary. applyTrialMode must follow the loop
    // because it regroups the complete entry list. dump runs last, and its counters were taken
    // during processing, so they do not reflect entries that trial mode later removed.
    @Override
    public void execute() {
        infof("EgmUniverseBuilder#execute");
        infof("    Required Hosts: %s", getRequiredHosts());
        infof("    Devices:");
        for (AbstractDevice device : getDeviceManager().getAllDevices()) {
            infof("        %s", device);
        }

        infof("    Hosts:");
        for (CvtHostMap.HostMapEntry host : getHostMap().getEntries()) {
            infof("        %s", host);
        }

        for (TestCaseDefinitionSummary summary : getApi().getSummaries(
                    getEndPoint(), getCriteria().getScopeType(), getCriteria().getG2sProtocolVersion(),
                    getCriteria().getProtocolType(), isIncludeDisabled())) {
            processSummary(summary);
        }

        applyTrialMode();
        dump();
    }

    public int getDeletedCount() {
        return deletedCount;
    }

    public int getDisabledCount() {
        return disabledCount;
    }

    // Filtered entry for a concrete device under test. makeDeviceMap ignores the device for a
    // continuous summary and uses an all-devices placeholder; otherwise it pairs the device with
    // every secondary required device as a DeviceId.ALL_DEVICES slot.
    private void addFilteredUniverseEntry(final TestCaseDefinitionSummary summary,
                                          final G2sFunctionalGroups.DeviceClassFunctionalGroups functionalGroupGsa,
                                          final AbstractDevice deviceUnderTest, final Result result) {
        UniverseEntry entry = new UniverseEntry(summary, functionalGroupGsa);
        entry.setFilteredReason(result.getFilteredReason(), result.getTokenList());
        entry.setDeviceMap(makeDeviceMap(summary, deviceUnderTest));
        addUniverseEntry(entry);
    }

    // Used for summary-level failures where no device has been chosen yet, so the map holds only a
    // placeholder device under test built from the summary's device class.
    private void addFilteredUniverseEntry(final TestCaseDefinitionSummary summary,
                                          final G2sFunctionalGroups.DeviceClassFunctionalGroups functionalGroupGsa,
                                          final Result result) {
        UniverseEntry entry = new UniverseEntry(summary, functionalGroupGsa);
        entry.setFilteredReason(result.getFilteredReason(), result.getTokenList());
        entry.setDeviceMap(makeDeviceMap(summary));
        addUniverseEntry(entry);
    }

    // Used once a LocalDeviceMap has been started. updateMap adds each required device not yet in
    // the map as an all-devices slot with its declared permissions, so ids already placed,
    // including real secondary devices picked earlier, keep their values. The caller's map is
    // changed in place.
    private void addFilteredUniverseEntry(final TestCaseDefinitionSummary summary,
                                          final G2sFunctionalGroups.DeviceClassFunctionalGroups functionalGroupGsa,
                                          final Result result, final LocalDeviceMap deviceMap) {
        UniverseEntry entry = new UniverseEntry(summary, functionalGroupGsa);
        entry.setFilteredReason(result.getFilteredReason(), result.getTokenList());
        updateMap(deviceMap, summary);
        entry.setDeviceMap(deviceMap.toDeviceMap());
        addUniverseEntry(entry);
    }

    // Gives the same map as the first overload; makeDeviceMapFromRequiredDeviceMapping fills the
    // secondary slots through fillInMissingSecondaryDevices instead of an inline loop.
    private void addFilteredUniverseEntryFromRequiredDeviceMapping(final TestCaseDefinitionSummary summary,
                                          final G2sFunctionalGroups.DeviceClassFunctionalGroups functionalGroupGsa,
                                          final AbstractDevice deviceUnderTest, final Result result) {
        UniverseEntry entry = new UniverseEntry(summary, functionalGroupGsa);
        entry.setFilteredReason(result.getFilteredReason(), result.getTokenList());
        entry.setDeviceMap(makeDeviceMapFromRequiredDeviceMapping(summary, deviceUnderTest));
        addUniverseEntry(entry);
    }

    // When contains reports a matching entry, only an enabled continuous entry goes ahead, after
    // deleteLikeEntries removes the existing ones; any other duplicate is dropped without touching
    // a counter. Because addCount only rises on a real add, a dropped non-continuous duplicate
    // would not satisfy the one-entry-per-device check in processSummary.
    private void addUniverseEntry(final UniverseEntry entry) {
        infof("        Add %s", entry);
        infof("            DeviceMap:");
        for (DeviceMap.DeviceMapEntry mapEntry : entry.getDeviceMap().getEntries()) {
            infof("                %-25.25s: %s", mapEntry.getId(), mapEntry);
        }

        if (contains(entry)) {
            if (entry.isContinuous() && entry.isEnabled()) {
                deletedCount += deleteLikeEntries(entry);
            } else {
                return;
            }
        }
        add(entry);
        ++addCount;
        // Every added entry counts once as enabled or disabled, and also as filtered when it
        // carries a filter reason, so filteredCount overlaps the other two.
        if (entry.isEnabled()) {
            ++enabledCount;
        } else {
            ++disabledCount;
        }
        if (entry.isFiltered()) {
            ++filteredCount;
        }
    }

    // Does nothing unless trial mode is on. Entries are grouped into TrialNodes by makeKey and,
    // within a node, by test case id; adding to a node may mark later entries of the same id with
    // TRIAL_LICENSE. Each node's throw-aways are then unfiltered if filtered, or disabled
    // otherwise, and the list is rebuilt from the entries that are still enabled or filtered.
    private void applyTrialMode() {
        if (!isTrialMode()) {
            return;
        }

        // One TrialNode per key, created from the first entry seen with that key.
        Map<String, TrialNode> map = CollectionUtil.newMap("map", String.class);
        for (UniverseEntry entry : getEntries()) {
            String key = makeKey(entry);
            TrialNode node = map.get(key);
            if (node == null) {
                node = new TrialNode(entry);
                map.put(node.getKey(), node);
            }
            // Entries must be added in getEntries order, because EntryList decides on
            // TRIAL_LICENSE from the entries already added before it.
            node.add(entry);
        }

        for (TrialNode node : map.values()) {
            // A throw-away that was enabled and unfiltered ends up disabled and unfiltered, so the
            // rebuild below drops it; a filtered throw-away is passed to unfilter instead of being
            // disabled.
            for (UniverseEntry entry : node.getThrowAways()) {
                if (entry.isFiltered()) {
                    entry.unfilter();
                } else {
                    entry.setEnabled(false);
                }
            }
        }

        // The rebuild keeps both runnable and filtered entries, so filter reasons, TRIAL_LICENSE
        // included, stay visible. The list is replaced only after the loop, so getEntries is not
        // changed while it is being read.
        List<UniverseEntry> enabledEntries = new ArrayList<>();
        for (UniverseEntry entry : getEntries()) {
            if (entry.isEnabled() || entry.isFiltered()) {
                enabledEntries.add(entry);
            }
        }
        clearEntries();
        addAll(enabledEntries);
    }

    // Returns every device of the secondary required device's class, inactive ones included, in
    // sorted order; hasSecondaryDevices tries them in this order. When none exist it records a
    // MISSING_SECONDARY_REQUIRED_DEVICE filtered entry and returns an empty list, which the caller
    // takes as the signal to stop without adding another entry.
    private Collection<AbstractDevice> areThereAnyRealSecondaryRequiredDevices(final TestCaseDefinitionSummary summary,
                                        final G2sFunctionalGroups.DeviceClassFunctionalGroups functionalGroupGsa,
                                        final AbstractDevice targetDeviceUnderTest,
                                        final RequiredDevice secondaryRequiredDevice) {
        infof("        Are there any real secondary devices?");
        infof("            targetDeviceUnderTest  : %s", targetDeviceUnderTest);
        infof("            secondaryRequiredDevice: %s", secondaryRequiredDevice);
        Collection<AbstractDevice> matchedSecondaryDevices = sort(getAllDevicesIncludingInactives(
                secondaryRequiredDevice.getDeviceClass()));
        infof("            matchedSecondaryDevices: %d matches", matchedSecondaryDevices.size());
        if (!matchedSecondaryDevices.isEmpty()) {
            return matchedSecondaryDevices;
        }
        infof("            There is no matching secondary required device on the EGM.");
        Result result = new Result(UniverseEntry.FilteredReason.MISSING_SECONDARY_REQUIRED_DEVICE,
                                   "requiredDevice", targetDeviceUnderTest,
                                   "secondaryRequiredDevice", secondaryRequiredDevice);
        addFilteredUniverseEntryFromRequiredDeviceMapping(summary, functionalGroupGsa, targetDeviceUnderTest, result);
        return new ArrayList<>();
    }

    // Continuous summaries pass in every mode. A non-continuous summary that lists required DUT
    // actions is filtered in NON_INTERACTIVE mode, one that lists none is filtered in INTERACTIVE
    // mode, and any other mode lets everything through.
    private Result checkForCvtTestMode(final TestCaseDefinitionSummary summary) {
        switch (getCvtTestMode()) {
            case NON_INTERACTIVE: {
                if (!summary.isContinuous() && !summary.getRequirements().getRequiredDutActions().isEmpty()) {
                    debugf("    Test is interactive and we are in non-interactive mode");
                    return new Result(UniverseEntry.FilteredReason.WRONG_CVT_TEST_MODE, "cvtTestMode", getCvtTestMode());
                }
                break;
            }
            case INTERACTIVE: {
                if (!summary.isContinuous() && summary.getRequirements().getRequiredDutActions().isEmpty()) {
                    debugf("    Test is non-interactive and we are in interactive mode");
                    return new Result(UniverseEntry.FilteredReason.WRONG_CVT_TEST_MODE, "cvtTestMode", getCvtTestMode());
                }
                break;
            }
            default:
                break;
        }
        return new Result();
    }

    // Filtered unless the summary's required hosts compare greaterThanOrEqual to the hosts this
    // run requires; the token records the run's requirement, not the summary's.
    private Result checkForRequiredHosts(final TestCaseDefinitionSummary summary) {
        if (!summary.getRequirements().getRequiredHosts().greaterThanOrEqual(getRequiredHosts())) {
            return new Result(UniverseEntry.FilteredReason.MISSING_REQUIRED_HOSTS, "requiredHost", getRequiredHosts());
        }
        return new Result();
    }

    // Stops at the first service that the service survey reports disabled and names it in the
    // token; a summary with no required services passes.
    private Result checkForRequiredNetworkServices(final TestCaseDefinitionSummary summary) {
        for (RequiredNetworkService requiredNetworkService : summary.getRequirements().getRequiredNetworkServiecs()
                .getRequiredNetworkServices()) {
            if (!getServiceSurvey().isEnabled(requiredNetworkService.getNetworkServiceType())) {
                return new Result(UniverseEntry.FilteredReason.MISSING_REQUIRED_NETWORK_SERVICES, "networkService",
                                  requiredNetworkService.getNetworkServiceType());
            }
        }
        return new Result();
    }

    // Summaries with a HOST endpoint skip this check, so an EGM-disabled device still qualifies
    // for them. processTargetDeviceUnderTest passes the same object as device and as
    // targetDeviceUnderTest.
    private boolean checkIfDeviceEgmEnabled(final TestCaseDefinitionSummary summary,
                                            final G2sFunctionalGroups.DeviceClassFunctionalGroups functionalGroupGsa,
                                            final AbstractDevice device,
                                            final AbstractDevice targetDeviceUnderTest) {
        if (!device.isEgmEnabled() && summary.getEndPoint() != Endpoint.HOST) {
            infof("        Required Device under test is EGM disabled");
            Result result = new Result(UniverseEntry.FilteredReason.DEVICE_NOT_EGM_ENABLED, "device", device);
            addFilteredUniverseEntryFromRequiredDeviceMapping(summary, functionalGroupGsa, targetDeviceUnderTest, result);
            return false;
        }
        return true;
    }

    // Asks the EGM survey rather than the device's own flags; a device the survey disables gets a
    // DEVICE_NOT_ENABLED_IN_SURVEY entry.
    private boolean checkIfDeviceUnderTestEnabledInSurvey(final TestCaseDefinitionSummary summary,
                                            final G2sFunctionalGroups.DeviceClassFunctionalGroups functionalGroupGsa,
                                            final AbstractDevice device,
                                            final AbstractDevice targetDeviceUnderTest) {
        if (getEgmSurvey().isDeviceEnabled(device)) {
            return true;
        }
        infof("        Required Device under test is disabled in the survey");
        Result result = new Result(UniverseEntry.FilteredReason.DEVICE_NOT_ENABLED_IN_SURVEY, "device", device);
        addFilteredUniverseEntryFromRequiredDeviceMapping(summary, functionalGroupGsa, targetDeviceUnderTest, result);
        return false;
    }

    // Unlike the check for the device under test, this one only reports: on false,
    // hasSecondaryDevices moves on to the next candidate and records nothing.
    private boolean checkIfSecondaryDeviceEnabledInSurvey(final AbstractDevice targetDeviceUnderTest,
                                            final RequiredDevice secondaryRequiredDevice,
                                            final AbstractDevice secondaryDevice) {
        infof("                Is the secondary device enabled?");
        infof("                    targetDeviceUnderTest  : %s", targetDeviceUnderTest);
        infof("                    secondaryRequiredDevice: %s", secondaryRequiredDevice);
        infof("                    secondaryDevice        : %s", secondaryDevice);
        if (getEgmSurvey().isDeviceEnabled(secondaryDevice)) {
            infof("                    The secondary device is enabled in the EGM Survey.");
            return true;
        }
        infof("                    The secondary device is disabled in the EGM survey.");
        return false;
    }

    // Unlike hasTheRequiredPermissions, every listed permission is evaluated, so their order
    // changes the outcome. GUEST, OWNER, CONFIGURATOR and NON_GUEST can only set the result, and
    // EGM_OWNED always clears it. For example, [OWNER, EGM_OWNED] is
    // false even for an owned device. An empty permission list is false.
    private boolean checkPermissionsOfSecondaryDevice(final RequiredDevice secondaryRequiredDevice,
                                                    final AbstractDevice secondaryDevice) {
        infof("                Does secondary device have proper permissions?");
        infof("                    secondaryDevice: %s", secondaryRequiredDevice);
        boolean result = false;
        infof("                        potential device: %s", secondaryDevice);
        for (DevicePermissionType permission : secondaryRequiredDevice.getPermissions().getPermissions()) {
            infof("                           permission: %s", permission);
            switch (permission) {
                case GUEST: {
                    boolean found = false;
                    // A host that is both owner and guest does not count as GUEST here.
                    if (isGuestOfDevice(secondaryDevice) && !isOwnerOfDevice(secondaryDevice)) {
                        found = true;
                    }
                    result |= found;
                    break;
                }
                case OWNER: {
                    boolean found = isOwnerOfDevice(secondaryDevice);
                    result |= found;
                    break;
                }
                case CONFIGURATOR: {
                    boolean found = secondaryDevice.isConfigHost(getOwnerHostId());
                    result |= found;
                    break;
                }
                case EGM_OWNED: {
                    result = false;
                    warnf("The TCD is using the permission %s which is not supported", permission);
                    break;
                }
                // NON_GUEST asks isDeviceGuest, while GUEST asks isGuestHost through
                // isGuestOfDevice.
                case NON_GUEST: {
                    boolean found = !secondaryDevice.isOwner(getOwnerHostId()) &&
                            !secondaryDevice.isDeviceGuest(getOwnerHostId());
                    result |= found;
                    break;
                }
                default:
                    break;
            }
            infof("                               result: %s", result);
        }

        if (result) {
            infof("                    Found a match.");
            return true;
        }
        infof("                    Did not find a match for secondary device %s.",
                secondaryRequiredDevice);
        return false;
    }

    // Starts the map with the device under test only. A continuous summary records the concrete
    // device but with DeviceId.ALL_DEVICES, so the converted DeviceMap addresses every device of
    // the class; otherwise class and id come from the device itself.
    private LocalDeviceMap createDeviceMap(final TestCaseDefinitionSummary summary,
                                           final AbstractDevice targetDeviceUnderTest,
                                           final RequiredDevice requiredDevice) {
        LocalDeviceMap deviceMap = new LocalDeviceMap();
        if (summary.isContinuous()) {
            deviceMap.add(DeviceIdDefinition.DEVICE_UNDER_TEST, targetDeviceUnderTest.getDeviceClass(),
                    DeviceId.ALL_DEVICES, targetDeviceUnderTest,
                    requiredDevice.getPermissions().getPermissionsString());
        } else {
            deviceMap.add(DeviceIdDefinition.DEVICE_UNDER_TEST, targetDeviceUnderTest,
                    requiredDevice.getPermissions().getPermissionsString());
        }
        return deviceMap;
    }

    // The comparison is numeric only when the actual value's text is an integer and the required
    // value fits REQUIRED_VALUE_PATTERN1. For example, a value of 7 against ">= 5" gives true, and
    // 7 against "!= 7" gives false. Every other case compares the two strings exactly, so "7"
    // against "07" is false. A null value is compared as the text "null".
    private boolean doTheyMatch(final RequiredConfiguration requiredConfiguration, final Object value) {
        // String.valueOf lets null and non-string results, such as a Groovy Boolean, be compared
        // by their text, so true matches "true".
        String valueStr = String.valueOf(value);
        String requiredValue = requiredConfiguration.getValue();
        if (MathUtil.isValidInteger(valueStr)) {
            int operand1 = MathUtil.parseInt(valueStr, 0);
            Matcher matcher = REQUIRED_VALUE_PATTERN1.matcher(requiredValue);
            if (matcher.matches()) {
                String operator = matcher.group(1);
                // -1 is the fallback passed to parseInt for the captured digits.
                int operand2 = MathUtil.parseInt(matcher.group(8), -1);
                switch (operator) {
                    case "=":
                        return operand1 == operand2;
                    case "!=":
                        return operand1 != operand2;
                    case "<":
                        return operand1 < operand2;
                    case "<=":
                        return operand1 <= operand2;
                    case ">":
                        return operand1 > operand2;
                    case ">=":
                        return operand1 >= operand2;
                    // Every operator the pattern accepts has a case above; leaving the switch
                    // leads to the string comparison below.
                    default:
                        warnf("Somehow EgmUniverseBuilder got an operator that we don't support: '%'", operator);
                        break;
                }
            }
        }
        return valueStr.equals(requiredValue);
    }

    // Logs the counters and then each entry with its device map, showing each device through
    // G2sDeviceIdentifier.Utils.toDisplayable.
    private void dump() {
        infof("* Added %d Universe entries [%d enabled, %d filtered], deleted %d entries",
                addCount, enabledCount, filteredCount, deletedCount);
        for (UniverseEntry entry : getEntries()) {
            infof("     Entry: %s", entry);
            for (DeviceMap.DeviceMapEntry e : entry.getDeviceMap().getEntries()) {
                infof("        %-20.20s: %s", e.getId(), G2sDeviceIdentifier.Utils.toDisplayable(
                        e.getDeviceClass(), e.getDeviceId()));
            }
        }
    }

    // Adds every required device except the device under test as an all-devices slot with its
    // declared permissions. Existing ids are not checked, so callers use it on a map that holds
    // only the device under test.
    private void fillInMissingSecondaryDevices(final TestCaseDefinitionSummary summary, final DeviceMap deviceMap) {
        for (RequiredDevice requiredDevice : summary.getRequirements().getRequiredDeviceMapping().getRequiredDevices()) {
            if (requiredDevice.isDeviceUnderTest()) {
                continue;
            }
            deviceMap.add(requiredDevice.getId(), requiredDevice.getDeviceClass(), DeviceId.ALL_DEVICES,
                    requiredDevice.getPermissions().getPermissionsString());
        }
    }

    // Adds the same slots but with no device and the permission text "unknown". When
    // addFilteredUniverseEntry later runs updateMap these ids are already present, so "unknown" is
    // what reaches the entry.
    private void fillInMissingSecondaryDevices(final TestCaseDefinitionSummary summary, final LocalDeviceMap deviceMap) {
        for (RequiredDevice requiredDevice : summary.getRequirements().getRequiredDeviceMapping().getRequiredDevices()) {
            if (requiredDevice.isDeviceUnderTest()) {
                continue;
            }
            deviceMap.add(requiredDevice.getId(), requiredDevice.getDeviceClass(), DeviceId.ALL_DEVICES, null, "unknown");
        }
    }

    // Names an option in filter tokens by its label when one is set, and by the raw option
    // expression otherwise.
    private String getOption(final RequiredConfiguration requiredConfiguration) {
        if (requiredConfiguration.getLabel().isEmpty()) {
            return requiredConfiguration.getOption();
        }
        return requiredConfiguration.getLabel();
    }

    // The owner host id from the host map is the identity that every permission check tests
    // against.
    private HostId getOwnerHostId() {
        return getHostMap().getHostId(HostType.OWNER);
    }

    // Every device of the summary's class, inactive ones included, in natural sort order; this
    // order is the order in which processSummary tries the devices.
    private Collection<AbstractDevice> getTargetDevicesUnderTest(final TestCaseDefinitionSummary summary) {
        return new ArrayList<>(sort(getAllDevicesIncludingInactives(
                                      new DeviceIdentifierImpl(summary.getDeviceClass(), DeviceId.ALL_DEVICES))));
    }

    // Evaluates the configurations through hasTheRequiredConfigurations for the same device. On
    // failure the map is completed with "unknown" secondary slots before the filtered entry is
    // added, so the entry lists all required devices.
    private boolean hasRequiredComponents(final TestCaseDefinitionSummary summary,
                                          final G2sFunctionalGroups.DeviceClassFunctionalGroups functionalGroupGsa,
                                          final AbstractDevice targetDeviceUnderTest,
                                          final LocalDeviceMap deviceMap) {
        Result result = hasTheRequiredConfigurations(summary, targetDeviceUnderTest);
        if (!result.isError()) {
            return true;
        }
        fillInMissingSecondaryDevices(summary, deviceMap);
        addFilteredUniverseEntry(summary, functionalGroupGsa, result, deviceMap);
        return false;
    }

    // On failure, fills the map's secondary slots with "unknown" permissions and records the first
    // mismatching configuration's reason and tokens as a filtered entry.
    private boolean hasRequiredConfigurations(final TestCaseDefinitionSummary summary,
                                              final G2sFunctionalGroups.DeviceClassFunctionalGroups functionalGroupGsa,
                                              final AbstractDevice targetDeviceUnderTest,
                                              final LocalDeviceMap deviceMap) {
        Result result = hasTheRequiredConfigurations(summary, targetDeviceUnderTest);
        if (!result.isError()) {
            return true;
        }
        fillInMissingSecondaryDevices(summary, deviceMap);
        addFilteredUniverseEntry(summary, functionalGroupGsa, result, deviceMap);
        return false;
    }

    // Null arguments are rejected by ValidateUtils. The tokens name the functional group as the
    // device's schema defines it for its class and the summary's code, or "Undefined In Schema"
    // when that schema has no such group.
    private boolean hasRequiredFunctionalGroup(final TestCaseDefinitionSummary summary,
                                               final G2sFunctionalGroups.DeviceClassFunctionalGroups functionalGroupGsa,
                                               final RequiredDevice requiredDevice,
                                               final AbstractDevice targetDeviceUnderTest) {
        ValidateUtils.notNull(summary);
        ValidateUtils.notNull(functionalGroupGsa);
        ValidateUtils.notNull(requiredDevice);
        ValidateUtils.notNull(targetDeviceUnderTest);

        if (hasTheRequiredFunctionalGroup(summary, targetDeviceUnderTest)) {
            return true;
        }

        String functionalGroupName = "Undefined In Schema";
        G2sFunctionalGroups.FunctionalGroup functionalGroup = targetDeviceUnderTest.getSchemaVersion()
                    .getFunctionalGroups().getFunctionalGroup(targetDeviceUnderTest.getDeviceClass(),
                    summary.getFunctionalGroupCode().getValue());
        if (functionalGroup != null) {
            functionalGroupName = functionalGroup.getName();
        }
        Result result = new Result(UniverseEntry.FilteredReason.MISSING_REQUIRED_FUNCTIONAL_GROUP, "requiredDevice", requiredDevice,
                "name", functionalGroupName, "code", summary.getFunctionalGroupCode().getValue()
        );
        addFilteredUniverseEntry(summary, functionalGroupGsa, targetDeviceUnderTest, result);
        return false;
    }

    // The tokens add the minor group to the group name and code; the filtered entry carries the
    // device under test, with secondaries as all-devices slots.
    private boolean hasRequiredMinorFunctionalGroup(final TestCaseDefinitionSummary summary,
                                          final G2sFunctionalGroups.DeviceClassFunctionalGroups functionalGroupGsa,
                                          final RequiredDevice requiredDevice,
                                          final AbstractDevice targetDeviceUnderTest) {
        if (hasTheRequiredMinorFunctionalGroup(summary, targetDeviceUnderTest)) {
            return true;
        }

        G2sFunctionalGroups.FunctionalGroup functionalGroup = targetDeviceUnderTest.getSchemaVersion()
                .getFunctionalGroups().getFunctionalGroup(targetDeviceUnderTest.getDeviceClass(),
                        summary.getFunctionalGroupCode().getValue());
        Result result = new Result(UniverseEntry.FilteredReason.MISSING_REQUIRED_MINOR_FUNCTIONAL_GROUP, "requiredDevice", requiredDevice,
                "name", functionalGroup.getName(), "code", summary.getFunctionalGroupCode().getValue(),
                "minor-functional-group", summary.getMinorFunctionalGroup());
        addFilteredUniverseEntry(summary, functionalGroupGsa, targetDeviceUnderTest, result);
        return false;
    }

    // Filters with PERMISSION_MISMATCH and records the declared permissions as tokens.
    private boolean hasRequiredPermissions(final TestCaseDefinitionSummary summary,
                                           final G2sFunctionalGroups.DeviceClassFunctionalGroups functionalGroupGsa,
                                           final RequiredDevice requiredDevice,
                                           final AbstractDevice targetDeviceUnderTest) {
        if (hasTheRequiredPermissions(requiredDevice, targetDeviceUnderTest)) {
            return true;
        }
        Result result = new Result(UniverseEntry.FilteredReason.PERMISSION_MISMATCH, "requiredDevice", requiredDevice,
                                   "permissions", requiredDevice.getPermissions());
        addFilteredUniverseEntry(summary, functionalGroupGsa, targetDeviceUnderTest, result);
        return false;
    }

    // A mapping of size 1 holds only the device under test, so there is nothing to match.
    // Otherwise each secondary required device must resolve to a real device: the first sorted
    // candidate that the survey enables, whose permissions fit and, for EGM-endpoint summaries,
    // that is itself enabled, is appended to deviceMap. The first secondary with no candidate, or
    // no fitting one, ends the search with one filtered entry, and later secondaries are not
    // examined.
    private boolean hasSecondaryDevices(final TestCaseDefinitionSummary summary,
                                        final G2sFunctionalGroups.DeviceClassFunctionalGroups functionalGroupGsa,
                                        final AbstractDevice targetDeviceUnderTest,
                                        final LocalDeviceMap deviceMap) {
        RequiredDeviceMapping requiredDeviceMap = summary.getRequirements().getRequiredDeviceMapping();
        if (requiredDeviceMap.getSize() == 1) {
            infof("        There are no secondary required devices.");
            return true;
        }
        ValidateUtils.isEquals(1L, deviceMap, "The device map must be of size 1");

        for (RequiredDevice secondaryRequiredDevice : requiredDeviceMap.getRequiredDevices()) {
            if (secondaryRequiredDevice.isDeviceUnderTest()) {
                continue;
            }

            Collection<AbstractDevice> secondaryDevices = areThereAnyRealSecondaryRequiredDevices(
                    summary, functionalGroupGsa, targetDeviceUnderTest, secondaryRequiredDevice);
            if (secondaryDevices.isEmpty()) {
                return false;
            }

            boolean found = false;
            for (AbstractDevice secondaryDevice : secondaryDevices) {
                infof("            Consider secondary device: %s", secondaryDevice);
                // The three conditions short-circuit in order, so permission logging appears only
                // for candidates the survey enables.
                if (checkIfSecondaryDeviceEnabledInSurvey(targetDeviceUnderTest, secondaryRequiredDevice, secondaryDevice)
                        && checkPermissionsOfSecondaryDevice(secondaryRequiredDevice, secondaryDevice)
                        && (summary.getEndPoint() != Endpoint.EGM || secondaryDevice.isEnabled())) {
                    infof("            Picked secondary device: %s/%s", secondaryRequiredDevice, secondaryDevice);
                    deviceMap.add(secondaryRequiredDevice.getId(), secondaryDevice,
                            secondaryRequiredDevice.getPermissions().getPermissionsString());
                    found = true;
                    break;
                }
            }
            if (!found) {
                Result result = new Result(UniverseEntry.FilteredReason.SECONDARY_REQUIRED_DEVICE_NOT_FOUND,
                       "requiredDevice", targetDeviceUnderTest,
                       "secondaryRequiredDevice", secondaryRequiredDevice);
                // deviceMap already holds the secondaries picked before this one; updateMap fills
                // the rest as all-devices slots.
                addFilteredUniverseEntry(summary, functionalGroupGsa, result, deviceMap);
                return false;
            }
        }
        return true;
    }

    // Returns a Result for the first failing configuration, or a non-error Result when the list is
    // empty or every value matches. The device must be in the EGM survey before any configuration
    // is evaluated; otherwise MISSING_REAL_DEVICE is returned.
    private Result hasTheRequiredConfigurations(final TestCaseDefinitionSummary summary,
                                                final AbstractDevice targetDeviceUnderTest) {
        if (summary.getRequirements().getRequiredConfigurations().isEmpty()) {
            return new Result();
        }

        infof("    Process Required Configurations");
        infof("        deviceUnderTest: %s [%s]", targetDeviceUnderTest, targetDeviceUnderTest.getClass());
        G2sSurveyDevice surveyDevice = getEgmSurvey().getDevice(targetDeviceUnderTest);
        if (surveyDevice == null) {
            errorf("        The device %s is not in the EGM survey.  Please tell Quinn.",
                    targetDeviceUnderTest);
            return new Result(UniverseEntry.FilteredReason.MISSING_REAL_DEVICE, "requiredDevice", targetDeviceUnderTest);
        }
        RequiredConfigurations requiredConfigurations = summary.getRequirements().getRequiredConfigurations();
        for (RequiredConfiguration requiredConfiguration : requiredConfigurations.getRequiredConfigurations()) {
            infof("            requiredConfiguration: %s", requiredConfiguration);

            // Options that begin with "command." are Groovy run through GroovyUtil, with the
            // device bound as deviceUnderTest and its option list as command. They need the option
            // list to have been fetched, and MISSING_CONFIGURATION_INFO is returned when it is
            // null.
            if (requiredConfiguration.getOption().startsWith("command.")) {
                OptionConfigOptionList2 options = targetDeviceUnderTest.getOptionList();
                if (options == null) {
                    warnf("We need the options for device %s but nobody fetched them.", targetDeviceUnderTest);
                    return new Result(UniverseEntry.FilteredReason.MISSING_CONFIGURATION_INFO);
                }
                infof("                options      : %s", options);
                try {
                    Binding binding = GroovyUtil.newBinding();
                    binding.setVariable("deviceUnderTest", targetDeviceUnderTest);
                    binding.setVariable("command", options);
                    infof("                option       : %s", requiredConfiguration.getOption());
                    Object value = GroovyUtil.executeGroovyScript(binding, requiredConfiguration.getOption());
                    infof("                expectedValue: '%s'", requiredConfiguration.getValue());
                    infof("                value        : '%s'", value);
                    if (doTheyMatch(requiredConfiguration, value)) {
                        infof("                They match!  :-)");
                    } else {
                        infof("                They do not match.  :-(");
                        return new Result(UniverseEntry.FilteredReason.WRONG_CONFIGURATION_VALUE, "option", getOption(requiredConfiguration),
                                "expectedValue", requiredConfiguration.getValue(), "value", value);
                    }
                } catch (GroovyUtil.GroovyUtilException e) {
                    errorf(e, "Unable to execute groovy '%s'", requiredConfiguration.getOption());
                }
            } else {
                // A profile-based option on a device whose profile was not updated only logs a
                // warning, and evaluation still proceeds.
                if (requiredConfiguration.getOption().contains(".profile.") && !targetDeviceUnderTest.isProfileUpdated()) {
                    warnf("                It appears the EGM Survey did not update the profile for device %s.  Please tell Quinn.",
                            targetDeviceUnderTest);
                }

                // Other options run in a new GroovyShell whose binding, built through
                // CaldaNixBinding, exposes only the device under test under
                // DeviceIdDefinition.DEVICE_UNDER_TEST.
                CaldaNixBinding binding = new CaldaNixBinding();
                binding.setVariable(DeviceIdDefinition.DEVICE_UNDER_TEST, targetDeviceUnderTest);
                GroovyShell groovyEngine = new GroovyShell(binding.toBinding());
                try {
                    Object result = groovyEngine.evaluate(requiredConfiguration.getOption());
                    infof("                result: '%s'", result);
                    infof("                value : '%s'", requiredConfiguration.getValue());
                    // The text is taken before matching so that the token shows the evaluated
                    // value; a null result makes toString throw, and the catch below turns that
                    // into INTERNAL_ERROR.
                    String str = result.toString();
                    if (doTheyMatch(requiredConfiguration, result)) {
                        infof("                They match!  :-)");
                    } else {
                        infof("                They do not match.  :-(");
                        return new Result(UniverseEntry.FilteredReason.WRONG_CONFIGURATION_VALUE, "option", getOption(requiredConfiguration),
                                "expectedValue", requiredConfiguration.getValue(), "value", str);
                    }
                } catch (Exception e) {
                    errorf(e, "Unable to execute the Groovy expression '%s'.", requiredConfiguration.getOption());
                    return new Result(UniverseEntry.FilteredReason.INTERNAL_ERROR);
                }
            }
        }
        return new Result();
    }

    // Transport-class summaries pass whatever groups the device has; otherwise the device must
    // have the summary's functional group code enabled.
    private boolean hasTheRequiredFunctionalGroup(final TestCaseDefinitionSummary summary,
                                                  final AbstractDevice targetDeviceUnderTest) {
        infof("        Has Required Functional Group?");
        infof("            summary.functionalGroup               : %s", summary.getFunctionalGroupCode());
        infof("            targetDeviceUnderTest                 : %s", targetDeviceUnderTest);
        infof("            targetDeviceUnderTest.functionalGroups: %d",
                targetDeviceUnderTest.getFunctionalGroups().size());
        for (FunctionalGroup functionalGroup : targetDeviceUnderTest.getFunctionalGroups()) {
            infof("                Functional Group: %s", functionalGroup);
        }

        if ("transport".equals(summary.getGsaClass())) {
            return true;
        }

        if (targetDeviceUnderTest.isFunctionalGroupEnabled(summary.getFunctionalGroupCode().getValue())) {
            infof("            Required Device has the required functional group.");
            return true;
        }
        infof("            Required Device is missing the required functional group.");
        return false;
    }

    // Passes for transport-class summaries and for summaries with an empty minor group; otherwise
    // the major group must be enabled and the minor group present under it.
    private boolean hasTheRequiredMinorFunctionalGroup(final TestCaseDefinitionSummary summary,
                                                  final AbstractDevice targetDeviceUnderTest) {
        infof("        Has Required Minor Functional Group?");
        infof("            summary.functionalGroup               : %s", summary.getFunctionalGroupCode());
        infof("            summary.minorFunctionalGroup          : %s", summary.getMinorFunctionalGroup());
        infof("            targetDeviceUnderTest                 : %s", targetDeviceUnderTest);
        infof("            targetDeviceUnderTest.functionalGroups: %d",
                targetDeviceUnderTest.getFunctionalGroups().size());
        for (FunctionalGroup functionalGroup : targetDeviceUnderTest.getFunctionalGroups()) {
            infof("                Functional Group: %s", functionalGroup);
        }

        if ("transport".equals(summary.getGsaClass())) {
            return true;
        }

        if (summary.getMinorFunctionalGroup().isEmpty()) {
            return true;
        }

        if (!targetDeviceUnderTest.isFunctionalGroupEnabled(summary.getFunctionalGroupCode().getValue())) {
            infof("            Required Device is missing the required functional group.");
            return false;
        }

        if (targetDeviceUnderTest.isMinorFunctionalGroupPresent(summary.getFunctionalGroupCode().getValue(),
                                                                summary.getMinorFunctionalGroup())) {
            infof("            Required Device has the required functional group/minor functional group.");
            return true;
        }
        return false;
    }

    // Returns true at the first permission that grants access. EGM_OWNED sets the result to false,
    // but it is reached only while the result is already false, so it just logs a warning; for
    // example, [EGM_OWNED, OWNER] is true for a device the owner host owns. An empty permission
    // list is false.
    private boolean hasTheRequiredPermissions(
                                    final RequiredDevice requiredDevice,
                                    final AbstractDevice targetDeviceUnderTest) {
        infof("        Has The Required Permissions?");
        infof("            requiredDevice            : %s", requiredDevice);
        infof("            requiredDevice.permissions: %s", requiredDevice.getPermissions());
        infof("            targetDeviceUnderTest     : %s", targetDeviceUnderTest);
        infof("                targetDeviceUnderTest.ownerId: %s", targetDeviceUnderTest.getOwnerId());
        infof("                targetDeviceUnderTest.guests : %s", targetDeviceUnderTest.getGuestHosts());
        boolean result = false;
        for (DevicePermissionType permission : requiredDevice.getPermissions().getPermissions()) {
            switch (permission) {
                case GUEST: {
                    infof("                    GUEST");
                    infof("                        isDeviceGuest: %s", isGuestOfDevice(targetDeviceUnderTest));
                    infof("                        isOwner      : %s", isOwnerOfDevice(targetDeviceUnderTest));
                    boolean found = false;
                    if (isGuestOfDevice(targetDeviceUnderTest) && !isOwnerOfDevice(targetDeviceUnderTest)) {
                        found = true;
                    }
                    result |= found;
                    break;
                }
                case OWNER: {
                    boolean found = isOwnerOfDevice(targetDeviceUnderTest);
                    result |= found;
                    break;
                }
                case CONFIGURATOR: {
                    boolean found = targetDeviceUnderTest.isConfigHost(getOwnerHostId());
                    result |= found;
                    break;
                }
                case EGM_OWNED: {
                    result = false;
                    warnf("The TCD is using the permission %s which is not supported", permission);
                    break;
                }
                case NON_GUEST: {
                    infof("                    NON-GUEST");
                    infof("                        ownerHostId                            : %s", getOwnerHostId());
                    infof("                        targetDeviceUnderTest.host             : %s", targetDeviceUnderTest.getHost());
                    infof("                        targetDeviceUnderTest.isOwner(%s)      : %s", getOwnerHostId(),
                            targetDeviceUnderTest.isOwner(getOwnerHostId()));
                    infof("                        targetDeviceUnderTest.isDeviceGuest(%s): %s", getOwnerHostId(),
                            targetDeviceUnderTest.isDeviceGuest(getOwnerHostId()));

                    // NON_GUEST holds when the owner host is neither the owner nor a device guest
                    // of the target.
                    boolean found = !targetDeviceUnderTest.isOwner(getOwnerHostId()) &&
                            !targetDeviceUnderTest.isDeviceGuest(getOwnerHostId());
                    result |= found;
                    break;
                }
                default:
                    break;
            }

            infof("                permission: %s = %s", permission, result);
            if (result) {
                infof("            Required Device has the required permissions.");
                return result;
            }
        }

        infof("            Required Device does not have the required permissions.");
        return result;
    }

    // Only GAME_PLAY devices are ever skipped here. The checks run in order: inactive, then
    // EGM-disabled, then host-disabled, the last only when this builder's endpoint is EGM. A
    // skipped device gets no entry at all, which is why processSummary calls this before its
    // entry-count check.
    private boolean isGamePlayDeviceEgmDisabled(final AbstractDevice targetDeviceUnderTest) {
        if (!targetDeviceUnderTest.getDeviceClass().equals(DeviceClass.GAME_PLAY)) {
            return false;
        }
        if (!targetDeviceUnderTest.isDeviceActive()) {
            infof("    Consider Target Device Under Test: %s", targetDeviceUnderTest);
            infof("        Game Play device is deviceActive=\"false\" and will therefore will be ignored.");
            return true;
        }
        if (!targetDeviceUnderTest.isEgmEnabled()) {
            infof("    Consider Target Device Under Test: %s", targetDeviceUnderTest);
            infof("        Game Play device is egmEnabled=\"false\" and will therefore will be ignored.");
            return true;
        }
        if (!targetDeviceUnderTest.isHostEnabled() && getEndPoint() == Endpoint.EGM) {
            infof("    Consider Target Device Under Test: %s", targetDeviceUnderTest);
            infof("        Game Play device is hostEnabled=\"false\" and will therefore will be ignored.");
            return true;
        }
        return false;
    }

    // Both helpers ask the device about the owner host id taken from the host map.
    private boolean isGuestOfDevice(final AbstractDevice deviceUnderTest) {
        return deviceUnderTest.isGuestHost(getOwnerHostId());
    }

    private boolean isOwnerOfDevice(final AbstractDevice deviceUnderTest) {
        return deviceUnderTest.isOwner(getOwnerHostId());
    }

    // Holds only a placeholder device under test: the summary's device class with
    // DeviceId.ALL_DEVICES.
    private DeviceMap makeDeviceMap(final TestCaseDefinitionSummary summary) {
        DeviceMap deviceMap = new DeviceMap();
        G2sDeviceIdentifier fakeDeviceUnderTest = makeFakeDevice(summary);
        deviceMap.add(DeviceIdDefinition.DEVICE_UNDER_TEST, fakeDeviceUnderTest);
        return deviceMap;
    }

    // Continuous summaries get only the placeholder, and the given device is dropped; others get
    // the concrete device plus every secondary as an all-devices slot.
    private DeviceMap makeDeviceMap(final TestCaseDefinitionSummary summary,
                                    final G2sDeviceIdentifier deviceUnderTest) {
        if (summary.isContinuous()) {
            return makeDeviceMap(summary);
        }

        DeviceMap deviceMap = new DeviceMap();
        deviceMap.add(DeviceIdDefinition.DEVICE_UNDER_TEST, deviceUnderTest);

        for (RequiredDevice requiredDevice : summary.getRequirements().getRequiredDeviceMapping().getRequiredDevices()) {
            if (requiredDevice.isDeviceUnderTest()) {
                continue;
            }
            deviceMap.add(requiredDevice.getId(), requiredDevice.getDeviceClass(), DeviceId.ALL_DEVICES,
                    requiredDevice.getPermissions().getPermissionsString());
        }
        return deviceMap;
    }

    // Builds the same map as makeDeviceMap(summary, device), reusing fillInMissingSecondaryDevices
    // for the secondary slots.
    private DeviceMap makeDeviceMapFromRequiredDeviceMapping(final TestCaseDefinitionSummary summary,
                                                            final G2sDeviceIdentifier deviceUnderTest) {
        if (summary.isContinuous()) {
            return makeDeviceMap(summary);
        }

        DeviceMap deviceMap = new DeviceMap();
        deviceMap.add(DeviceIdDefinition.DEVICE_UNDER_TEST, deviceUnderTest);
        fillInMissingSecondaryDevices(summary, deviceMap);
        return deviceMap;
    }

    private G2sDeviceIdentifier makeFakeDevice(final TestCaseDefinitionSummary summary) {
        return new DeviceIdentifierImpl(summary.getDeviceClass(), DeviceId.ALL_DEVICES);
    }

    // In trial mode only non-continuous summaries of the COR functional group are considered. A
    // summary whose GSA class has no functional group in the schema, or that has no device under
    // test, is logged and gets no entry. The test-mode, host and network-service checks follow,
    // and each failure adds one filtered entry with a placeholder device before any device of the
    // summary's class is tried.
    private void processSummary(final TestCaseDefinitionSummary summary) {
        infof("Consider %s", summary);

        if (isTrialMode()) {
            if (summary.isContinuous()) {
                infof("In trial mode, we are skipping continuous entry %s.", summary.getId());
                return;
            }
            if (!summary.getFunctionalGroupCode().equals(FunctionalGroupCode.COR)) {
                infof("In trial mode, we are skipping not-COR entry %s.", summary.getId());
                return;
            }
        }

        // DeviceClass.getInstanceByElementName maps the GSA class text to a device class, whose
        // functional groups are then looked up in the schema.
        G2sFunctionalGroups.DeviceClassFunctionalGroups functionalGroupGsa = getSchemaVersion().getFunctionalGroups()
                .getFunctionalGroup(DeviceClass.getInstanceByElementName(summary.getGsaClass()));
        if (functionalGroupGsa == null) {
            errorf("Failed to find Functional Group for GSA Class '%s'", summary.getGsaClass());
            return;
        }

        RequiredDevice requiredDevice = summary.getRequirements().getRequiredDeviceMapping().getDeviceUnderTest();
        if (requiredDevice == null) {
            warnf("TCD %s does not have a required device defined.  We do not process TCDs that have no required device.",
                        summary.getId());
            return;
        }

        Result result;
        result = checkForCvtTestMode(summary);
        if (result.isError()) {
            infof("        Wrong CVT Test Mode");
            addFilteredUniverseEntry(summary, functionalGroupGsa, result);
            return;
        }

        result = checkForRequiredHosts(summary);
        if (result.isError()) {
            infof("           Missing required hosts");
            addFilteredUniverseEntry(summary, functionalGroupGsa, result);
            return;
        }

        result = checkForRequiredNetworkServices(summary);
        if (result.isError()) {
            infof("           Missing required network services");
            addFilteredUniverseEntry(summary, functionalGroupGsa, result);
            return;
        }

        // An empty device list yields one filtered entry that names the facet of the required
        // device class.
        Collection<AbstractDevice> targettDevicesUnderTest = getTargetDevicesUnderTest(summary);
        if (targettDevicesUnderTest.isEmpty()) {
            infof("    Missing required device under test.");
            addFilteredUniverseEntry(summary, functionalGroupGsa,
                                     new Result(UniverseEntry.FilteredReason.MISSING_DEVICE_UNDER_TEST, "requiredDevice",
                                                summary.getRequirements().getRequiredDeviceMapping()
                                                       .getDeviceUnderTest().getDeviceClass().getFacet()));
            return;
        }

        for (AbstractDevice targetDeviceUnderTest : targettDevicesUnderTest) {
            if (isGamePlayDeviceEgmDisabled(targetDeviceUnderTest)) {
                continue;
            }

            // Each non-continuous target device must produce exactly one entry, filtered or not;
            // with addCount at 10 before the call it must be 11 after. Continuous summaries are
            // exempt because their entries address all devices, and addUniverseEntry replaces or
            // drops the repeats.
            int count = addCount;
            processTargetDeviceUnderTest(summary, functionalGroupGsa, requiredDevice, targetDeviceUnderTest);
            if (!summary.isContinuous()) {
                ValidateUtils.isTrue(count + 1 == addCount,
                        "We should have added an entry for target device %s but we did not", targetDeviceUnderTest);
            }
        }
    }

    // Chains the device checks with && so that the first failure decides the filter reason and
    // later checks never run; each check adds its own filtered entry before it returns false. The
    // order is permissions, functional group, minor functional group, configurations, components,
    // survey enablement, EGM enablement and secondary devices. Only when all pass is a runnable
    // entry built from deviceMap, which by then also holds the picked secondary devices.
    private void processTargetDeviceUnderTest(
            final TestCaseDefinitionSummary summary,
            final G2sFunctionalGroups.DeviceClassFunctionalGroups functionalGroupGsa,
            final RequiredDevice requiredDevice,
            final AbstractDevice targetDeviceUnderTest) {
        infof("    Consider Target Device Under Test: %s", targetDeviceUnderTest);

        LocalDeviceMap deviceMap = createDeviceMap(summary, targetDeviceUnderTest, requiredDevice);
        if (hasRequiredPermissions(summary, functionalGroupGsa, requiredDevice, targetDeviceUnderTest)
                && hasRequiredFunctionalGroup(summary, functionalGroupGsa, requiredDevice, targetDeviceUnderTest)
                && hasRequiredMinorFunctionalGroup(summary, functionalGroupGsa, requiredDevice, targetDeviceUnderTest)
                && hasRequiredConfigurations(summary, functionalGroupGsa, targetDeviceUnderTest, deviceMap)) {
            if (hasRequiredComponents(summary, functionalGroupGsa, targetDeviceUnderTest, deviceMap)
                    && checkIfDeviceUnderTestEnabledInSurvey(summary, functionalGroupGsa, targetDeviceUnderTest, targetDeviceUnderTest)
                    && checkIfDeviceEgmEnabled(summary, functionalGroupGsa, targetDeviceUnderTest, targetDeviceUnderTest)
                    && hasSecondaryDevices(summary, functionalGroupGsa, targetDeviceUnderTest, deviceMap)) {
                infof("        Add Universe Entry");
                UniverseEntry entry = new UniverseEntry(summary, functionalGroupGsa);

                DeviceMap deviceMap2 = deviceMap.toDeviceMap();
                entry.setDeviceMap(deviceMap2);

                addUniverseEntry(entry);
            }
        }
    }

    // Copies before sorting so the caller's collection is left as it was; it relies on
    // AbstractDevice's natural ordering, which fixes the order in which devices are tried.
    private Collection<AbstractDevice> sort(final Collection<AbstractDevice> devices) {
        List<AbstractDevice> result = new ArrayList<>(devices);
        Collections.sort(result);
        return result;
    }

    // Adds each required device whose id is not yet in the map as an all-devices slot without a
    // device, and leaves existing ids, including the device under test, as they are.
    private void updateMap(final LocalDeviceMap deviceMap, final TestCaseDefinitionSummary summary) {
        for (RequiredDevice requiredDevice : summary.getRequirements().getRequiredDeviceMapping().getRequiredDevices()) {
            if (deviceMap.contains(requiredDevice.getId())) {
                continue;
            }
            deviceMap.add(requiredDevice.getId(), requiredDevice.getDeviceClass(), DeviceId.ALL_DEVICES, null,
                    requiredDevice.getPermissions().getPermissionsString());
        }
    }

    // Working map used while matching devices. Entries keep the chosen AbstractDevice beside its
    // class and id, in insertion order, and add does not prevent duplicate ids.
    private class LocalDeviceMap implements UberCollection {
        private final List<LocalDeviceMapEntry> entries;

        LocalDeviceMap() {
            this.entries = new ArrayList<>();
        }

        public int getSize() {
            return this.entries.size();
        }

        public boolean isEmpty() {
            return this.entries.isEmpty();
        }

        @Override
        public String toString() {
            return "LocalDeviceMap( " + this.entries.size() + " )";
        }

        void add(final DeviceIdDefinition id, final AbstractDevice device, final String permissions) {
            this.entries.add(new LocalDeviceMapEntry(id, device, permissions));
        }

        void add(final DeviceIdDefinition id, final DeviceClass deviceClass, final DeviceId deviceId,
                 final AbstractDevice device, final String permissions) {
            this.entries.add(new LocalDeviceMapEntry(id, deviceClass, deviceId, device, permissions));
        }

        /**
         * Linear scan that compares ids with equals.
         */
        boolean contains(final DeviceIdDefinition id) {
            for (LocalDeviceMapEntry entry : this.entries) {
                if (entry.getId().equals(id)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Drops the AbstractDevice references; only id, class, device id and permissions reach the
         * entry's DeviceMap.
         */
        DeviceMap toDeviceMap() {
            DeviceMap deviceMap = new DeviceMap();
            for (LocalDeviceMapEntry entry : this.entries) {
                deviceMap.add(entry.getId(), entry.getDeviceClass(), entry.getDeviceId(), entry.getPermissions());
            }
            return deviceMap;
        }

        class LocalDeviceMapEntry {
            private final AbstractDevice device;
            private final DeviceClass deviceClass;
            private final DeviceId deviceId;
            private final DeviceIdDefinition id;
            private final String permissions;

            /**
             * Takes class and id from the device, so device must not be null here; the
             * five-argument form accepts null for unresolved slots.
             */
            LocalDeviceMapEntry(final DeviceIdDefinition id, final AbstractDevice device, final String permissions) {
                this(id, device.getDeviceClass(), device.getDeviceId(), device, permissions);
            }

            LocalDeviceMapEntry(final DeviceIdDefinition id, final DeviceClass deviceClass,
                                final DeviceId deviceId, final AbstractDevice device, final String permissions) {
                this.id = id;
                this.deviceClass = deviceClass;
                this.deviceId = deviceId;
                this.device = device;
                this.permissions = permissions;
            }

            public String getPermissions() {
                return permissions;
            }

            @Override
            public String toString() {
                return "LocalDeviceMapEntry( "
                        + "id=" + this.id
                        + ", deviceClass=" + this.deviceClass
                        + ", deviceId=" + this.deviceId
                        + ", device=" + this.device
                        + " )";
            }

            DeviceClass getDeviceClass() {
                return this.deviceClass;
            }

            DeviceId getDeviceId() {
                return this.deviceId;
            }

            DeviceIdDefinition getId() {
                return this.id;
            }
        }
    }

    // Outcome of one check. The no-argument form means success with NOT_FILTERED, and any form
    // given a reason is an error. Trailing arguments are key/value pairs turned into tokens:
    // ("cvtTestMode", mode) becomes the token cvtTestMode with the mode formatted by %s, and an
    // odd count fails validation.
    private static class Result {
        private final boolean error;
        private final UniverseEntry.FilteredReason filteredReason;
        private final TokenList tokenList;

        Result() {
            this(false, UniverseEntry.FilteredReason.NOT_FILTERED);
        }

        Result(final UniverseEntry.FilteredReason filteredReason, final Object... args) {
            this(true, filteredReason, args);
        }

        Result(final boolean error, final UniverseEntry.FilteredReason filteredReason, final Object... args) {
            this.error = error;
            this.filteredReason = filteredReason;
            this.tokenList = new TokenList();
            // Keys are converted with toString, so each key argument must be non-null.
            ValidateUtils.isTrue(args.length % 2 == 0);
            for (int i = 0; i < args.length; i += 2) {
                this.tokenList.add(args[i].toString(), TextUtil.format("%s", args[i + 1]));
            }
        }

        UniverseEntry.FilteredReason getFilteredReason() {
            return filteredReason;
        }

        TokenList getTokenList() {
            return tokenList;
        }

        boolean isError() {
            return this.error;
        }
    }

    // Holds all entries that share one makeKey prefix, bucketed by full test case id in a map from
    // CollectionUtil.newTreeMap; that map's iteration order decides which ids count as the first
    // five.
    private class TrialNode {
        private final Map<TestCaseId, EntryList> entries;
        private final String key;

        /**
         * The key is recomputed from the first entry, and applyTrialMode files the node under that
         * same key.
         */
        TrialNode(final UniverseEntry entry) {
            this.key = makeKey(entry);
            this.entries = CollectionUtil.newTreeMap("entries", TestCaseId.class);
        }

        @Override
        public String toString() {
            return "TrialNode( key=" + key + ", entries=" + entries.size() + " )";
        }

        /**
         * Creates the bucket for a new test case id, then lets EntryList decide whether the entry
         * gets TRIAL_LICENSE.
         */
        void add(final UniverseEntry entry) {
            EntryList entryList = entries.get(entry.getTestCaseId());
            if (entryList == null) {
                entryList = new EntryList();
                entries.put(entry.getTestCaseId(), entryList);
            }
            entryList.add(entry);
        }

        String getKey() {
            return key;
        }

        /**
         * Skips the first five test case buckets and returns every entry of the rest; with seven
         * ids, all entries of the sixth and seventh are throw-aways. A node with five or fewer ids
         * returns an empty list.
         */
        Collection<UniverseEntry> getThrowAways() {
            List<UniverseEntry> result = new ArrayList<>();
            int count = 0;
            for (EntryList entry: entries.values()) {
                if (++count > 5) {
                    result.addAll(entry.getEntries());
                }
            }
            return result;
        }

        /**
         * Entries that share one test case id; add leaves at most one entry unfiltered by marking
         * later ones.
         */
        private class EntryList {
            private final List<UniverseEntry> entries;

            EntryList() {
                this.entries = new ArrayList<>();
            }

            /**
             * The first entry is stored as it is. A later unfiltered entry is marked TRIAL_LICENSE
             * when an earlier one is still unfiltered: three unfiltered entries leave the first
             * alone and mark the second and third, while an entry that follows only filtered ones
             * stays unfiltered.
             */
            void add(final UniverseEntry entry) {
                if (!this.entries.isEmpty()) {
                    boolean allFiltered = true;
                    for (UniverseEntry e : this.entries) {
                        if (!e.isFiltered()) {
                            allFiltered = false;
                            break;
                        }
                    }
                    if (!allFiltered && !entry.isFiltered()) {
                        entry.setFilteredReason(UniverseEntry.FilteredReason.TRIAL_LICENSE);
                    }
                }

                this.entries.add(entry);
            }

            /**
             * Returns the backing list itself, which getThrowAways copies with addAll.
             */
            Collection<UniverseEntry> getEntries() {
                return this.entries;
            }
        }
    }
}
