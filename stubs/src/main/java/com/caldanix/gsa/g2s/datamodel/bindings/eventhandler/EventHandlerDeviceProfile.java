// Stand-in for the maker's G2S library: the profile of an event handler device.
package com.caldanix.gsa.g2s.datamodel.bindings.eventhandler;

import com.caldanix.gsa.g2s.core.enums.G2sDisableBehavior;
import com.caldanix.gsa.g2s.core.enums.QueueBehavior;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceProfileSkeleton;

public class EventHandlerDeviceProfile extends G2sDeviceProfileSkeleton {
    private QueueBehavior queueBehavior;
    private G2sDisableBehavior disableBehavior;

    public QueueBehavior getQueueBehavior() {
        return queueBehavior;
    }

    public void setQueueBehavior(final QueueBehavior queueBehavior) {
        this.queueBehavior = queueBehavior;
    }

    public G2sDisableBehavior getDisableBehavior() {
        return disableBehavior;
    }

    public void setDisableBehavior(final G2sDisableBehavior disableBehavior) {
        this.disableBehavior = disableBehavior;
    }

    @Override
    public String toString() {
        return "EventHandlerDeviceProfile( queueBehavior=" + queueBehavior + ", disableBehavior=" + disableBehavior + " )";
    }
}
