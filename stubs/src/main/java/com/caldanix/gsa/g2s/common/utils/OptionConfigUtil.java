// Stand-in for the maker's G2S library: builds optionConfig option changes from an EGM's option list.
package com.caldanix.gsa.g2s.common.utils;

import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigOptionList2;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.datamodel.bindings.optionconfig.OptionConfigChangeOption;
import com.caldanix.gsa.g2s.datamodel.bindings.optionconfig.OptionConfigChangeOptionSkeleton;
import com.caldanix.gsa.g2s.datamodel.bindings.optionconfig.OptionConfigChangeRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class OptionConfigUtil {

    private OptionConfigUtil() {
    }

    /**
     * @return a change of the given option of the device, holding no parameter change yet
     */
    public static OptionConfigChangeOption toChangeOption(final OptionConfigOptionList2.DeviceOptions deviceOptions,
                                                          final String optionGroupId, final String optionId) {
        return new ChangeOption(deviceOptions.getDeviceClass(), deviceOptions.getDeviceId(), optionGroupId, optionId,
                Collections.emptyList());
    }

    /**
     * @param paramPath the parameter, with its enclosing complex parameters, e.g. "G2S_protocolParams.G2S_timeToLive"
     * @return a copy of the change in which that parameter takes the value (replacing an earlier value for it)
     */
    public static OptionConfigChangeOption updateChangeValue(final OptionConfigChangeOption change, final String paramPath,
                                                             final Object value) {
        final List<OptionConfigChangeRequest> changes = new ArrayList<>();
        for (final OptionConfigChangeRequest request : change.getChanges()) {
            if (!(request instanceof ValueChange) || !((ValueChange) request).getParamPath().equals(paramPath)) {
                changes.add(request);
            }
        }
        changes.add(new ValueChange(paramPath, value));
        return new ChangeOption(change.getDeviceClass(), change.getDeviceId(), change.getOptionGroupId(),
                change.getOptionId(), changes);
    }

    /**
     * The new value of one parameter, named by its path.
     */
    public static final class ValueChange implements OptionConfigChangeRequest {

        private final String paramPath;
        private final Object value;

        public ValueChange(final String paramPath, final Object value) {
            this.paramPath = paramPath;
            this.value = value;
        }

        public String getParamPath() {
            return this.paramPath;
        }

        /** @return the last element of the path, e.g. "G2S_timeToLive". */
        public String getParamId() {
            return this.paramPath.substring(this.paramPath.lastIndexOf('.') + 1);
        }

        public Object getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            return this.paramPath + "=" + this.value;
        }
    }

    private static final class ChangeOption extends OptionConfigChangeOptionSkeleton {

        private final DeviceClass deviceClass;
        private final DeviceId deviceId;
        private final String optionGroupId;
        private final String optionId;
        private final List<OptionConfigChangeRequest> changes;

        ChangeOption(final DeviceClass deviceClass, final DeviceId deviceId, final String optionGroupId,
                     final String optionId, final List<OptionConfigChangeRequest> changes) {
            this.deviceClass = deviceClass;
            this.deviceId = deviceId;
            this.optionGroupId = optionGroupId;
            this.optionId = optionId;
            this.changes = Collections.unmodifiableList(new ArrayList<>(changes));
        }

        @Override
        public DeviceClass getDeviceClass() {
            return this.deviceClass;
        }

        @Override
        public DeviceId getDeviceId() {
            return this.deviceId;
        }

        @Override
        public String getOptionGroupId() {
            return this.optionGroupId;
        }

        @Override
        public String getOptionId() {
            return this.optionId;
        }

        @Override
        public Collection<? extends OptionConfigChangeRequest> getChanges() {
            return this.changes;
        }
    }
}
