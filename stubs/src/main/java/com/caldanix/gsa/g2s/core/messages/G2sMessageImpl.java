// Stand-in for the maker's G2S library: a G2S message read from its DOM document.
package com.caldanix.gsa.g2s.core.messages;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.G2sSessionType;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import uber.prime.types.XmlContent;

public class G2sMessageImpl implements G2sMessage {

    private final G2SSchemaVersion schemaVersion;
    private final Document document;
    private final Element root;
    private final Element body;
    private final Element ack;
    private final Element classElement;
    private final Element commandElement;
    private volatile MessageIdType messageId = MessageIdType.ZERO;

    /**
     * @throws G2SMessageValidationException when the document is not a g2sMessage with a g2sBody or a g2sAck, or
     *         when the g2sBody, its class element or an eventReport lacks an attribute G2S requires
     */
    public G2sMessageImpl(final G2SSchemaVersion schemaVersion, final Document document) {
        if (schemaVersion == null || document == null) {
            throw new IllegalArgumentException("A G2S message needs a schema version and a document.");
        }
        this.schemaVersion = schemaVersion;
        this.document = document;
        this.root = document.getDocumentElement();
        if (this.root == null || !"g2sMessage".equals(localName(this.root))) {
            throw invalid("/", "The root element is not g2sMessage.");
        }
        this.body = child(this.root, "g2sBody");
        this.ack = child(this.root, "g2sAck");
        if ((this.body == null) == (this.ack == null)) {
            throw invalid("/g2sMessage", "A g2sMessage holds exactly one g2sBody or one g2sAck.");
        }
        this.classElement = this.body == null ? null : firstChildElement(this.body);
        if (this.body != null && this.classElement == null) {
            throw invalid("/g2sMessage/g2sBody", "The g2sBody holds no class element.");
        }
        this.commandElement = this.classElement == null ? null : firstChildElement(this.classElement);
        if (this.classElement != null && this.commandElement == null) {
            throw invalid("/g2sMessage/g2sBody/" + localName(this.classElement), "The class element holds no command.");
        }
        if (this.classElement != null && !schemaVersion.getBaseNamespaceURI().equals(this.classElement.getNamespaceURI())
                && !schemaVersion.isKnownNamespace(this.classElement.getNamespaceURI())) {
            throw invalid("/g2sMessage/g2sBody/" + localName(this.classElement),
                    "The class element is in an unknown namespace: " + this.classElement.getNamespaceURI());
        }
        if (this.body != null) {
            final String classPath = "/g2sMessage/g2sBody/" + localName(this.classElement);
            final List<G2SMessageValidationException.ErrorRecord> missing = new ArrayList<>();
            requireAttributes(missing, this.body, "/g2sMessage/g2sBody", "hostId", "egmId", "dateTimeSent");
            requireAttributes(missing, this.classElement, classPath, "deviceId", "dateTime", "commandId");
            if ("eventHandler.eventReport".equals(getQualifiedCommandName())) {
                requireAttributes(missing, this.commandElement, classPath + "/eventReport", "eventId", "eventCode",
                        "eventDateTime", "deviceClass", "deviceId");
            }
            if (!missing.isEmpty()) {
                throw new G2SMessageValidationException("A required attribute is missing.", missing);
            }
        }
    }

    /** Records each of the attributes, required by G2S on the element, that it lacks. */
    private static void requireAttributes(final List<G2SMessageValidationException.ErrorRecord> missing,
            final Element element, final String location, final String... names) {
        for (final String name : names) {
            if (attribute(element, name) == null) {
                missing.add(new G2SMessageValidationException.ErrorRecord(location, "The required attribute " + name
                        + " is missing."));
            }
        }
    }

    private static G2SMessageValidationException invalid(final String location, final String text) {
        return new G2SMessageValidationException(text,
                java.util.Collections.singletonList(new G2SMessageValidationException.ErrorRecord(location, text)));
    }

    static String localName(final Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName().replaceFirst("^.*:", "");
    }

