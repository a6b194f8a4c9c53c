// Stand-in for the maker's G2S library: the base of every G2S command (class + command element, header attributes).
package com.caldanix.gsa.g2s.commands;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.G2sSessionType;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.core.types.G2sCommandInfo;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import uber.prime.types.XmlContent;

/**
 * A G2S command as data: the class element's header attributes (deviceId, commandId, session, timeToLive, error) and
 * the command element's attributes and child elements. It writes itself as a g2sMessage and is read back from one.
 */
public abstract class AbstractG2SCommand extends TransportMessageOutbound {

    public static final String NO_ERROR = "G2S_none";
    static final String PREFIX_BASE = "base";
    static final String PREFIX_CALDANIX = "caldanix";

    private final String className;
    private final String commandName;
    private G2sCommandDevice device;
    private long commandId;
    private long sessionId;
    private G2sSessionType sessionType;
    private long timeToLive = 30000L;
    private boolean sessionRetry;
    private boolean sessionMore;
    private Calendar dateTime;
    private Calendar dateTimeSent;
    private String errorCode = NO_ERROR;
    private String errorText = "";
    private String encoding = "UTF-8";
    private boolean errorIntentional;
    private String overrideSoapEgmId;
    private Integer overrideSoapHostId;
    private TransportMessageOutbound.SoapLayerBehavior soapLayerBehavior = TransportMessageOutbound.SoapLayerBehavior.STANDARD;
    private String testSessionId2 = "";
    private String testCaseId2 = "";
    private String stepId2 = "";
    private MessageIdType messageId = MessageIdType.ZERO;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final Document store = newDocument();
    private final List<Element> children = new ArrayList<>();
    private XmlContent cachedXml;

    /** A command for this device; its G2S class and command names follow from the Java class and package. */
    protected AbstractG2SCommand(final G2sDeviceIdentifier device) {
        this(null, null, device);
    }

    /** A command with explicit G2S class and command names (null: derived from the Java class). */
    protected AbstractG2SCommand(final String className, final String commandName, final G2sDeviceIdentifier device) {
        this.className = className != null ? className : G2sCommandFactory.classNameOf(getClass(), device);
        this.commandName = commandName != null ? commandName : G2sCommandFactory.commandNameOf(getClass());
        this.device = toCommandDevice(device, this.className);
        this.dateTime = Calendar.getInstance();
    }

    /** A command read back from a message: the first class element of its g2sBody. */
    protected AbstractG2SCommand(final G2sMessage message) {
        this(G2sCommandFactory.classElementOf(message));
        super.setSchemaVersion(message.getSchemaVersion());
        if (message.getMessageId() != null) {
            this.messageId = message.getMessageId();
        }
    }

    /** A command read back from its class element (the element holding the command element). */
    protected AbstractG2SCommand(final Element classElement) {
        this.className = classElement.getLocalName() != null ? classElement.getLocalName() : classElement.getTagName();
        final Element commandElement = firstChildElement(classElement);
        if (commandElement == null) {
            throw new IllegalArgumentException("The class element " + this.className + " holds no command element.");
        }
        this.commandName = localName(commandElement);
        readClassElement(classElement);
        readCommandElement(commandElement);
        final Element body = classElement.getParentNode() instanceof Element ? (Element) classElement.getParentNode() : null;
        if (body != null) {
            final String egm = attribute(body, "egmId");
            if (egm != null && !egm.isEmpty()) {
                super.setEgmId(EgmId.getInstance(egm));
            }
            final String host = attribute(body, "hostId");
            if (host != null && !host.isEmpty()) {
                super.setHostId(HostId.getInstance(host));
            }
            this.dateTimeSent = parseCalendar(attribute(body, "dateTimeSent"));
        }
    }

    // ---------------------------------------------------------------- header

    public String getClassName() {
        return className;
    }

    public String getCommandName() {
        return commandName;
    }

    @Override
    public String getQualifiedCommandName() {
        return className + "." + commandName;
    }

    public boolean isCommand(final String name) {
        return getQualifiedCommandName().equals(name) || commandName.equals(name);
    }

