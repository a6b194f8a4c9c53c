/*
 * Waits for the action's interval, evaluated through execute and parsed as milliseconds with 0 for
 * unparsable text, and returns at once on a mock EGM. It sleeps in one-second steps until the
 * computed stop time, breaking early on a stop request. It posts a countdown update at most once
 * per wall-clock second.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.action.PauseAction;

import java.util.Calendar;

import uber.prime.types.UberDuration;
import uber.prime.utils.DateUtil;
import uber.prime.utils.MathUtil;

public final class PauseActionExecutor extends ActionExecutor {
  private final PauseAction action;

  public PauseActionExecutor(final GroovyStep parent, final PauseAction action) {
    super(parent);
    this.action = action;
  }

  @Override
  void execute() {
    String interval = execute(action.getInterval());
    int intervalValue = MathUtil.parseInt(interval, 0);
    infof("    Pause %dms [%s]", intervalValue, action.getInterval());

    if (getEgm().isMockEgm()) {
      infof("        Pause has been short circuited because we are under test.");
      return;
    }

    Calendar stopDate = DateUtil.newInstance();
    stopDate.add(Calendar.MILLISECOND, intervalValue);

    int lastSecond = -1;
    // Counts down by 1000 per sleep; for example, 2500 shows 00:02-style text, then 1500, then
    // 500, until the stop time passes.
    long delta = intervalValue;
    stepUpdate("%s ... %s", action.getComment(), DateUtil.deltaInMMSS(delta));
    while (DateUtil.isNowLessThan(stopDate)) {
      if (isStopRequested()) {
        stepUpdate("Interrupting test case to stop test session.");
        break;
      }
      
      UberDuration.C_1_SECOND.sleep();

      delta -= UberDuration.C_1_SECOND.asMilliseconds();
      Calendar now = DateUtil.newInstance();
      int second = now.get(Calendar.SECOND);
      // Skips the update when the clock second has not changed since the last one posted.
      if (second == lastSecond) {
        continue;
      }

      stepUpdate("%s ... %s", action.getComment(), DateUtil.deltaInMMSS(delta));
      lastSecond = second;
    }

    infof("    Pause is done.");
  }
}