    static Element child(final Element parent, final String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(localName(node))) {
                return (Element) node;
            }
        }
        return null;
    }

    static Element firstChildElement(final Element parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    /** Reads an attribute by local name, prefixed or not. */
    static String attribute(final Element element, final String name) {
        if (element == null) {
            return null;
        }
        if (element.hasAttribute(name)) {
            return element.getAttribute(name);
        }
        final org.w3c.dom.NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            if (name.equals(localName(attributes.item(i)))) {
                return attributes.item(i).getNodeValue();
            }
        }
        return null;
    }

    private Element header() {
        return this.body != null ? this.body : this.ack;
    }

    private String headerAttribute(final String name) {
        final String value = attribute(header(), name);
        return value != null ? value : attribute(this.root, name);
    }

    @Override
    public G2SSchemaVersion getSchemaVersion() {
        return this.schemaVersion;
    }

    @Override
    public Document getDocument() {
        return this.document;
    }

    @Override
    public Element getBodyElement() {
        return this.body;
    }

    @Override
    public Element getClassElement() {
        return this.classElement;
    }

    @Override
    public Element getCommandElement() {
        return this.commandElement;
    }

    @Override
    public boolean isG2sAck() {
        return this.ack != null;
    }

    @Override
    public HostId getHostId() {
        final String value = headerAttribute("hostId");
        return value == null ? null : HostId.getInstance(value);
    }

    @Override
    public EgmId getEgmId() {
        final String value = headerAttribute("egmId");
        return value == null ? null : EgmId.getInstance(value);
    }

    @Override
    public DeviceClass getDeviceClass() {
        return this.classElement == null ? null : DeviceClass.getInstanceByElementName(localName(this.classElement));
    }

    @Override
    public DeviceId getDeviceId() {
        final String value = attribute(this.classElement, "deviceId");
        return value == null ? null : DeviceId.getInstance(value);
    }

    @Override
    public String getCommandName() {
        return this.commandElement == null ? "g2sAck" : localName(this.commandElement);
    }

    @Override
    public String getQualifiedCommandName() {
        return this.commandElement == null ? "g2sAck" : localName(this.classElement) + "." + localName(this.commandElement);
    }

    @Override
    public long getCommandId() {
        return longAttribute(this.classElement, "commandId");
    }

    @Override
    public long getSessionId() {
        return longAttribute(this.classElement, "sessionId");
    }

    private static long longAttribute(final Element element, final String name) {
        final String value = attribute(element, name);
        try {
            return value == null ? 0L : Long.parseLong(value.trim());
        } catch (final NumberFormatException e) {
            return 0L;
        }
    }

    @Override
    public G2sSessionType getSessionType() {
        final String value = attribute(this.classElement, "sessionType");
        return value == null ? null : G2sSessionType.getInstance(value);
    }

    @Override
    public String getErrorCode() {
        final String value = attribute(this.classElement != null ? this.classElement : this.ack, "errorCode");
        return value == null || value.isEmpty() ? NO_ERROR : value;
    }

    @Override
    public String getErrorText() {
        final String value = attribute(this.classElement != null ? this.classElement : this.ack, "errorText");
        return value == null ? "" : value;
    }

    @Override
    public boolean isError() {
        return !NO_ERROR.equals(getErrorCode());
    }

    @Override
    public MessageIdType getMessageId() {
        return this.messageId;
    }

    @Override
    public void setMessageId(final MessageIdType messageId) {
        this.messageId = messageId == null ? MessageIdType.ZERO : messageId;
    }

    @Override
    public XmlContent toXML() {
        return new XmlContent(toString(this.document));
    }

    static String toString(final Node node) {
        try {
            final javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            final StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        } catch (final TransformerException e) {
            throw new G2SMessageValidationException("The message cannot be written as XML.", e);
        }
    }

    @Override
    public String toString() {
        return getQualifiedCommandName() + " (" + getErrorCode() + ")";
    }
}
