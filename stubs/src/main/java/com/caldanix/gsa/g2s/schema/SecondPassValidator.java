// Stand-in for the maker's G2S library: the second validation pass, which finds the elements and attributes of a
// G2S message that its schema version does not define (extension content in unknown namespaces, unknown classes).
package com.caldanix.gsa.g2s.schema;

import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.xml.XMLConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SecondPassValidator {

    /**
     * @param knownNamespaces namespaces whose content is accepted besides the schema's own
     * @return the paths of the elements and attributes the schema version does not know
     */
    public UnknownNodes checkAndFind(final G2SSchemaVersion schemaVersion, final Document document,
                                     final Set<String> knownNamespaces) throws SecondPassValidatorException {
        if (schemaVersion == null || document == null || document.getDocumentElement() == null) {
            throw new SecondPassValidatorException("A schema version and a document are needed.");
        }
        final UnknownNodes result = new UnknownNodes();
        walk(schemaVersion, document.getDocumentElement(), "", knownNamespaces, result, 0);
        return result;
    }

    private void walk(final G2SSchemaVersion schemaVersion, final Element element, final String parentPath,
                      final Set<String> knownNamespaces, final UnknownNodes result, final int depth) {
        final String path = parentPath + "/" + element.getNodeName();
        if (!isKnown(schemaVersion, element.getNamespaceURI(), knownNamespaces)) {
            result.unknownElements.add(path);
            return;
        }
        // depth 2 is the class element inside g2sBody: its class must be one the schema defines
        if (depth == 2 && "g2sBody".equals(localName(element.getParentNode()))
                && schemaVersion.getDeviceClasses().getDeviceClassByElementName(localName(element)) == null) {
            result.unknownElements.add(path);
            return;
        }
        final NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            final Attr attribute = (Attr) attributes.item(i);
            final String ns = attribute.getNamespaceURI();
            if (ns == null || XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(ns)
                    || XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI.equals(ns) || XMLConstants.XML_NS_URI.equals(ns)) {
                continue;
            }
            if (!isKnown(schemaVersion, ns, knownNamespaces)) {
                result.unknownAttributes.add(path + "/@" + attribute.getNodeName());
            }
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                walk(schemaVersion, (Element) child, path, knownNamespaces, result, depth + 1);
            }
        }
    }

    private static boolean isKnown(final G2SSchemaVersion schemaVersion, final String namespaceURI,
                                   final Set<String> knownNamespaces) {
        return namespaceURI != null && (schemaVersion.isKnownNamespace(namespaceURI)
                || (knownNamespaces != null && knownNamespaces.contains(namespaceURI)));
    }

    private static String localName(final Node node) {
        if (node == null) {
            return null;
        }
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName().replaceFirst("^.*:", "");
    }

    /**
     * What the pass found.
     */
    public static final class UnknownNodes {

        private final List<String> unknownElements = new ArrayList<>();
        private final List<String> unknownAttributes = new ArrayList<>();

        public boolean isEmpty() {
            return this.unknownElements.isEmpty() && this.unknownAttributes.isEmpty();
        }

        public Collection<String> getUnknownElements() {
            return Collections.unmodifiableList(this.unknownElements);
        }

        public Collection<String> getUnknownAttributes() {
            return Collections.unmodifiableList(this.unknownAttributes);
        }
    }

    public static class SecondPassValidatorException extends Exception {

        private static final long serialVersionUID = 1L;

        public SecondPassValidatorException(final String message) {
            super(message);
        }
    }
}
