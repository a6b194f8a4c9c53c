/*
 * Checks each event report against the schema version's event set. When the reported code is not
 * defined there, it adds a CE14 exception carrying that code and the Finding's message, start and
 * end ids. It handles only event reports, and a known code adds nothing.
 */
package com.caldanix.cvt.engine.services.egm.tcur.exceptions;

import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe14UnknownReceivedEvents;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.core.types.G2sEvent;

import uber.prime.utils.ClassUtil;

public class Ce14UnknownEventInEventReportChecker extends ExceptionsEngineChecker {

  public Ce14UnknownEventInEventReportChecker(final ExceptionsEngine.ExceptionsEngineContext context) {
    super(Ce14UnknownEventInEventReportChecker.class, context);
  }

  @ClassUtil.InvokedByReflection
  public boolean dispatch(final TranscriptableMessage transcriptableMessage, final EventHandlerEventReport command) {

    String eventCode = command.getEventCode();

    // A null result means the code is unknown to this schema version; only that case produces an
    // exception.
    G2sEvent event = getSchemaVersion().getEventSet().getEvent(eventCode);

    if (event == null) {
      UnknownEventFinding finding = new UnknownEventFinding(transcriptableMessage, isInTestSessionTranscript(), eventCode);
      add(new CvtExceptionCe14UnknownReceivedEvents(finding.getMessageId(),
                                                    finding.getStartMessageId(),
                                                    finding.getEndMessageId(),
                                                    finding.isInTestSessionTranscript(),
                                                    finding.getEventCode()));

    }

    return true;
  }

  /**
   * Finding whose string value and stored field are both the reported event code, so the exception
   * text and the Finding value match.
   */
  private class UnknownEventFinding extends Finding {

    private static final long serialVersionUID = 1L;

    private final String eventCode;

    UnknownEventFinding(final TranscriptableMessage transcriptableMessage, final boolean inTestSessionTranscript, final String eventCode) {
      super(eventCode, transcriptableMessage, inTestSessionTranscript);
      this.eventCode = eventCode;
    }

    String getEventCode() {
      return this.eventCode;
    }

  }

}