    public G2sCommandDevice getDevice() {
        return device;
    }

    public DeviceId getDeviceId() {
        return device.getDeviceId();
    }

    public DeviceClass getDeviceClass() {
        return device.getDeviceClass();
    }

    @Override
    public void setSchemaVersion(final G2SSchemaVersion schemaVersion) {
        super.setSchemaVersion(schemaVersion);
        resetCachedMessage();
    }

    @Override
    public void setEgmId(final EgmId egmId) {
        super.setEgmId(egmId);
        resetCachedMessage();
    }

    @Override
    public void setHostId(final HostId hostId) {
        super.setHostId(hostId);
        resetCachedMessage();
    }

    @Override
    public int getCommandId() {
        return (int) commandId;
    }

    @Override
    public void setCommandId(final int commandId) {
        setCommandId((long) commandId);
    }

    public void setCommandId(final long commandId) {
        this.commandId = commandId;
        resetCachedMessage();
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(final long sessionId) {
        this.sessionId = sessionId;
        resetCachedMessage();
    }

    public G2sSessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(final G2sSessionType sessionType) {
        this.sessionType = sessionType;
        resetCachedMessage();
    }

    public boolean isRequest() {
        return sessionType != null ? sessionType == G2sSessionType.REQUEST
                : this instanceof HostRequest || this instanceof EgmRequest;
    }

    public boolean isResponse() {
        return sessionType != null ? sessionType == G2sSessionType.RESPONSE
                : this instanceof HostResponse || this instanceof EgmResponse;
    }

    @Override
    public boolean isNotification() {
        return sessionType != null ? sessionType == G2sSessionType.NOTIFICATION : this instanceof HostNotification;
    }

    public long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(final long timeToLive) {
        this.timeToLive = timeToLive;
        resetCachedMessage();
    }

    public boolean isSessionRetry() {
        return sessionRetry;
    }

    public void setSessionRetry(final boolean sessionRetry) {
        this.sessionRetry = sessionRetry;
        resetCachedMessage();
    }

    public boolean isSessionMore() {
        return sessionMore;
    }

    public Calendar getDateTime() {
        return dateTime;
    }

    public Calendar getDateTimeSent() {
        return dateTimeSent;
    }

    /** The time this command was stamped by the transcript (its dateTimeSent, else its dateTime). */
    public Calendar getT2DateTime() {
        return dateTimeSent != null ? dateTimeSent : dateTime;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setError(final String code, final String text) {
        this.errorCode = code == null ? NO_ERROR : code;
        this.errorText = text == null ? "" : text;
        resetCachedMessage();
    }

    @Override
    public boolean isError() {
        return !NO_ERROR.equals(errorCode);
    }

    public MessageIdType getMessageId() {
        return messageId;
    }

    public void setMessageId(final MessageIdType messageId) {
        this.messageId = messageId;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(final String encoding) {
        this.encoding = encoding;
        resetCachedMessage();
    }

    public boolean isErrorIntentional() {
        return errorIntentional;
    }

    public void setErrorIntentional(final boolean errorIntentional) {
        this.errorIntentional = errorIntentional;
    }

    /** The egmId to put in the SOAP layer instead of the message's own, or null. */
    public String getOverrideSoapEgmId() {
        return overrideSoapEgmId;
    }

    public void setOverrideSoapEgmId(final String overrideSoapEgmId) {
        this.overrideSoapEgmId = overrideSoapEgmId;
    }

    public TransportMessageOutbound.SoapLayerBehavior getSoapLayerBehavior() {
        return soapLayerBehavior;
    }

    public void setSoapLayerBehavior(final TransportMessageOutbound.SoapLayerBehavior soapLayerBehavior) {
        this.soapLayerBehavior = soapLayerBehavior;
    }

    /** The hostId to put in the SOAP layer instead of the message's own, or null. */
    public Integer getOverrideSoapHostId() {
        return overrideSoapHostId;
    }

    public void setOverrideSoapHostId(final int overrideSoapHostId) {
        this.overrideSoapHostId = overrideSoapHostId;
    }

    public void setDateTimeSent(final Calendar dateTimeSent) {
        this.dateTimeSent = dateTimeSent;
        resetCachedMessage();
    }

    @Override
    public String getTestSessionId2() {
        return testSessionId2;
    }

    @Override
    public void setTestSessionId2(final String testSessionId) {
        this.testSessionId2 = testSessionId == null ? "" : testSessionId;
        resetCachedMessage();
    }

    @Override
    public void setTestCaseId2(final String testCaseId) {
        this.testCaseId2 = testCaseId == null ? "" : testCaseId;
        resetCachedMessage();
    }

    @Override
    public void setStepId2(final String stepId) {
        this.stepId2 = stepId == null ? "" : stepId;
        resetCachedMessage();
    }

    /** Forgets the XML written before, so the next toXML() writes the command again. */
    public void resetCachedMessage() {
        this.cachedXml = null;
    }

    // ---------------------------------------------------------------- command element content

    /** @return the command element's attribute, or null. */
    protected final String getAttribute(final String name) {
        return attributes.get(name);
    }

    protected final void setAttribute(final String name, final Object value) {
        if (value == null) {
            attributes.remove(name);
        } else if (value instanceof Calendar) {
            attributes.put(name, formatCalendar((Calendar) value));
        } else if (value instanceof com.caldanix.gsa.core.types.GsaEnumType) {
            attributes.put(name, ((com.caldanix.gsa.core.types.GsaEnumType) value).getFacet());
        } else {
            attributes.put(name, String.valueOf(value));
        }
        resetCachedMessage();
    }

    protected final long getLongAttribute(final String name, final long defaultValue) {
        return parseLong(attributes.get(name), defaultValue);
    }

    protected final int getIntAttribute(final String name, final int defaultValue) {
        return (int) parseLong(attributes.get(name), defaultValue);
    }

    protected final boolean getBooleanAttribute(final String name, final boolean defaultValue) {
        final String value = attributes.get(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    protected final Calendar getCalendarAttribute(final String name) {
        return parseCalendar(attributes.get(name));
    }

    /** @return the command element's child elements (all of them when localName is null). */
    protected final List<Element> getChildElements(final String localName) {
        final List<Element> result = new ArrayList<>();
        for (final Element child : children) {
            if (localName == null || localName.equals(localName(child))) {
                result.add(child);
            }
        }
        return Collections.unmodifiableList(result);
    }

    /** Adds a child element, with its name in the G2S namespace, and returns it to be filled in. */
    protected final Element addChildElement(final String localName) {
        final Element child = store.createElementNS(baseNamespace(), "g2s:" + localName);
        children.add(child);
        resetCachedMessage();
        return child;
    }

    /** Sets a G2S attribute on a child element made by addChildElement. */
    protected final void setChildAttribute(final Element child, final String name, final Object value) {
        if (value != null) {
            child.setAttribute(name, value instanceof com.caldanix.gsa.core.types.GsaEnumType
                    ? ((com.caldanix.gsa.core.types.GsaEnumType) value).getFacet()
                    : value instanceof Calendar ? formatCalendar((Calendar) value) : String.valueOf(value));
        }
        resetCachedMessage();
    }

    /** Writes a payload object's properties as attributes and child elements of the command element. */
    protected final void writePayload(final Object payload) {
        final Element element = store.createElementNS(baseNamespace(), "g2s:" + commandName);
        G2sBeanXml.write(payload, element);
        readCommandElement(element);
        resetCachedMessage();
    }

    /** @return the command element's content read as the given payload type (an interface view or a filled bean). */
    protected final <T> T readPayload(final Class<T> type) {
        return G2sBeanXml.as(type, commandElement());
    }

    /** @return the command element's child elements of that name read as the given payload type. */
    protected final <T> List<T> readPayloads(final Class<T> type, final String childName) {
        final List<T> result = new ArrayList<>();
        for (final Element child : getChildElements(childName)) {
            result.add(G2sBeanXml.as(type, child));
        }
        return result;
    }

    /** @return the first child element of that name read as the given payload type, or null. */
    protected final <T> T readPayload(final Class<T> type, final String childName) {
        final List<Element> found = getChildElements(childName);
        return found.isEmpty() ? null : G2sBeanXml.as(type, found.get(0));
    }

    /** @return an element read as the given payload type (an interface view or a filled bean). */
    protected static <T> T payloadOf(final Class<T> type, final Element element) {
        return G2sBeanXml.as(type, element);
    }

    /** Adds a child element holding a payload object's properties. */
    protected final void addPayload(final String childName, final Object payload) {
        G2sBeanXml.write(payload, addChildElement(childName));
    }

    /** @return a copy of the command element (attributes and children) on its own. */
    protected final Element commandElement() {
        final Element element = store.createElementNS(baseNamespace(), "g2s:" + commandName);
        for (final Map.Entry<String, String> entry : attributes.entrySet()) {
            element.setAttribute(entry.getKey(), entry.getValue());
        }
        for (final Element child : children) {
            element.appendChild(child.cloneNode(true));
        }
        return element;
    }

    /** @return the attribute of an element by local name, whatever its namespace; null when missing. */
    protected static String attribute(final Element element, final String localName) {
        if (element.hasAttribute(localName)) {
            return element.getAttribute(localName);
        }
        final NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            final Node node = map.item(i);
            if (localName.equals(node.getLocalName())) {
                return node.getNodeValue();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- XML

    @Override
    public XmlContent toXML() {
        if (cachedXml == null) {
            cachedXml = new XmlContent(toString(getDOM()));
        }
        return cachedXml;
    }

    /** @return a new g2sMessage document holding this command. */
    @Override
    public Document getDOM() {
        final Document document = newDocument();
        final String ns = baseNamespace();
        final Element message = document.createElementNS(ns, "g2s:g2sMessage");
        message.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:g2s", ns);
        document.appendChild(message);
        final Element body = document.createElementNS(ns, "g2s:g2sBody");
        message.appendChild(body);
        addHostId(body);
        addEgmId(body);
        addAttribute(PREFIX_BASE, body, "dateTimeSent", formatCalendar(dateTimeSent != null ? dateTimeSent : Calendar.getInstance()));
        body.appendChild(constructCommandElement(document));
        return document;
    }

    protected void addEgmId(final Element g2sBody) {
        addAttribute(PREFIX_BASE, g2sBody, "egmId", getEgmId() == null ? "" : getEgmId().getValue());
    }

    protected void addHostId(final Element g2sBody) {
        addAttribute(PREFIX_BASE, g2sBody, "hostId", getHostId() == null ? "0" : Integer.toString(getHostId().getValue()));
    }

    /** Builds the class element (header attributes) holding the command element. */
    protected Element constructCommandElement(final Document document) {
        final String ns = baseNamespace();
        final Element classElement = document.createElementNS(ns, "g2s:" + className);
        addAttribute(PREFIX_BASE, classElement, "deviceId", Integer.toString(device.getDeviceId().getValue()));
        addAttribute(PREFIX_BASE, classElement, "dateTime", formatCalendar(dateTime));
        addAttribute(PREFIX_BASE, classElement, "commandId", Long.toString(commandId));
        addAttribute(PREFIX_BASE, classElement, "sessionType", (sessionType != null ? sessionType
                : isRequest() ? G2sSessionType.REQUEST : isResponse() ? G2sSessionType.RESPONSE
                : G2sSessionType.NOTIFICATION).getFacet());
        addAttribute(PREFIX_BASE, classElement, "sessionId", Long.toString(sessionId));
        addAttribute(PREFIX_BASE, classElement, "timeToLive", Long.toString(timeToLive));
        addAttribute(PREFIX_BASE, classElement, "sessionRetry", Boolean.toString(sessionRetry));
        if (isError()) {
            addAttribute(PREFIX_BASE, classElement, "errorCode", errorCode);
            addAttribute(PREFIX_BASE, classElement, "errorText", errorText);
        }
        if (!testSessionId2.isEmpty()) {
            addAttribute(PREFIX_CALDANIX, classElement, "test-session-id", testSessionId2);
        }
        if (!testCaseId2.isEmpty()) {
            addAttribute(PREFIX_CALDANIX, classElement, "test-case-id", testCaseId2);
        }
        if (!stepId2.isEmpty()) {
            addAttribute(PREFIX_CALDANIX, classElement, "step-id", stepId2);
        }
        final Element command = document.createElementNS(ns, "g2s:" + commandName);
        for (final Map.Entry<String, String> entry : attributes.entrySet()) {
            command.setAttribute(entry.getKey(), entry.getValue());
        }
        for (final Element child : children) {
            command.appendChild(document.importNode(child, true));
        }
        classElement.appendChild(command);
        return classElement;
    }

    /**
     * Sets an attribute on an element: prefix "base" puts it in the G2S namespace, "caldanix" in the CVT extension
     * namespace, anything else (or null) leaves it without a namespace.
     */
    protected void addAttribute(final String prefix, final Element element, final String name, final String value) {
        if (PREFIX_BASE.equals(prefix)) {
            element.setAttributeNS(baseNamespace(), "g2s:" + name, value);
        } else if (PREFIX_CALDANIX.equals(prefix)) {
            element.setAttributeNS(G2SSchemaVersion.CVT_EXTENSIONS_NAMESPACE_URI, "caldanix:" + name, value);
        } else {
            element.setAttribute(name, value);
        }
    }

    private String baseNamespace() {
        return (getSchemaVersion() != null ? getSchemaVersion() : G2SSchemaVersion.getDefault()).getBaseNamespaceURI();
    }

    private void readClassElement(final Element classElement) {
        final DeviceClass deviceClass = DeviceClass.getInstanceByElementName(className);
        final String id = attribute(classElement, "deviceId");
        this.device = new CommandDevice(deviceClass != null ? deviceClass : DeviceClass.getInstance("G2S_" + className),
                id == null || id.isEmpty() ? DeviceId.ZERO : DeviceId.getInstance(id));
        this.dateTime = parseCalendar(attribute(classElement, "dateTime"));
        this.commandId = parseLong(attribute(classElement, "commandId"), 0L);
        this.sessionId = parseLong(attribute(classElement, "sessionId"), 0L);
        final String type = attribute(classElement, "sessionType");
        this.sessionType = type == null ? null : G2sSessionType.getInstance(type);
        this.timeToLive = parseLong(attribute(classElement, "timeToLive"), 30000L);
        this.sessionRetry = Boolean.parseBoolean(attribute(classElement, "sessionRetry"));
        this.sessionMore = Boolean.parseBoolean(attribute(classElement, "sessionMore"));
        final String code = attribute(classElement, "errorCode");
        this.errorCode = code == null || code.isEmpty() ? NO_ERROR : code;
        final String text = attribute(classElement, "errorText");
        this.errorText = text == null ? "" : text;
        final String session = attribute(classElement, "test-session-id");
        this.testSessionId2 = session == null ? "" : session;
        final String testCase = attribute(classElement, "test-case-id");
        this.testCaseId2 = testCase == null ? "" : testCase;
        final String step = attribute(classElement, "step-id");
        this.stepId2 = step == null ? "" : step;
    }

    /** Takes over the command element's attributes (by local name) and copies of its child elements. */
    final void readCommandElement(final Element commandElement) {
        final NamedNodeMap map = commandElement.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            final Attr attr = (Attr) map.item(i);
            if (!"http://www.w3.org/2000/xmlns/".equals(attr.getNamespaceURI())) {
                attributes.put(attr.getLocalName() != null ? attr.getLocalName() : attr.getName(), attr.getValue());
            }
        }
        for (Node node = commandElement.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add((Element) store.importNode(node, true));
            }
        }
    }

    // ---------------------------------------------------------------- display

    @Override
    public String getStepId2() {
        return stepId2;
    }

    @Override
    public String getTestCaseId2() {
        return testCaseId2;
    }

    public String toDisplayable() {
        return getQualifiedCommandName();
    }

    public String toSummary() {
        return getQualifiedCommandName() + " " + G2sDeviceIdentifier.Utils.toDisplayable(device) + " commandId="
                + commandId + " sessionId=" + sessionId + (isError() ? " error=" + errorCode : "");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "( " + toSummary() + " )";
    }

    // ---------------------------------------------------------------- helpers

    static G2sCommandDevice toCommandDevice(final G2sDeviceIdentifier device, final String className) {
        if (device instanceof G2sCommandDevice) {
            return (G2sCommandDevice) device;
        }
        if (device != null) {
            return new CommandDevice(device.getDeviceClass(), device.getDeviceId());
        }
        final DeviceClass deviceClass = DeviceClass.getInstanceByElementName(className);
        return new CommandDevice(deviceClass != null ? deviceClass : DeviceClass.ALL, DeviceId.ZERO);
    }

    static String localName(final Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName().replaceFirst("^.*:", "");
    }

    static Element firstChildElement(final Node parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    static long parseLong(final String value, final long defaultValue) {
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (final NumberFormatException e) {
            return defaultValue;
        }
    }

    static Calendar parseCalendar(final String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(value.trim()).toGregorianCalendar();
        } catch (final DatatypeConfigurationException | IllegalArgumentException e) {
            return null;
        }
    }

    static String formatCalendar(final Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        final GregorianCalendar gregorian = new GregorianCalendar(calendar.getTimeZone());
        gregorian.setTimeInMillis(calendar.getTimeInMillis());
        try {
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(gregorian).toXMLFormat();
        } catch (final DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Document newDocument() {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().newDocument();
        } catch (final ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Document parse(final String xml) {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (final Exception e) {
            throw new IllegalArgumentException("Not a well-formed G2S message: " + e.getMessage(), e);
        }
    }

    static String toString(final Node node) {
        try {
            final javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            final StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        } catch (final TransformerException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device named by a class element that was read back (class and id only). */
    static final class CommandDevice implements G2sCommandDevice {
        private final DeviceClass deviceClass;
        private final DeviceId deviceId;

        CommandDevice(final DeviceClass deviceClass, final DeviceId deviceId) {
            this.deviceClass = deviceClass;
            this.deviceId = deviceId;
        }

        @Override
        public DeviceClass getDeviceClass() {
            return deviceClass;
        }

        @Override
        public DeviceId getDeviceId() {
            return deviceId;
        }

        @Override
        public boolean equals(final Object obj) {
            return obj instanceof G2sDeviceIdentifier && G2sDeviceIdentifier.Utils.equals(this, (G2sDeviceIdentifier) obj);
        }

        @Override
        public int hashCode() {
            return deviceClass.hashCode() * 31 + deviceId.hashCode();
        }

        @Override
        public String toString() {
            return G2sDeviceIdentifier.Utils.toDisplayable(this);
        }
    }

    /** Helpers on command classes. */
    public static final class Util {

        private Util() {
        }

        /**
         * @return the qualified name of the response a G2S request expects (for example "cabinet.cabinetStatus" for
         * "cabinet.getCabinetStatus"), as its schema version pairs them, or the fallback when there is none
         */
        public static String getExpectedResponse(final AbstractG2SCommand request, final String fallback) {
            final G2SSchemaVersion version = request.getSchemaVersion() != null ? request.getSchemaVersion()
                    : G2SSchemaVersion.getDefault();
            final G2sCommandInfo info = version.getCommandSet().getCommand(request.getQualifiedCommandName());
            return info == null || info.getResponseName() == null ? fallback
                    : request.getClassName() + "." + info.getResponseName();
        }

        /** @return "class.command" for a command class (e.g. "cabinet.getCabinetStatus"), or the fallback when it has none. */
        public static String getSummary(final Class<?> clazz, final String fallback) {
            if (clazz == null || !AbstractG2SCommand.class.isAssignableFrom(clazz)
                    || java.lang.reflect.Modifier.isAbstract(clazz.getModifiers())) {
                return fallback;
            }
            return G2sCommandFactory.classNameOf(clazz, null) + "." + G2sCommandFactory.commandNameOf(clazz);
        }
    }
}
