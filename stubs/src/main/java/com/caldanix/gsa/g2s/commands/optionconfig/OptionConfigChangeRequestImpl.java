// Stand-in for the maker's G2S library: the parameter changes of an optionConfig setOptionChange (simple and complex).
package com.caldanix.gsa.g2s.commands.optionconfig;

import com.caldanix.gsa.g2s.datamodel.bindings.optionconfig.OptionConfigChangeRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class OptionConfigChangeRequestImpl implements OptionConfigChangeRequest {

    private final String paramId;

    protected OptionConfigChangeRequestImpl(final String paramId) {
        this.paramId = paramId;
    }

    public String getParamId() {
        return paramId;
    }

    /** A change of one simple parameter to a value. */
    public abstract static class ValueChangeRequest<T> extends OptionConfigChangeRequestImpl {
        private final T value;

        protected ValueChangeRequest(final String paramId, final T value) {
            super(paramId);
            this.value = value;
        }

        public T getValue() {
            return value;
        }

        @Override
        public String toString() {
            return getParamId() + "=" + value;
        }
    }

    public static final class BooleanChangeRequest extends ValueChangeRequest<Boolean> {
        public BooleanChangeRequest(final String paramId, final Boolean value) {
            super(paramId, value);
        }
    }

    public static final class IntegerChangeRequest extends ValueChangeRequest<Long> {
        public IntegerChangeRequest(final String paramId, final Long value) {
            super(paramId, value);
        }
    }

    public static final class StringChangeRequest extends ValueChangeRequest<String> {
        public StringChangeRequest(final String paramId, final String value) {
            super(paramId, value);
        }
    }

    /** A complex parameter holding the changes of its member parameters. */
    public static final class ComplexChangeRequest extends OptionConfigChangeRequestImpl {
        private final List<OptionConfigChangeRequest> changes = new ArrayList<>();

        public ComplexChangeRequest(final String paramId) {
            super(paramId);
        }

        public ComplexChangeRequest add(final OptionConfigChangeRequest change) {
            changes.add(change);
            return this;
        }

        public List<OptionConfigChangeRequest> getChanges() {
            return Collections.unmodifiableList(changes);
        }

        @Override
        public String toString() {
            return getParamId() + changes;
        }
    }
}
