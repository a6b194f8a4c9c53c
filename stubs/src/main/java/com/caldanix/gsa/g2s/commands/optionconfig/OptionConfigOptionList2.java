// Stand-in for the maker's G2S library: the optionConfig.optionList command (device options, groups, items, current values).
package com.caldanix.gsa.g2s.commands.optionconfig;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import uber.prime.types.XmlContent;

public class OptionConfigOptionList2 extends EgmResponse {

    private final List<String> validationErrors = Collections.synchronizedList(new ArrayList<>());

    public OptionConfigOptionList2(final G2sCommandDevice device) {
        super(null, "optionList", device);
    }

    public OptionConfigOptionList2(final G2sMessage message) {
        super(message);
    }

    public List<DeviceOptions> getDeviceOptions() {
        final List<DeviceOptions> result = new ArrayList<>();
        for (final Element element : getChildElements("deviceOptions")) {
            result.add(new DeviceOptions(element));
        }
        return result;
    }

    /** Problems found in the option list; callers add to it. */
    public List<String> getValidationErrors() {
        return validationErrors;
    }

    public XmlContent getXmlContent() {
        return toXML();
    }

    static List<Element> children(final Element parent, final String prefix) {
        final List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                final String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName().replaceFirst("^.*:", "");
                if (prefix == null || name.startsWith(prefix)) {
                    result.add((Element) node);
                }
            }
        }
        return result;
    }

    static String attr(final Element element, final String name) {
        final String value = attribute(element, name);
        return value == null ? "" : value;
    }

    /** The options of one device. */
    public static final class DeviceOptions {
        private final Element element;

        DeviceOptions(final Element element) {
            this.element = element;
        }

        public DeviceClass getDeviceClass() {
            return DeviceClass.getInstance(attr(element, "deviceClass"));
        }

        public DeviceId getDeviceId() {
            return DeviceId.getInstance(attr(element, "deviceId"));
        }

        public List<OptionGroup> getOptionGroups() {
            final List<OptionGroup> result = new ArrayList<>();
            for (final Element group : children(element, "optionGroup")) {
                result.add(new OptionGroup(group));
            }
            return result;
        }

        /** One option group of a device. */
        public static final class OptionGroup {
            private final Element element;

            OptionGroup(final Element element) {
                this.element = element;
            }

            public String getOptionGroupId() {
                return attr(element, "optionGroupId");
            }

            public List<OptionItem> getOptionItems() {
                final List<OptionItem> result = new ArrayList<>();
                for (final Element item : children(element, "optionItem")) {
                    result.add(new OptionItem(item));
                }
                return result;
            }

            /** One option of a group with its current values. */
            public static final class OptionItem {
                private final Element element;

                OptionItem(final Element element) {
                    this.element = element;
                }

                public String getOptionId() {
                    return attr(element, "optionId");
                }

                /** @return the complex values held by optionCurrentValues. */
                public List<OptionValues> getOptionCurrentValues() {
                    final List<OptionValues> result = new ArrayList<>();
                    for (final Element current : children(element, "optionCurrentValues")) {
                        for (final Element complex : children(current, "complexValue")) {
                            result.add(new OptionValues(complex));
                        }
                    }
                    return result;
                }

                /** A complex value: its parameter id and its member values. */
                public static final class OptionValues {
                    private final Element element;

                    OptionValues(final Element element) {
                        this.element = element;
                    }

                    public String getParamId() {
                        return attr(element, "paramId");
                    }

                    public List<ParameterValue<?>> getValues() {
                        final List<ParameterValue<?>> result = new ArrayList<>();
                        for (final Element value : children(element, null)) {
                            final String name = value.getLocalName() != null ? value.getLocalName() : value.getNodeName();
                            final String text = value.getTextContent().trim();
                            if (name.startsWith("boolean")) {
                                result.add(new BooleanParameterValue(attr(value, "paramId"), Boolean.parseBoolean(text)));
                            } else if (name.startsWith("integer")) {
                                result.add(new IntegerParameterValue(attr(value, "paramId"), Long.parseLong(text)));
                            } else if (name.startsWith("string")) {
                                result.add(new StringParameterValue(attr(value, "paramId"), text));
                            }
                        }
                        return result;
                    }
                }

                /** One simple parameter value. */
                public abstract static class ParameterValue<T> {
                    private final String paramId;
                    private final T value;

                    ParameterValue(final String paramId, final T value) {
                        this.paramId = paramId;
                        this.value = value;
                    }

                    public String getParamId() {
                        return paramId;
                    }

                    public T getValue() {
                        return value;
                    }

                    @Override
                    public String toString() {
                        return paramId + "=" + value;
                    }
                }

                public static final class BooleanParameterValue extends ParameterValue<Boolean> {
                    BooleanParameterValue(final String paramId, final Boolean value) {
                        super(paramId, value);
                    }
                }

                public static final class IntegerParameterValue extends ParameterValue<Long> {
                    IntegerParameterValue(final String paramId, final Long value) {
                        super(paramId, value);
                    }
                }

                public static final class StringParameterValue extends ParameterValue<String> {
                    StringParameterValue(final String paramId, final String value) {
                        super(paramId, value);
                    }
                }
            }
        }
    }
}
