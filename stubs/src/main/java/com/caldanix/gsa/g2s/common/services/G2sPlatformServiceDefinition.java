// Stand-in for the maker's G2S library: a G2S platform service described by name (its class, titles, phase).
package com.caldanix.gsa.g2s.common.services;

import com.caldanix.gsa.common.services.PlatformServiceDefinition;
import com.caldanix.gsa.common.services.PlatformServicePhase;

public class G2sPlatformServiceDefinition extends PlatformServiceDefinition {

    public G2sPlatformServiceDefinition(final String className, final String title, final String loggerTitle,
                                        final PlatformServicePhase phase, final boolean preLoaded) {
        super(className, title, loggerTitle, phase, preLoaded);
    }
}
