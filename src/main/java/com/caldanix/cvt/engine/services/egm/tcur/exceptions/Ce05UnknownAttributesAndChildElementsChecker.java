/*
 * Finds attributes and child elements in transcript messages that the schema does not define.
 * Unknown attributes are reported as CE05 exceptions and unknown child elements as CE06. The
 * engine calls dispatch by reflection with each message and its parsed document. dispatch runs the
 * second-pass validator and records one finding per unknown name in one of two sets that persist
 * across calls. cleanUp first runs the base cleanUp, then turns every recorded finding into an
 * exception.
 */
package com.caldanix.cvt.engine.services.egm.tcur.exceptions;

import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe05UnknownAttributes;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe06UnknownChildElements;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.schema.SecondPassValidator;

import java.util.Set;

import org.w3c.dom.Document;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;

public class Ce05UnknownAttributesAndChildElementsChecker extends ExceptionsEngineChecker {

	/**
	 * The finding's key joins the qualified command name and the unknown node name with "::".
	 * Separate fields keep both parts for the exception.
	 */
	private class UnknownAttributeOrChildElementFinding extends Finding {
		private static final long serialVersionUID = 1L;
		private final String commandName;
		private final String unknownNodeName;

		UnknownAttributeOrChildElementFinding(TranscriptableMessage transcriptableMessage, String unknownNodeName,
				boolean inTestSessionTranscript) {
			super(transcriptableMessage.getQualifiedCommandName() + "::" + unknownNodeName, transcriptableMessage,
					inTestSessionTranscript);
			this.commandName = transcriptableMessage.getQualifiedCommandName();
			this.unknownNodeName = unknownNodeName;
		}

		/**
		 * @return the commandName
		 */
		String getCommandName() {
			return commandName;
		}

		/**
		 * @return the unknownNodeName
		 */
		String getUnknownNodeName() {
			return unknownNodeName;
		}

		@Override
		public String toString() {
			return "UnknownAttributeOrChildElementFinding( messageIds=[" + this.getStartMessageId().toDisplayable() + ","
					+ this.getEndMessageId().toDisplayable() + "], inTestSessionTranscript="
					+ this.isInTestSessionTranscript() + ", commandName=" + this.commandName + ", unknownNodeName="
					+ this.unknownNodeName + " )";
		}
	}

	/**
	 * Passed to the validator with the schema version on every dispatch. It is filled once in the
	 * constructor with two namespaces and not changed afterwards.
	 */
	private final Set<String> knownNamespaces;
	/**
	 * Findings gather here across all dispatches and become exceptions only in cleanUp. Repeats
	 * collapse according to the finding's equality.
	 */
	private final Set<UnknownAttributeOrChildElementFinding> unknownAttributes = CollectionUtil
			.newSet("unknownAttributes", UnknownAttributeOrChildElementFinding.class);
	private final Set<UnknownAttributeOrChildElementFinding> unknownChildElements = CollectionUtil
			.newSet("unknownChildElements", UnknownAttributeOrChildElementFinding.class);

	public Ce05UnknownAttributesAndChildElementsChecker(ExceptionsEngine.ExceptionsEngineContext context) {
		super(Ce05UnknownAttributesAndChildElementsChecker.class, context);
		this.knownNamespaces = CollectionUtil.newSet("knownNamespaces", String.class);
		this.knownNamespaces.add("cvt:testing");
		this.knownNamespaces.add("http://www.caldanix.com/gsa/g2s/extensions/1.0.0");
	}

	@Override
	public void cleanUp() {
		// Unlike the survey-based checkers, the base cleanUp runs here before the CE05 and CE06
		// exceptions are added.
		super.cleanUp();

		for (UnknownAttributeOrChildElementFinding unknownAttribute : unknownAttributes) {
			CvtExceptionCe05UnknownAttributes exception = new CvtExceptionCe05UnknownAttributes(
					unknownAttribute.getMessageId(), unknownAttribute.getStartMessageId(),
					unknownAttribute.getEndMessageId(), unknownAttribute.isInTestSessionTranscript(),
					unknownAttribute.getCommandName(), unknownAttribute.getUnknownNodeName());
			add(exception);
		}

		for (UnknownAttributeOrChildElementFinding unknownChildElement : unknownChildElements) {
			CvtExceptionCe06UnknownChildElements exception = new CvtExceptionCe06UnknownChildElements(
					unknownChildElement.getMessageId(), unknownChildElement.getStartMessageId(),
					unknownChildElement.getEndMessageId(), unknownChildElement.isInTestSessionTranscript(),
					unknownChildElement.getCommandName(), unknownChildElement.getUnknownNodeName());
			add(exception);
		}
	}

	@ClassUtil.InvokedByReflection
	public boolean dispatch(TranscriptableMessage transcriptableMessage, Document document) {
		// Both transport-options messages skip validation entirely and record nothing.
		if (transcriptableMessage.isCommand("communications.getTransportOptions")
				|| transcriptableMessage.isCommand("communications.transportOptions")) {
			return true;
		}

		try {
			// A validator failure is logged, and the message still returns true, with no findings
			// recorded for it.
			SecondPassValidator.UnknownNodes unknownNodes = new SecondPassValidator().checkAndFind(getSchemaVersion(),
					document, knownNamespaces);
			if (unknownNodes.isEmpty()) {
				return true;
			}

			// One finding per unknown attribute name. Element names go to the separate
			// child-element set below.
			for (String unknownAttribute : unknownNodes.getUnknownAttributes()) {
				unknownAttributes.add(new UnknownAttributeOrChildElementFinding(transcriptableMessage, unknownAttribute,
						isInTestSessionTranscript()));
			}

			for (String unknownElement : unknownNodes.getUnknownElements()) {
				unknownChildElements.add(new UnknownAttributeOrChildElementFinding(transcriptableMessage, unknownElement,
						isInTestSessionTranscript()));
			}
		} catch (SecondPassValidator.SecondPassValidatorException e) {
			errorf(e, "Unable to apply the second pass validator");
		}

		return true;
	}
}
