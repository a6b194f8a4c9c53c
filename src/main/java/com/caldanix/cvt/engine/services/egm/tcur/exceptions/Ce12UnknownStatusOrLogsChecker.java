/*
 * Reports status and transaction log elements in event reports whose device class is not original.
 * Status entries are checked first, then transaction log entries. Each offending entry adds an
 * exception at once using its element's node name, with no deduplication across messages.
 */
package com.caldanix.cvt.engine.services.egm.tcur.exceptions;

import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe12UnknownStatusOrLogElements;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventReportPayload;

import uber.prime.utils.ClassUtil;

public class Ce12UnknownStatusOrLogsChecker extends ExceptionsEngineChecker {

	public Ce12UnknownStatusOrLogsChecker(final ExceptionsEngine.ExceptionsEngineContext context) {
		super(Ce12UnknownStatusOrLogsChecker.class, context);
	}

	@ClassUtil.InvokedByReflection
	public boolean dispatch(final TranscriptableMessage transcriptableMessage, final EventHandlerEventReport command) {
		try {
			for (final EventHandlerDeviceEventReportPayload.DeviceStatusInfo status : command.getEventReport().getStatusInfo()) {
				// The node name keeps any prefix, so the reported name matches the text in the
				// message.
				if (!status.getDeviceClass().isOriginal()) {
					final UnknownElementFinding finding = new UnknownElementFinding(transcriptableMessage, isInTestSessionTranscript(), status.getStatusElement().getNodeName());
					add(new CvtExceptionCe12UnknownStatusOrLogElements(finding.getMessageId(),
							finding.getStartMessageId(), finding.getStartMessageId(),
							finding.isInTestSessionTranscript(), finding.getElementName()));
				}
			}
			// An exception in the status loop jumps to the catch, so the transaction log entries
			// of that report are then not checked.
			for (final EventHandlerDeviceEventReportPayload.DeviceTransactionLogEntry log : command.getEventReport().getTransactionLogInfo()) {
				if (!log.getDeviceClass().isOriginal()) {
					final UnknownElementFinding finding = new UnknownElementFinding(transcriptableMessage, isInTestSessionTranscript(), log.getLogInfoElement().getNodeName());
					add(new CvtExceptionCe12UnknownStatusOrLogElements(finding.getMessageId(),
							finding.getStartMessageId(), finding.getStartMessageId(),
							finding.isInTestSessionTranscript(), finding.getElementName()));
				}
			}
		}
		catch (final Exception e) {
			// The warning names the event code only; the exception itself is not logged, and the
			// method still returns true.
			warnf("Could not get transaction or status elements for %s", transcriptableMessage.getEventCode()); //$NON-NLS-1$
		}
		return true;
	}

	private class UnknownElementFinding extends ExceptionsEngineChecker.Finding {
		private static final long serialVersionUID = 1L;

		UnknownElementFinding(final TranscriptableMessage transcriptableMessage, final boolean inTestSessionTranscript, final String elementName) {
			// The element name is passed to the base finding and also kept for getElementName.
			super(elementName, transcriptableMessage, inTestSessionTranscript);
			this.elementName = elementName;
		}
		private final String elementName;

		String getElementName() {
			return elementName;
		}
	}

}
