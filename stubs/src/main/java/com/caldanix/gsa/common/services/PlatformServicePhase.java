// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services): start phases.
package com.caldanix.gsa.common.services;

public enum PlatformServicePhase {
    PRIMARY,
    SECONDARY
}
