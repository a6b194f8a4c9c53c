/*
 * Declares the smart-host service's API on top of the common EGM platform service API: listener
 * registration, startup, EGM lookup and removal by host and EGM ID, and tracking of the EGM
 * selected from a screen entry.
 */
package com.caldanix.cvt.engine.services.egm.smarthost;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo00;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;

public interface SmartHostServiceApi extends CvtEgmPlatformServiceApi {

    public abstract void addListener( final SmartHostServiceListener listener );

    public abstract void forgetEgm( final HostId hostId, final EgmId egmId );

    public abstract CvtEgm getEgm( final HostId hostId, final EgmId egmId );

    public abstract CvtEgm getSelectedEgm();

    /**
     * The EGM chosen here is what getSelectedEgm returns afterwards.
     */
    public abstract void notifySelectedEgm( final CvtScreenInfo00.EgmEntry egmEntry );

    public abstract void removeListener( final SmartHostServiceListener listener );

    public abstract void startSmartHost();

}
