/*
 * Executes an InstructionAction by logging its instruction text; nothing is sent to a device and
 * no state changes.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.action.InstructionAction;

public final class InstructionActionExecutor extends ActionExecutor {
  private final InstructionAction action;

  public InstructionActionExecutor(final GroovyStep parent, final InstructionAction action) {
    super(parent);
    this.action = action;
  }

  @Override
  void execute() {
    infof("    InstructionActionExecutor#action");
    infof("        Instruction: * %s", action.getInstruction());
  }
}
