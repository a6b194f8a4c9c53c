// Stand-in for the maker's G2S library: reads an optionList into objects of a class marked for SetOptionChangeMarshaller.
package com.caldanix.gsa.g2s.commands.optionconfig.util;

import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigOptionList2;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigOptionList2.DeviceOptions;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigOptionList2.DeviceOptions.OptionGroup;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigOptionList2.DeviceOptions.OptionGroup.OptionItem;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** One object per matching complex value (option group, option and parameter ids of the class's annotation). */
public final class SetOptionChangeUnmarshaller<T> {

    private final Class<T> clazz;
    private final OptionConfigOptionList2 optionList;

    public SetOptionChangeUnmarshaller(final Class<T> clazz, final OptionConfigOptionList2 optionList) {
        this.clazz = clazz;
        this.optionList = optionList;
    }

    public Collection<T> unmarshall() throws SetOptionChangeUnmarshallerException {
        final SetOptionChangeMarshaller.OptionChangePojo pojo = clazz.getAnnotation(SetOptionChangeMarshaller.OptionChangePojo.class);
        if (pojo == null) {
            throw new SetOptionChangeUnmarshallerException(clazz.getName() + " is not marked @OptionChangePojo.", null);
        }
        if (optionList == null) {
            throw new SetOptionChangeUnmarshallerException("No option list.", null);
        }
        final List<T> result = new ArrayList<>();
        for (final DeviceOptions device : optionList.getDeviceOptions()) {
            for (final OptionGroup group : device.getOptionGroups()) {
                if (!group.getOptionGroupId().equals(pojo.optionGroupId())) {
                    continue;
                }
                for (final OptionItem item : group.getOptionItems()) {
                    if (!item.getOptionId().equals(pojo.optionId())) {
                        continue;
                    }
                    for (final OptionItem.OptionValues values : item.getOptionCurrentValues()) {
                        if (values.getParamId().equals(pojo.paramId())) {
                            result.add(build(values));
                        }
                    }
                }
            }
        }
        return result;
    }

    private T build(final OptionItem.OptionValues values) throws SetOptionChangeUnmarshallerException {
        try {
            final Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            final T object = constructor.newInstance();
            for (final Field field : SetOptionChangeMarshaller.fields(clazz)) {
                final String paramId = field.getAnnotation(SetOptionChangeMarshaller.OptionChangeField.class).paramId();
                for (final OptionItem.ParameterValue<?> value : values.getValues()) {
                    if (value.getParamId().equals(paramId)) {
                        field.setAccessible(true);
                        field.set(object, convert(value.getValue(), field.getType()));
                    }
                }
            }
            return object;
        } catch (final ReflectiveOperationException | IllegalArgumentException e) {
            throw new SetOptionChangeUnmarshallerException("Unable to build " + clazz.getName() + ": " + e.getMessage(), e);
        }
    }

    private static Object convert(final Object value, final Class<?> type) {
        if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        } else if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        } else if (type == boolean.class || type == Boolean.class) {
            return value;
        } else if (type == String.class) {
            return String.valueOf(value);
        }
        return value;
    }

    public static class SetOptionChangeUnmarshallerException extends Exception {
        private static final long serialVersionUID = 1L;

        public SetOptionChangeUnmarshallerException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
