/*
 * Executes a NoOpAction by logging its unit-test data and the action, then handing that data with
 * the current binding to the context's executeNoOp before running the action's Groovy script.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.core.types.tcd.action.NoOpAction;

public class NoOpActionExecutor extends ActionExecutor {
  private final NoOpAction action;

  public NoOpActionExecutor(final GroovyStep parent, final NoOpAction action) {
    super(parent);
    this.action = action;
  }

  @Override
  void execute() {
    UnitTestData unitTestData = getUnitTestData(action);
    infof("    NoopActionExecutor#execute");
    infof("        unitTestData             : %s", unitTestData);
    infof("        action                   : %s", action);

    // executeNoOp runs before the script, so the script runs after the no-op data has been handed
    // over.
    getContext().executeNoOp(getBinding(), unitTestData);
    getContext().execute(action.getGroovyScript());
  }
}
