// Stand-in for the maker's transcript library (com.caldanix.gsa.common.transcript2.types): a transcript record read from the message's G2S XML.
package com.caldanix.gsa.common.transcript2.types;

import com.caldanix.gsa.g2s.core.enums.G2sSessionType;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.gre.GreTranscriptMessage;

import java.io.StringReader;
import java.util.Calendar;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementStringAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Fields come from the g2sMessage (g2sBody or g2sAck) in the content. The links to the ack, the
 * acknowledged command and the request/response counterpart are set by the engine.
 */
@JaxbElement(name = "transcriptable-message")
public class TranscriptableMessageImpl implements TranscriptableMessage, java.io.Serializable {
    private static final long serialVersionUID = 1L;
    public static final String NO_ERROR = "G2S_none";
    public static final String MARKER = "transcriptMarker";

    @JaxbElementAttributeAnnotation(name = "message-id", required = true)
    private final MessageIdType messageId;
    @JaxbElementStringAnnotation(name = "content", trim = false)
    private final XmlContent content;
    @JaxbElementAttributeAnnotation(name = "end", required = true)
    private final Transcript2MessageEnd end;
    @JaxbElementAttributeAnnotation(name = "sent-by-host", required = true)
    private final boolean sentByHost;
    @JaxbElementAttributeAnnotation(name = "comment", required = false, defaultValue = "")
    private volatile String comment;
    @JaxbElementAttributeAnnotation(name = "error-intentional", required = false, defaultValue = "false")
    private volatile boolean errorIntentional;

    private String qualifiedCommandName = "";
    private boolean ack;
    private boolean marker;
    private EgmId egmId = EgmId.UNDEFINED;
    private HostId hostId = HostId.ZERO;
    private String deviceId = "";
    private Calendar dateTimeSent;
    private G2sSessionType sessionType;
    private SessionIdType sessionId = SessionIdType.ZERO;
    private long transactionId;
    private String classErrorCode = NO_ERROR;
    private String ackErrorCode = NO_ERROR;
    private String eventCode = "";
    private String eventText = "";

    private transient TranscriptableMessage associatedAck;
    private transient TranscriptableMessage associatedCommand;
    private transient TranscriptableMessage counterpart;

    /** An empty record (id zero, no content). */
    public TranscriptableMessageImpl() {
        this(MessageIdType.ZERO, new XmlContent(""), Transcript2MessageEnd.HOST, true, "", false);
    }

    /** A record read back from the XML its marshalled form holds (as a T2MessageCollection sends it). */
    @ClassUtil.NewInstanceConstructor
    public TranscriptableMessageImpl(final Element root) {
        this();
        new XmlUnmarshaller().unmarshall(this, root);
        parse();
    }

    public TranscriptableMessageImpl(final MessageIdType messageId, final XmlContent content,
            final Transcript2MessageEnd end, final boolean sentByHost, final String comment,
            final boolean errorIntentional) {
        this.messageId = messageId;
        this.content = content;
        this.end = end;
        this.sentByHost = sentByHost;
        this.comment = comment == null ? "" : comment;
        this.errorIntentional = errorIntentional;
        parse();
    }

