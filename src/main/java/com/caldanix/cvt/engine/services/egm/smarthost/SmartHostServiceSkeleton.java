/*
 * Base for EGM platform services that send events out to registered listeners. Subclasses call the
 * protected report methods. Each of those methods passes its arguments unchanged to every
 * listener, in the order the listeners were added.
 */
package com.caldanix.cvt.engine.services.egm.smarthost;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformService;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.util.ArrayList;
import java.util.List;

public abstract
class SmartHostServiceSkeleton<T extends CvtEgmPlatformServiceConfig>
        extends CvtEgmPlatformService<T, SmartHostServiceApi> {

    /**
     * A plain list, so a listener added twice is called twice for each event, and removeListener
     * removes only its first occurrence.
     */
    private final List<SmartHostServiceListener> listeners = new ArrayList<>();

    protected
    SmartHostServiceSkeleton(final T config) {
        super(config);
    }

    public
    void addListener(final SmartHostServiceListener listener) {
        listeners.add(listener);
    }

    public
    void removeListener(final SmartHostServiceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run one after another on the calling thread. If one throws, the loop ends and the
     * later listeners never get the event. The same holds for the two report methods below.
     */
    protected
    void reportCommsDisabled(final CvtEgm egm) {
        for (SmartHostServiceListener listener : listeners) {
            listener.reportCommsDisabled(egm);
        }

    }

    protected
    void reportConnectedEgm(final CvtEgm egm) {
        for (SmartHostServiceListener listener : listeners) {
            listener.reportConnectedEgm(egm);
        }

    }

    protected
    void reportHostConnectionProblem(final String primaryGHUrl,
                                     final EgmId egmId,
                                     final HostId expectedHostId,
                                     final HostId reportedHostId) {
        for (SmartHostServiceListener listener : listeners) {
            listener.reportHostConnectionProblem(primaryGHUrl, egmId, expectedHostId, reportedHostId);
        }
    }
}
