/*
 * Collects which option groups and options each device class needs, taken from test case
 * requirements. The package-private add parses each required configuration whose option starts
 * with command.optionList and resolves the device to a DeviceClass through the requirements'
 * device mapping. It stores one OptionConfigEntry per distinct device class, group and option,
 * while the public add stores entries without that check. getEntries then filters the stored list
 * by device class.
 */
package com.caldanix.cvt.engine.services.tcd;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.RequiredConfiguration;
import com.caldanix.cvt.core.types.tcd.RequiredDevice;
import com.caldanix.cvt.core.types.tcd.Requirements;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uber.prime.logger.LoggerProvider;
import uber.prime.types.UberCollection;
import uber.prime.utils.ValidateUtils;

public class OptionConfigDatabase
extends LoggerProvider
implements UberCollection {

    /**
     * Kept in insertion order; duplicates can arise only through the public add.
     */
    private final List<OptionConfigEntry> entries = new ArrayList<>();

    public OptionConfigDatabase() {
        super(OptionConfigDatabase.class, "ocd");
    }

    /**
     * Appends without checking for an equal entry, unlike the requirements-based add.
     */
    public void add(final TestCaseId testCaseId, final DeviceClass deviceClass, final String optionGroupId, final String optionId) {
        this.entries.add(new OptionConfigEntry(testCaseId, deviceClass, optionGroupId, optionId));
    }

    /**
     * Returns a new list on each call, so callers may modify it without affecting the database; a
     * device class with no entries gives an empty list.
     */
    public Collection<OptionConfigEntry> getEntries(final DeviceClass deviceClass) {
        final List<OptionConfigEntry> result = new ArrayList<>();
        for (final OptionConfigEntry entry : this.entries) {
            if (entry.getDeviceClass().equals(deviceClass)) {
                result.add(entry);
            }
        }
        return result;
    }

    public int getSize() {
        return this.entries.size();
    }

    public boolean isEmpty() {
        return this.entries.isEmpty();
    }

    /**
     * Entries are deduplicated on device class, group and option only, so when two test cases need
     * the same option, the stored entry keeps the test case that was added first.
     */
    void add(final TestCaseId testCaseId, final Requirements requirements) {
        if (requirements.getRequiredConfigurations().isEmpty()) {
            return;
        }
        for (final RequiredConfiguration requiredConfiguration : requirements.getRequiredConfigurations().getRequiredConfigurations()) {
            if (!requiredConfiguration.getOption().startsWith("command.optionList")) {
                continue;
            }
            debugf("    %s",testCaseId);
            debugf("        %s",requiredConfiguration);
            // get(<device>)[<index>].<optionGroupId>.<optionId>
            final Pattern pattern = Pattern.compile("get[(]([^)]+)[)][\\[]([^\\]]+)[\\]][.]([^.]+)[.]([^.]+)");
            final Matcher matcher = pattern.matcher(requiredConfiguration.getOption());
            // find() searches anywhere in the option, so text before get( and after the option id
            // is accepted.
            if (!matcher.find()) {
                ValidateUtils.fail("We are unable to deal with <%s /> with value '%s'",new Object[]{"required-configuration",requiredConfiguration.getOption()});
            }
            ValidateUtils.isEquals(4L,matcher.groupCount(),"The regexp got the wrong number of groups.",new Object[0]);
            final String deviceString = matcher.group(1);
            debugf("        deviceString  : %s",deviceString);
            // Only the part before the first dot names the device, so host.a gives host.
            final String[] bits = deviceString.split("[.]");
            ValidateUtils.isTrue(bits != null && bits.length > 0,"We are unable to deal with <%s /> with value '%s'",new Object[]{"required-configuration",requiredConfiguration.getOption()});
            final String deviceId = bits[0];
            debugf("        deviceId      : %s",deviceId);
            // Resolves the device id through the device mapping of the same requirements, which
            // supplies the DeviceClass stored in the entry.
            final RequiredDevice requiredDevice = requirements.getRequiredDeviceMapping().getDevice(deviceId);
            debugf("        requiredDevice: %s",requiredDevice);
            final DeviceClass deviceClass = requiredDevice.getDeviceClass();
            debugf("        deviceClass   : %s",deviceClass);
            ValidateUtils.isTrue(deviceClass != null,"We are unable to deal with <%s /> with value '%s'",new Object[]{"required-configuration",requiredConfiguration.getOption()});
            final String optionGroupId = matcher.group(3);
            debugf("        optionGroupId : %s",optionGroupId);
            final String optionId = matcher.group(4);
            debugf("        optionId      : %s",optionId);
            final OptionConfigEntry newEntry = new OptionConfigEntry(testCaseId, deviceClass, optionGroupId, optionId);
            boolean found = false;
            // This linear scan costs time in proportion to the number of entries already stored.
            for (final OptionConfigEntry entry : this.entries) {
                if (entry.equals(newEntry)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                this.entries.add(newEntry);
            }
        }
    }

    /**
     * Pairs a device class, option group and option with the test case that required it; equality
     * and hash cover only the first three.
     */
    public class OptionConfigEntry {

        private final DeviceClass deviceClass;
        private final String optionGroupId;
        private final String optionId;
        private final TestCaseId testCaseId;

        OptionConfigEntry(final TestCaseId testCaseId, final DeviceClass deviceClass, final String optionGroupId, final String optionId) {
            this.testCaseId = testCaseId;
            this.deviceClass = deviceClass;
            this.optionGroupId = optionGroupId;
            this.optionId = optionId;
        }

        /**
         * Compares device class, option group id and option id in turn, calling equals on each
         * field directly, so each must be non-null.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof OptionConfigEntry)) {
                return false;
            }
            final OptionConfigEntry entry = (OptionConfigEntry)obj;
            if (!this.deviceClass.equals(entry.deviceClass)) {
                return false;
            }
            if (!this.optionGroupId.equals(entry.optionGroupId)) {
                return false;
            }
            return this.optionId.equals(entry.optionId);
        }

        public DeviceClass getDeviceClass() {
            return this.deviceClass;
        }

        public String getOptionGroupId() {
            return this.optionGroupId;
        }

        public String getOptionId() {
            return this.optionId;
        }

        public TestCaseId getTestCaseId() {
            return this.testCaseId;
        }

        @Override
        public int hashCode() {
            // Uses the 17/37 combination over the same three fields as equals, so equal entries
            // hash alike and entries that differ only in test case share a hash.
            int retval = 17;
            retval = retval * 37 + this.deviceClass.hashCode();
            retval = retval * 37 + this.optionGroupId.hashCode();
            retval = retval * 37 + this.optionId.hashCode();
            return retval;
        }

        @Override
        public String toString() {
            return "OptionConfigEntry( testCaseId=" + this.testCaseId + ", deviceClass=" + this.deviceClass + ", optionGroupId=" + this.optionGroupId + ", optionId=" + this.optionId + " )";
        }

    }
}
