/*
 * Status holder for the SCEP service that adds constructors and a toString showing the state and
 * message count.
 */
package com.caldanix.cvt.engine.services.network.scep;

import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtItemState;
import com.caldanix.cvt.engine.services.network.NetworkServiceStatus;

public class ScepServiceStatus extends NetworkServiceStatus {
    public ScepServiceStatus() {
    }

    /**
     * Copy constructor passed on to NetworkServiceStatus.
     */
    public ScepServiceStatus(final ScepServiceStatus status) {
        super(status);
    }

    ScepServiceStatus(final CvtItemState state) {
        super(state);
    }

    @Override
    public String toString() {
        return "ScepServiceStatus( state=" + getState() + ", messages=" + getSize() + " )";
    }
}