    private void parse() {
        if (content == null || content.getContent() == null || content.getContent().isEmpty()) {
            return;
        }
        final Element root;
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(content.getContent())))
                    .getDocumentElement();
        } catch (final Exception e) {
            qualifiedCommandName = "unparsable";
            return;
        }
        Element body = root;
        if ("g2sMessage".equals(local(root))) {
            body = firstChild(root);
        }
        if (body == null) {
            return;
        }
        if (MARKER.equals(local(body))) {
            marker = true;
            qualifiedCommandName = MARKER;
            return;
        }
        egmId = attr(body, "egmId").isEmpty() ? EgmId.UNDEFINED : EgmId.getInstance(attr(body, "egmId"));
        hostId = attr(body, "hostId").isEmpty() ? HostId.ZERO : HostId.getInstance(attr(body, "hostId"));
        dateTimeSent = parseDate(attr(body, "dateTimeSent"));
        if ("g2sAck".equals(local(body))) {
            ack = true;
            qualifiedCommandName = "g2sAck";
            ackErrorCode = orNone(attr(body, "errorCode"));
            return;
        }
        final Element clazz = firstChild(body);
        if (clazz == null) {
            qualifiedCommandName = local(body);
            return;
        }
        deviceId = attr(clazz, "deviceId");
        sessionType = G2sSessionType.getInstance(attr(clazz, "sessionType"));
        sessionId = new SessionIdType(parseLong(attr(clazz, "sessionId")));
        classErrorCode = orNone(attr(clazz, "errorCode"));
        final Element command = firstChild(clazz);
        qualifiedCommandName = local(clazz) + "." + (command == null ? "" : local(command));
        if (command != null) {
            transactionId = parseLong(attr(command, "transactionId"));
            eventCode = attr(command, "eventCode");
            eventText = attr(command, "eventText");
        }
    }

    private static String orNone(final String code) {
        return code.isEmpty() ? NO_ERROR : code;
    }

    private static long parseLong(final String s) {
        try {
            return s.isEmpty() ? 0L : Long.parseLong(s.trim());
        } catch (final NumberFormatException e) {
            return 0L;
        }
    }

    private static Calendar parseDate(final String s) {
        if (s.isEmpty()) {
            return null;
        }
        try {
            return DatatypeConverter.parseDateTime(s);
        } catch (final IllegalArgumentException e) {
            return null;
        }
    }

    private static String local(final Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName().replaceFirst("^.*:", "");
    }

    private static Element firstChild(final Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String attr(final Element element, final String name) {
        final NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            if (name.equals(local(attributes.item(i)))) {
                return attributes.item(i).getNodeValue();
            }
        }
        return "";
    }

    @Override
    public MessageIdType getMessageId() {
        return messageId;
    }

    @Override
    public XmlContent getContent() {
        return content;
    }

    @Override
    public String getComment() {
        return comment;
    }

    public void setComment(final String comment) {
        this.comment = comment == null ? "" : comment;
    }

    @Override
    public String getSummary() {
        final StringBuilder sb = new StringBuilder().append('#').append(messageId).append(' ').append(end)
                .append(' ').append(qualifiedCommandName);
        if (!ack && !marker) {
            sb.append(" [").append(sessionType == null ? "" : sessionType.getFacet()).append(' ').append(sessionId)
                    .append(']');
        }
        if (!NO_ERROR.equals(getErrorCode())) {
            sb.append(' ').append(getErrorCode());
        }
        return sb.toString();
    }

    @Override
    public Transcript2MessageEnd getEnd() {
        return end;
    }

    public boolean isSentByHost() {
        return sentByHost;
    }

    @Override
    public GreTranscriptMessage.Sender getSender() {
        if (sentByHost) {
            return GreTranscriptMessage.Sender.HOST;
        }
        for (final GreTranscriptMessage.Sender s : GreTranscriptMessage.Sender.values()) {
            if (s != GreTranscriptMessage.Sender.HOST) {
                return s;
            }
        }
        return GreTranscriptMessage.Sender.HOST;
    }

    @Override
    public EgmId getEgmId() {
        return egmId;
    }

    @Override
    public HostId getHostId() {
        return hostId;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public Calendar getDateTimeSent() {
        return dateTimeSent == null ? null : (Calendar) dateTimeSent.clone();
    }

    @Override
    public String getQualifiedCommandName() {
        return qualifiedCommandName;
    }

    @Override
    public boolean isCommand(final String name) {
        return qualifiedCommandName.equals(name);
    }

    @Override
    public G2sSessionType getSessionType() {
        return sessionType;
    }

    @Override
    public SessionIdType getSessionId() {
        return sessionId;
    }

    @Override
    public long getTransactionId() {
        return transactionId;
    }

    @Override
    public String getErrorCode() {
        return ack ? ackErrorCode : classErrorCode;
    }

    @Override
    public String getEventCode() {
        return eventCode;
    }

    @Override
    public String getEventText() {
        return eventText;
    }

    @Override
    public boolean isG2sAck() {
        return ack;
    }

    @Override
    public boolean isRequest() {
        return sessionType == G2sSessionType.REQUEST;
    }

    @Override
    public boolean isResponse() {
        return sessionType == G2sSessionType.RESPONSE;
    }

    @Override
    public boolean isApplicationError() {
        return !ack && !marker && !NO_ERROR.equals(classErrorCode);
    }

    @Override
    public boolean isTransportError() {
        return ack && !NO_ERROR.equals(ackErrorCode);
    }

    @Override
    public boolean isErrorIntentional() {
        return errorIntentional;
    }

    public void setErrorIntentional(final boolean errorIntentional) {
        this.errorIntentional = errorIntentional;
    }

    @Override
    public boolean isTranscriptMarker() {
        return marker;
    }

    @Override
    public TranscriptableMessage getAssociatedAck() {
        return associatedAck;
    }

    public void setAssociatedAck(final TranscriptableMessage associatedAck) {
        this.associatedAck = associatedAck;
    }

    @Override
    public TranscriptableMessage getAssociatedCommand() {
        return associatedCommand;
    }

    public void setAssociatedCommand(final TranscriptableMessage associatedCommand) {
        this.associatedCommand = associatedCommand;
    }

    @Override
    public TranscriptableMessage getCounterpart() {
        return counterpart;
    }

    public void setCounterpart(final TranscriptableMessage counterpart) {
        this.counterpart = counterpart;
    }

    /** A transcript marker record carrying the text, e.g. "Start Test Session: ...". */
    public static XmlContent markerContent(final String text) {
        final String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return new XmlContent("<" + MARKER + ">" + escaped + "</" + MARKER + ">");
    }

    @Override
    public String toString() {
        return "TranscriptableMessageImpl( " + getSummary() + " )";
    }

}
