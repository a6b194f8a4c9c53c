/*
 * Checks every command element nested two levels under g2sBody against the current schema version,
 * and reports each distinct unknown class-and-command pair once. For each child of a class element
 * it resolves the class through the schema, then through the DeviceClass enum, then asks the
 * schema's command set whether the command exists for that class. Pairs are remembered in
 * unknownCommandNames during dispatch and become exceptions only when cleanUp runs.
 */
package com.caldanix.cvt.engine.services.egm.tcur.exceptions;

import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe08UnknownCommandElements;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.G2sDeviceClassSet;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.W3CUtils;

public class Ce08UnknownCommandElementChecker extends ExceptionsEngineChecker {

	public Ce08UnknownCommandElementChecker(final ExceptionsEngine.ExceptionsEngineContext context) {
		super(Ce08UnknownCommandElementChecker.class, context);
	}

	/**
	 * Keyed by the class name, a dot and the command's local name. The finding holds the command's
	 * node name, which may carry a prefix.
	 */
	private final Map<String, UnknownCommandElementFinding> unknownCommandNames = CollectionUtil.newMap("unknownCommandNames", String.class);  //$NON-NLS-1$
	@Override
	public void cleanUp() {
		super.cleanUp();
		for (final UnknownCommandElementFinding entry : unknownCommandNames.values()) {
			add(new CvtExceptionCe08UnknownCommandElements(entry.getMessageId(),
					entry.getStartMessageId(), entry.getEndMessageId(),
					entry.isInTestSessionTranscript(), entry.getElementName()));
		}
	}


	@ClassUtil.InvokedByReflection
	public boolean dispatch(final TranscriptableMessage transcriptableMessage, final Document document) {
		final Element root = document.getDocumentElement();
		// Only a g2sMessage root is inspected. g2sMulticast goes to a handler that records
		// nothing, other roots are skipped, and every path returns true.
		if (root.getLocalName().equals("g2sMessage")) { //$NON-NLS-1$
			return processG2sMessage(transcriptableMessage, root);
		}
		else if (root.getLocalName().equals("g2sMulticast")) { //$NON-NLS-1$
			return processG2sMulticast(transcriptableMessage, root);
		}
		return true;
	}

	private boolean processG2sMessage(final TranscriptableMessage transcriptableMessage, final Element root) {
		final Element g2sBodyElement = W3CUtils.getChild(root, "g2sBody"); //$NON-NLS-1$
		if (g2sBodyElement == null) {
			return true;
		}
		for (final Element classElement : W3CUtils.toElementIterator(g2sBodyElement)) {
			// A class element with no child elements adds nothing, even when the class itself is
			// unknown.
			for (final Element commandElement : W3CUtils.toElementIterator(classElement)) {
				final String commandName = commandElement.getLocalName();
				// this is somewhat complicated because names may differ in case

				// look at the element name
				final G2sDeviceClassSet.FakeDeviceClass deviceClass = getSchemaVersion().getDeviceClasses().getDeviceClassByElementName(classElement.getLocalName());

				// The lookup depends only on the class element, so it gives the same answer for
				// every command of that class. When it fails, the key uses the element's own local
				// name: class foo with command bar gives foo.bar.
				if (deviceClass == null) {
					// the device class is not defined.  Record the command as unknown.
					final String cName = classElement.getLocalName() + '.' + commandName;
					if (!unknownCommandNames.containsKey(cName)) {
						unknownCommandNames.put(cName, new UnknownCommandElementFinding(commandElement.getNodeName(), transcriptableMessage, isInTestSessionTranscript()));
					}
					// next command please
					continue;
				}

				final DeviceClass dc = DeviceClass.getInstanceByElementName(deviceClass.getElementName());
				// Here the key uses the element name the schema returned, which can differ in case
				// from the one in the message.
				if (dc == null) {
					// the device class is the wrong case.  Record the command as unknown.
					final String cName = deviceClass.getElementName() + '.' + commandName;
					if (!unknownCommandNames.containsKey(cName)) {
						unknownCommandNames.put(cName, new UnknownCommandElementFinding(commandElement.getNodeName(), transcriptableMessage, isInTestSessionTranscript()));
					}
					// next command please
					continue;
				}
				// getTransportOptions and transportOptions under the communications class are
				// skipped before the command set is consulted, so they are never reported.
				if (dc.equals(DeviceClass.COMMUNICATIONS) && (commandName.equals("getTransportOptions") || commandName.equals("transportOptions"))) { //$NON-NLS-1$ //$NON-NLS-2$
					// we are not going to worry about commands to comms we send
					continue;
				}
				if (!getSchemaVersion().getCommandSet().isKnownCommand(dc, commandName)) {
					// the command is not known for this device class
					final String cName = dc.getElementName() + '.' + commandName;
					// Only the first message that shows a pair is kept; later repeats leave the
					// finding unchanged.
					if (!unknownCommandNames.containsKey(cName)) {
						unknownCommandNames.put(cName, new UnknownCommandElementFinding(commandElement.getNodeName(), transcriptableMessage, isInTestSessionTranscript()));
					}
				}
			}
		}
		return true;
	}

	private boolean processG2sMulticast(final TranscriptableMessage transcriptableMessage, final Element root) {
		warnf("Dale did not add the code for multicast.  Tell him to do it."); //$NON-NLS-1$
		return true;
	}

	private class UnknownCommandElementFinding extends ExceptionsEngineChecker.Finding {
		private static final long serialVersionUID = 1L;

		UnknownCommandElementFinding(final String elementName, final TranscriptableMessage transcriptableMessage, final boolean inTestSessionTranscript) {
			super(elementName, transcriptableMessage, inTestSessionTranscript);
			this.elementName = elementName;
		}
		private final String elementName;

		String getElementName() {
			return elementName;
		}
	}

}
