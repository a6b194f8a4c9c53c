package com.caldanix.cvt.engine.services.egm.tcur.exceptions;

import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptionCe11UnknownNamespaces;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ContinuousIntegrationUtils;
import uber.prime.utils.EclipseUtil;
import uber.prime.utils.W3CUtils;

/**
 * Walks every element and attribute of each document and notes each namespace URI not accepted.
 * Each URI is recorded once, at first sight, and reported at cleanUp.
 */
public class Ce11UnknownNamespacesChecker extends ExceptionsEngineChecker {

	public Ce11UnknownNamespacesChecker(final ExceptionsEngine.ExceptionsEngineContext context) {
		super(Ce11UnknownNamespacesChecker.class, context);
		// Namespace declaration attributes themselves belong to this namespace. Without it, every
		// xmlns attribute would be reported.
		knownNamespaces.add("http://www.w3.org/2000/xmlns/"); //$NON-NLS-1$
		knownNamespaces.add("cvt:testing"); //$NON-NLS-1$
		knownNamespaces.add("http://www.caldanix.com/gsa/g2s/extensions/1.0.0"); //$NON-NLS-1$
		knownNamespaces.add("http://www.gamingstandards.com/mtp/schemas/v1.0.5"); //$NON-NLS-1$
		// These two namespaces are accepted only inside Eclipse or continuous integration.
		// Anywhere else they are reported.
		if (EclipseUtil.isInsideOfEclipse() || ContinuousIntegrationUtils.isInsideContinuousIntegration()) {
			knownNamespaces.add("http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$	// xsi:type      used in test scripts to specify type of object being scripted
			knownNamespaces.add("http://www.caldanix.com/cvt/schemas/tcd/v1.0.0"); //$NON-NLS-1$
		}
		this.unknownNamespaces = CollectionUtil.newMap("unknownNamespaces", String.class); //$NON-NLS-1$
	}
	private final Set<String> knownNamespaces = CollectionUtil.newSet("knownNamespaces", String.class); //$NON-NLS-1$
	private final Map<String, UnknownNamespaceFinding> unknownNamespaces;

	// TODO get the list of known namespaces from someplace

	@Override
	public void cleanUp() {
		// Exceptions are added before super.cleanUp, the reverse of the order in Ce07 and Ce08.
		for (final UnknownNamespaceFinding finding : unknownNamespaces.values()) {
			add(new CvtExceptionCe11UnknownNamespaces(finding.getMessageId(),
					finding.getStartMessageId(), finding.getEndMessageId(),
					finding.isInTestSessionTranscript(), finding.getNamespaceURI()));
		}
		super.cleanUp();
	}


	@ClassUtil.InvokedByReflection
	public boolean dispatch(final TranscriptableMessage transcriptableMessage, final Document document) {
		processUnknownNamespaces(document.getDocumentElement(), transcriptableMessage);
		return true;
	}

	@Override
	public void initialize() {
		super.initialize();
		// Recorded URIs are cleared on each initialize. The known set built in the constructor is
		// kept.
		unknownNamespaces.clear();
	}

	private void checkNamespace(final Node node, final TranscriptableMessage transcriptableMessage) {
		if (node instanceof Element) {
			final Element element = (Element)node;
			final NamedNodeMap nodeMap = element.getAttributes();
			for (int i = 0; i < nodeMap.getLength(); i++) {
				final Node n = nodeMap.item(i);
				// An unprefixed "xmlns" attribute declares the default namespace, and its value is
				// checked. Any other unprefixed attribute only logs a warning here.
				if (n.getPrefix() == null) {
					if (n.getLocalName().equals("xmlns")) { //$NON-NLS-1$
						// this is the default namespace
						checkNamespaceURI(transcriptableMessage, n.getNodeValue());
					}
					else {
						warnf("Got a NamedNodeMap with a null prefix: %s", n); //$NON-NLS-1$
					}
				}
				else if (n.getPrefix().equals("xmlns")) { //$NON-NLS-1$
					// this is an extended namespace
					checkNamespaceURI(transcriptableMessage, n.getNodeValue());
				}
			}
		}

		// The node's own namespace is checked for both elements and attributes.
		final String namespaceURI = node.getNamespaceURI();
		if (namespaceURI != null) {
			checkNamespaceURI(transcriptableMessage, namespaceURI);
		}
	}

	/**
	 * Checks run in order: the fixed known set, then the schema version for non-CaldaNix URIs, then
	 * skip if already recorded.
	 */
	private void checkNamespaceURI(final TranscriptableMessage transcriptableMessage, final String namespaceURI) {
		if (this.knownNamespaces.contains(namespaceURI)) {
			// it is a known namepace
			return;
		}
		// A CaldaNix URI passes only through the fixed set, such as the extensions 1.0.0 URI.
		// Otherwise it is recorded even if the schema version lists it.
		if (!isCaldaNixNamespace(namespaceURI)) {
			// caldanix namespaces are never accepted from the schema version
			if (getSchemaVersion().isKnownNamespace(namespaceURI)) {
				// and it is a gsa2 namespace
				return;
			}
		}
		if (unknownNamespaces.containsKey(namespaceURI)) {
			// I already know about it
			return;
		}

		// I don't know about it.  Make a note.
		unknownNamespaces.put(namespaceURI, new UnknownNamespaceFinding(namespaceURI, transcriptableMessage, isInTestSessionTranscript()));
	}

	private boolean isCaldaNixNamespace(final String namespaceURI) {
		// This is a substring match, so any URI containing this host text counts, whatever its
		// scheme or path.
		return namespaceURI.contains("www.caldanix.com"); //$NON-NLS-1$
	}

	/**
	 * Depth-first recursion, one call per element level. Attributes are visited again as nodes
	 * after their element, so declarations are seen both as values and as attributes.
	 */
	private void processUnknownNamespaces(final Element root, final TranscriptableMessage transcriptableMessage) {
		// check the element name
		checkNamespace(root, transcriptableMessage);

		// check the attributes
		for (final Attr attribute : W3CUtils.toAttributeIterator(root)) {
			checkNamespace(attribute, transcriptableMessage);
		}
		// check the element's children (element * )
		for (final Element child : W3CUtils.toElementIterator(root)) {
			processUnknownNamespaces(child, transcriptableMessage);
		}
	}

	private class UnknownNamespaceFinding extends ExceptionsEngineChecker.Finding {
		private static final long serialVersionUID = 1L;

		UnknownNamespaceFinding(final String namespaceURI, final TranscriptableMessage transcriptableMessage, final boolean inTestSessionTranscript) {
			super(namespaceURI, transcriptableMessage, inTestSessionTranscript);
			this.namespaceURI = namespaceURI;
		}
		private final String namespaceURI;

		String getNamespaceURI() {
			return namespaceURI;
		}

	}

}
