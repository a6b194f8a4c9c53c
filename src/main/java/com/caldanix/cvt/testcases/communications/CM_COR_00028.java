/*
 * Inspects messages that failed validation and reports each egmId attribute, at any depth of the
 * message's XML tree, whose value is not a valid EGM ID. The test case answers transcript markers
 * as ignored. Its single step does nothing with ordinary message traffic and is driven only
 * through the validation-error callback. That callback skips intentional errors and hands the
 * parsed document to a small walker, which visits the root element and recurses into every child
 * element.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.types.EgmId;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;

public class CM_COR_00028 extends CommunicationsContinuousTestCaseSkeleton {

	public static final GUID    STEP_01                  = new GUID("{a0ed8154-8057-418f-9c81-5463b6e8c8b4}");

	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00028");

	@ClassUtil.NewInstanceConstructor
	public CM_COR_00028(final TestCaseDefinition tcd) {
		super(tcd);
	}

	//
	// ContinuousTestCaseSkeleton
	// ==========================
	//

	@Override
	public boolean ignoreCommand(final ContinuousTestEngineRequest request) {
		//--------------------------------------------------------------------------------
		// Ignore a transcript marker

		if (request.isTranscriptMarker()) {
			return true;
		}
		// Everything other than a transcript marker falls through to the inherited decision.
		return super.ignoreCommand(request);
	}

	//
	// Step01
	// ======
	//
	//
	// Every egmId attribute in a message that failed validation must be a valid EGM ID.

	public static class Step01 extends ContinuousTestCaseStep {

		@ClassUtil.NewInstanceConstructor
		public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
			super(parent, STEP_01, tcd);
		}

		/**
		 * The exception is not consulted, so the egmId check runs on the document whatever the
		 * validation failure was.
		 */
		@Override
		public void processValidationError(final TranscriptableMessage transcriptableMessage, final Document document, final G2SMessageValidationException e) {

			// Intentional errors are ignored for this step of the test

			if (transcriptableMessage.isErrorIntentional()){
				return;
			}

			processStep01(transcriptableMessage,document);
		}

		/**
		 * Left empty on purpose, since this step only reacts through processValidationError.
		 */
		@Override
		protected void processMessage(final ContinuousTestEngineRequest request) {
		}

		private void processStep01(final TranscriptableMessage transcriptableMessage, final Document document) {

			new MessageProcessor(transcriptableMessage, document).execute();
		}

		/**
		 * Bundles one message with its document so the recursive walk can report failures against
		 * that message without passing it through every call.
		 */
		private class MessageProcessor {

			private final Document              document;
			private final TranscriptableMessage transcriptableMessage;

			MessageProcessor(final TranscriptableMessage transcriptableMessage, final Document document) {

				this.transcriptableMessage = transcriptableMessage;
				this.document = document;
			}

			void execute() {
				process(document.getDocumentElement());
			}

			// Walks the element tree, checking every egmId attribute

			private void process(final Element root) {

				// Attributes are matched by local name only, and each invalid value adds its own
				// failure, so a message with two bad egmId attributes fails twice.
				for (final Attr attr : W3CUtils.toAttributeIterator(root)) {

					if (attr.getLocalName().equals("egmId")) {

						final String egmId = attr.getValue();

						if (!EgmId.isValidEgmId(egmId)) {
							addFailure("E-CM-00006", transcriptableMessage, "egmID",egmId);
						}
					}
				}

				// Recursion goes depth first into each child element, so the nesting depth of the
				// message sets the call depth.
				for (final Element element : W3CUtils.toElementIterator(root)) {

					process(element);
				}
			}
		}
	}
}
