/*
 * Scans the body of each parsed message for top-level class elements whose local name the current
 * schema version does not map to a device class, and reports each distinct one once. dispatch is
 * called for each message document and fills unknownClassElements. cleanUp later turns every
 * remembered finding into one exception, so findings only reach the results after cleanUp runs.
 */
package com.caldanix.cvt.engine.services.egm.tcur.exceptions;

import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe07UnknownClassElements;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.core.types.G2sDeviceClassSet;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.W3CUtils;

public class Ce07UnknownClassElementChecker extends ExceptionsEngineChecker {

	public Ce07UnknownClassElementChecker(final ExceptionsEngine.ExceptionsEngineContext context) {
		super(Ce07UnknownClassElementChecker.class, context);
	}
	/**
	 * Keyed by the element's node name, prefix included, so the first message that shows a given
	 * unknown element wins. For example, an unknown element in messages 5 and 9 gives one finding
	 * tied to message 5.
	 */
	private final Map<String, UnknownClassElementFinding> unknownClassElements = CollectionUtil.newMap("unknownClassElements", String.class);  //$NON-NLS-1$
	@Override
	public void cleanUp() {
		super.cleanUp();
		// Adds one exception per distinct node name, carrying the message ids saved when that name
		// was first seen.
		for (final UnknownClassElementFinding entry : unknownClassElements.values()) {
			add(new CvtExceptionCe07UnknownClassElements(entry.getMessageId(),
					entry.getStartMessageId(), entry.getEndMessageId(),
					entry.isInTestSessionTranscript(), entry.getElementName()));
		}
	}

	@ClassUtil.InvokedByReflection
	public boolean dispatch(final TranscriptableMessage transcriptableMessage, final Document document) {
		final Element root = document.getDocumentElement();
		// Only a g2sMessage root is inspected. A g2sMulticast root goes to a handler that records
		// nothing, and any other root is ignored.
		if (root.getLocalName().equals("g2sMessage")) { //$NON-NLS-1$
			return processG2sMessage(transcriptableMessage, root);
		}
		else if (root.getLocalName().equals("g2sMulticast")) { //$NON-NLS-1$
			return processG2sMulticast(transcriptableMessage, root);
		}
		// Every path through dispatch returns true.
		return true;
	}

	private boolean processG2sMessage(final TranscriptableMessage transcriptableMessage, final Element root) {
		final Element g2sBodyElement = W3CUtils.getChild(root, "g2sBody"); //$NON-NLS-1$
		// A message with no g2sBody has nothing to check.
		if (g2sBodyElement == null) {
			return true;
		}
		for (final Element classElement : W3CUtils.toElementIterator(g2sBodyElement)) {
			if (classElement.getNamespaceURI().equals("cvt:testing")) { //$NON-NLS-1$
				// elements in the testing namespace are not checked
				continue;
			}
			// The lookup uses the local name while the map key below uses the node name, so the
			// same element under two prefixes yields two findings.
			final G2sDeviceClassSet.FakeDeviceClass deviceClass = getSchemaVersion().getDeviceClasses().getDeviceClassByElementName(classElement.getLocalName());
			if (deviceClass == null) {
				// unknown element
				if (!unknownClassElements.containsKey(classElement.getNodeName())) {
					unknownClassElements.put(classElement.getNodeName(), new UnknownClassElementFinding(classElement.getNodeName(), transcriptableMessage, isInTestSessionTranscript()));
				}
			}
		}
		return true;
	}

	private boolean processG2sMulticast(final TranscriptableMessage transcriptableMessage, final Element root) {
		warnf("Dale did not add the code for multicast.  Tell him to do it."); //$NON-NLS-1$
		return true;
	}

	private class UnknownClassElementFinding extends ExceptionsEngineChecker.Finding {
		private static final long serialVersionUID = 1L;

		UnknownClassElementFinding(final String elementName, final TranscriptableMessage transcriptableMessage, final boolean inTestSessionTranscript) {
			super(elementName, transcriptableMessage, inTestSessionTranscript);
			this.elementName = elementName;
		}
		private final String elementName;

		String getElementName() {
			return elementName;
		}
	}

}
