// Stand-in for the maker's DHCP library (com.caldanix.gsa.common.dhcp): one GSA entry of DHCP vendor-specific information.
package com.caldanix.gsa.common.dhcp;

public abstract class GsaOption {
    private final String name;

    protected GsaOption(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class GsaOptionException extends Exception {
        private static final long serialVersionUID = 1L;

        public GsaOptionException(final String message) {
            super(message);
        }
    }
}
