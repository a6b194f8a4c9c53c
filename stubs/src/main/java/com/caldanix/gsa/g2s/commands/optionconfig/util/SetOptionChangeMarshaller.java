// Stand-in for the maker's G2S library: turns annotated option objects into setOptionChange option changes.
package com.caldanix.gsa.g2s.commands.optionconfig.util;

import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigChangeRequestImpl;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.bindings.optionconfig.OptionConfigChangeOption;
import com.caldanix.gsa.g2s.datamodel.bindings.optionconfig.OptionConfigChangeRequest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A class marked {@link OptionChangePojo} names the option (group, option, complex parameter); each field marked
 * {@link OptionChangeField} is one member parameter: boolean fields become boolean changes, integral fields integer
 * changes, anything else a string change of its text.
 */
public final class SetOptionChangeMarshaller {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface OptionChangePojo {
        String optionGroupId();

        String optionId();

        String paramId();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface OptionChangeField {
        String paramId();
    }

    private final Class<?> paramClass;
    private final G2sDeviceIdentifier targetDevice;
    private final Collection<?> values;

    public SetOptionChangeMarshaller(final Class<?> paramClass, final G2sDeviceIdentifier targetDevice,
            final Collection<?> values) {
        this.paramClass = paramClass;
        this.targetDevice = targetDevice;
        this.values = values;
    }

    /** @return one option change per value object. */
    public Collection<OptionConfigChangeOption> marshall() {
        final OptionChangePojo pojo = paramClass.getAnnotation(OptionChangePojo.class);
        if (pojo == null) {
            throw new IllegalArgumentException(paramClass.getName() + " is not marked @OptionChangePojo.");
        }
        final List<OptionConfigChangeOption> result = new ArrayList<>();
        for (final Object value : values) {
            final OptionConfigChangeRequestImpl.ComplexChangeRequest complex =
                    new OptionConfigChangeRequestImpl.ComplexChangeRequest(pojo.paramId());
            for (final Field field : fields(paramClass)) {
                final Object fieldValue;
                try {
                    field.setAccessible(true);
                    fieldValue = field.get(value);
                } catch (final IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (fieldValue != null) {
                    complex.add(toChange(field.getAnnotation(OptionChangeField.class).paramId(), fieldValue));
                }
            }
            result.add(new ChangeOption(targetDevice.getDeviceClass(), targetDevice.getDeviceId(), pojo.optionGroupId(),
                    pojo.optionId(), Collections.singletonList(complex)));
        }
        return result;
    }

    static List<Field> fields(final Class<?> clazz) {
        final List<Field> result = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (final Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(OptionChangeField.class)) {
                    result.add(field);
                }
            }
        }
        return result;
    }

    private static OptionConfigChangeRequest toChange(final String paramId, final Object value) {
        if (value instanceof Boolean) {
            return new OptionConfigChangeRequestImpl.BooleanChangeRequest(paramId, (Boolean) value);
        }
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return new OptionConfigChangeRequestImpl.IntegerChangeRequest(paramId, ((Number) value).longValue());
        }
        return new OptionConfigChangeRequestImpl.StringChangeRequest(paramId, String.valueOf(value));
    }

    private static final class ChangeOption implements OptionConfigChangeOption {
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
            this.changes = changes;
        }

        @Override
        public DeviceClass getDeviceClass() {
            return deviceClass;
        }

        @Override
        public DeviceId getDeviceId() {
            return deviceId;
        }

        @Override
        public String getOptionGroupId() {
            return optionGroupId;
        }

        @Override
        public String getOptionId() {
            return optionId;
        }

        @Override
        public Collection<? extends OptionConfigChangeRequest> getChanges() {
            return changes;
        }

        @Override
        public String toDisplayable() {
            return G2sDeviceIdentifier.Utils.toDisplayable(deviceClass, deviceId) + " " + optionGroupId + "/" + optionId
                    + " " + changes;
        }

        @Override
        public String toString() {
            return toDisplayable();
        }
    }
}
