package com.caldanix.cvt.engine.services.egm.tcur.exceptions;

import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe15RuntimeError;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsRuntimeError;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;

import uber.prime.utils.ClassUtil;

/**
 * Reports runtime errors: a runtime error is where a system received a message properly and it complies with its schema but the message contains some invalid information.
 */
public class Ce15RuntimeErrorReportChecker extends ExceptionsEngineChecker {

  public Ce15RuntimeErrorReportChecker(final ExceptionsEngine.ExceptionsEngineContext engineContext) {
    super(Ce15RuntimeErrorReportChecker.class, engineContext);
  }

  @ClassUtil.InvokedByReflection
  public boolean dispatch(final TranscriptableMessage transcriptableMessage, final CommunicationsRuntimeError command) {

    // The error message is used both as the Finding string value and as the reported text, next
    // to the error id.
    RuntimeErrorFinding finding = new RuntimeErrorFinding(transcriptableMessage, isInTestSessionTranscript(), command);
    add(new CvtExceptionCe15RuntimeError(finding.getMessageId(),
                                         finding.getStartMessageId(),
                                         finding.getEndMessageId(),
                                         finding.isInTestSessionTranscript(),
                                         finding.getMessage(),
                                         finding.getId()));

    return true;
  }

  /**
   * Carries the runtime error's message and id alongside the message range.
   */
  private class RuntimeErrorFinding extends Finding {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final String message;

    RuntimeErrorFinding(final TranscriptableMessage transcriptableMessage,
                        final boolean inTestSessionTranscript,
                        final CommunicationsRuntimeError runtimeError) {
      super(runtimeError.getMessage(), transcriptableMessage, inTestSessionTranscript);
      this.message = runtimeError.getMessage();
      this.id = runtimeError.getId();
    }

    long getId() {
      return id;
    }

    String getMessage() {
      return message;
    }

  }

}
