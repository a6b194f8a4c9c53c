// Plain stand-in for the maker's SmartEGM EGM engine: a simulated EGM that the CVT host-side tests talk to.
package com.caldanix.g2s.egm.datamodel.engine.egm;

import com.caldanix.gsa.g2s.devices.AbstractDevice;

public interface SmartEgm {
    EgmStateManager getEgmStateManager();

    GameApi getGameAPI();

    void stopEGMGracefully();

    /** Blocks until every queued host command has been processed. */
    void waitForEventThreadToDrain();

    /** Keeps the EGM-side enabled state of the devices. */
    interface EgmStateManager {
        void updateEgmEnabled(AbstractDevice device, String disableText);
    }
}
