// Stand-in for the maker's G2S library: the failures found while asserting a G2S event against the data model.
package com.caldanix.gsa.g2s.devices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AssertEventResults {
    private final List<AssertEventResult> results = new ArrayList<>();

    public void addEventResult(final String eventCode, final String errorCode) {
        addEventResult(eventCode, errorCode, Collections.emptyMap());
    }

    public void addEventResult(final String eventCode, final String errorCode, final Map<String, String> arguments) {
        results.add(new AssertEventResult(eventCode, errorCode, arguments));
    }

    public List<AssertEventResult> getResults() {
        return Collections.unmodifiableList(results);
    }

    public boolean isEmpty() {
        return results.isEmpty();
    }

    @Override
    public String toString() {
        return "AssertEventResults( " + results + " )";
    }

    public static final class AssertEventResult {
        private final String eventCode;
        private final String errorCode;
        private final Map<String, Object> arguments;

        AssertEventResult(final String eventCode, final String errorCode, final Map<String, String> arguments) {
            this.eventCode = eventCode;
            this.errorCode = errorCode;
            this.arguments = new LinkedHashMap<>();
            if (arguments != null) {
                this.arguments.putAll(arguments);
            }
        }

        public String getEventCode() {
            return eventCode;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public Map<String, Object> getArguments() {
            return Collections.unmodifiableMap(arguments);
        }

        public String getErrorText() {
            return "Event " + eventCode + " failed with " + errorCode + (arguments.isEmpty() ? "" : " " + arguments);
        }

        @Override
        public String toString() {
            return getErrorText();
        }
    }
}
