/*
 * Lists the lifecycle states that stateChanged reports to runner listeners.
 */
package com.caldanix.cvt.engine.services.types;

public enum TestCaseRunnerState {
    CRASHED,
    IDLE,
    PAUSED,
    RUNNING,
    STARTING,
    STOPPED,
    TEST_SESSION_EPILOG,
    TEST_SESSION_PROLOG
}
