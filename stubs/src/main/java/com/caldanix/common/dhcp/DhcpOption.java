// Stand-in for the maker's common library (com.caldanix.common.dhcp): DHCP option codes (RFC 2132).
package com.caldanix.common.dhcp;

public enum DhcpOption {
    SUBNET_MASK(1),
    ROUTER(3),
    DOMAIN_NAME_SERVER(6),
    DOMAIN_NAME(15),
    NTP_SERVERS(42),
    DHCP_VENDOR_SPECIFIC_INFORMATION(43),
    DHCP_MESSAGE_TYPE(53),
    SERVER_IDENTIFIER(54),
    PARAMETER_REQUEST_LIST(55),
    VENDOR_CLASS_IDENTIFIER(60);

    private final int code;

    DhcpOption(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static DhcpOption forCode(final int code) {
        for (final DhcpOption o : values()) {
            if (o.code == code) {
                return o;
            }
        }
        return null;
    }
}
