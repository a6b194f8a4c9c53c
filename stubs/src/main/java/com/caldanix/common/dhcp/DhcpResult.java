// Stand-in for the maker's common library (com.caldanix.common.dhcp): options a DHCP server answered with.
package com.caldanix.common.dhcp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface DhcpResult {

    /** The values of one option; empty when the server did not send it. */
    final class OptionData {
        private final List<Object> options = new ArrayList<>();

        public void add(final Object value) {
            options.add(value);
        }

        public boolean isEmpty() {
            return options.isEmpty();
        }

        public Collection<Object> getOptions() {
            return options;
        }

        @Override
        public String toString() {
            return options.toString();
        }
    }

    OptionData getOptionData(DhcpOption option);
}
