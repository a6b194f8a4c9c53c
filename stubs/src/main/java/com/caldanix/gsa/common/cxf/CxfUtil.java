// Stand-in for the maker's SOAP-stack helper (com.caldanix.gsa.common.cxf): Apache CXF is not part of this build.
package com.caldanix.gsa.common.cxf;

import java.util.logging.Logger;

public final class CxfUtil {
    private static volatile boolean initialized;

    private CxfUtil() {
    }

    /** Records that the SOAP stack was asked for; there is no CXF bus to configure here. */
    public static synchronized void initializeCxf() {
        if (!initialized) {
            initialized = true;
            Logger.getLogger(CxfUtil.class.getName()).info("No SOAP stack in this build: SOAP endpoints are not served");
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
