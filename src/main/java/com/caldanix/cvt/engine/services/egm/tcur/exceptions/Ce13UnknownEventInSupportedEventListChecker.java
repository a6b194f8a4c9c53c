/*
 * Flags each entry of a supported-events list whose event code is missing from the schema
 * version's event set, adding one CE13 exception per unknown code to this checker's list. The
 * engine passes the getSupportedEvents request through even when it comes from the other end. That
 * lets the first dispatch remember the request id, which the second dispatch uses as the reported
 * range start and then clears.
 */
package com.caldanix.cvt.engine.services.egm.tcur.exceptions;

import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe13UnknownSupportedEvents;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerGetSupportedEvents;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerSupportedEvents;
import com.caldanix.gsa.g2s.core.types.G2sEvent;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerSupportedEvent;

import uber.prime.utils.ClassUtil;

public class Ce13UnknownEventInSupportedEventListChecker extends ExceptionsEngineChecker {

  // Id of the last getSupportedEvents request; used as the start of the reported range when set.
  private MessageIdType lastMessageId = MessageIdType.ZERO;

  public Ce13UnknownEventInSupportedEventListChecker(final ExceptionsEngine.ExceptionsEngineContext context) {
    super(Ce13UnknownEventInSupportedEventListChecker.class, context);
  }

  @ClassUtil.InvokedByReflection
  public boolean dispatch(final TranscriptableMessage transcriptableMessage, final EventHandlerGetSupportedEvents command) {
    // Kept until the next supported-events list is handled; a later request with no list in
    // between overwrites an earlier one.
    lastMessageId = transcriptableMessage.getMessageId();
    return true;
  }

  @ClassUtil.InvokedByReflection
  public boolean dispatch(final TranscriptableMessage transcriptableMessage, final EventHandlerSupportedEvents command) {

    for (EventHandlerSupportedEvent supportedEvent : command.getSupportedEvents()) {

      // A null lookup means the schema version defines no event with this code; a code repeated in
      // the list produces one exception per occurrence.
      G2sEvent g2sEvent = getSchemaVersion().getEventSet().getEvent(supportedEvent.getEventCode());

      if (g2sEvent == null) {
        UnknownEventFinding finding = new UnknownEventFinding(transcriptableMessage, isInTestSessionTranscript(), supportedEvent);

        // The range starts at the last getSupportedEvents request if one was seen, otherwise at
        // the Finding start. It always ends at this message, not at any ack.
        add(new CvtExceptionCe13UnknownSupportedEvents(finding.getMessageId(),
                                                       lastMessageId.isZero() ? finding.getStartMessageId() : lastMessageId,
                                                       finding.getMessageId(),
                                                       finding.isInTestSessionTranscript(),
                                                       finding.getEventCode(),
                                                       finding.getEventText()));

      }
    }

    // Cleared so that a following list with no new request falls back to the Finding start instead
    // of reusing a stale request id.
    lastMessageId = MessageIdType.ZERO;
    return true;
  }

  /**
   * Carries the unknown code, which is also its string value, and the event text reported next to
   * it.
   */
  private class UnknownEventFinding extends Finding {

    private static final long serialVersionUID = 1L;

    private final String eventCode;
    private final String eventText;

    UnknownEventFinding(final TranscriptableMessage transcriptableMessage,
                        final boolean inTestSessionTranscript,
                        final com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerSupportedEvent supportedEvent) {
      super(supportedEvent.getEventCode(), transcriptableMessage, inTestSessionTranscript);
      this.eventCode = supportedEvent.getEventCode();
      this.eventText = supportedEvent.getEventText();
    }

    String getEventCode() {
      return eventCode;
    }

    String getEventText() {
      return eventText;
    }

  }
}
