/*
 * Base for event handler continuous test cases that fixes the device class to EVENT_HANDLER and
 * passes true with the definition to the continuous skeleton.
 */
package com.caldanix.cvt.testcases.eventhandler;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;

public abstract class EventHandlerContinuousTestCaseSkeleton extends ContinuousTestCaseSkeleton {

    protected EventHandlerContinuousTestCaseSkeleton(final TestCaseDefinition tcd) {
        super(DeviceClass.EVENT_HANDLER, tcd, true);
    }
}
