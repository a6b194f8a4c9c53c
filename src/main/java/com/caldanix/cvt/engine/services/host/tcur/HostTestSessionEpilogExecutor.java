/*
 * Defines the epilog step of a host test session: its doExecute() logs one line and shuts down the
 * parent runner's EGM. The base execute() catches any throw from this and returns false.
 */
package com.caldanix.cvt.engine.services.host.tcur;

import uber.prime.types.GUID;

public class HostTestSessionEpilogExecutor extends HostTestSessionExecutorSkeleton {

  static final GUID TEST_SESSION_EPILOG_STEP_ID = new GUID("{99999999-9999-9999-9999-999999999999}");

  public HostTestSessionEpilogExecutor(HostTestCaseUniverseRunner a_Parent) {

    super(HostTestSessionEpilogExecutor.class,
        "tsee",
        "Epilog",
        a_Parent,
        TEST_SESSION_EPILOG_STEP_ID);
  }

  @Override
  protected void doExecute() {

    infof("Host Test Session Epilog Executor");

    // Shutdown the EGM ============================================================================
    getEgm().shutdown();
  }
}
