// Plain stand-in for the maker's SmartHost G2S host engine: the API of the service that builds and keeps the connected EGMs.
package com.caldanix.g2s.smarthost.v1.services.egmbuilder;

import com.caldanix.gsa.common.services.PlatformServiceApi;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLine;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;
import com.caldanix.gsa.g2s.transport.soap.CommsManagerEgmFactory;

import java.util.Collection;

public interface EgmBuilderServiceApi extends PlatformServiceApi {
    void addListener(EgmBuilderServiceListener listener);

    void removeListener(EgmBuilderServiceListener listener);

    /** Builds (or returns the known) EGM for an inbound connection. */
    CommsManagerEGM buildEgm(CommsManagerEgmFactory.CommsManagerEGMConfig config);

    CommsManagerEGM getEgm(HostId hostId, EgmId egmId);

    Collection<CommsManagerEGM> getEgms();

    void shutdownEgm(HostId hostId, EgmId egmId);

    /** Told about each EGM's life on the host. */
    interface EgmBuilderServiceListener {
        void reportNewEgm(CommsManagerEGM egm);

        void reportEgmConnected(CommsManagerEGM egm);

        void reportEgmDisconnected(CommsManagerEGM egm);

        void reportCommsDisabled(CommsManagerEGM egm);

        void reportCommsOnLine(CommsManagerEGM egm, CommunicationsCommsOnLine commsOnLine);
    }
}
