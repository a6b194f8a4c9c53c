// Stand-in for the maker's G2S library: a g2sAck message, the acknowledgement of a received g2sMessage.
package com.caldanix.gsa.g2s.core.messages;

import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.types.XmlContent;

public class G2SACK {

    private volatile G2SSchemaVersion schemaVersion;
    private final HostId hostId;
    private final EgmId egmId;
    private final String errorCode;
    private final String errorText;

    public G2SACK(final G2SSchemaVersion schemaVersion, final HostId hostId, final EgmId egmId) {
        this(schemaVersion, hostId, egmId, G2sMessage.NO_ERROR, "");
    }

    public G2SACK(final G2SSchemaVersion schemaVersion, final HostId hostId, final EgmId egmId, final String errorCode,
                  final String errorText) {
        this.schemaVersion = schemaVersion;
        this.hostId = hostId;
        this.egmId = egmId;
        this.errorCode = errorCode == null || errorCode.isEmpty() ? G2sMessage.NO_ERROR : errorCode;
        this.errorText = errorText == null ? "" : errorText;
    }

    public void setSchemaVersion(final G2SSchemaVersion schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return this.schemaVersion;
    }

    public HostId getHostId() {
        return this.hostId;
    }

    public EgmId getEgmId() {
        return this.egmId;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getErrorText() {
        return this.errorText;
    }

    /** @return the g2sMessage document holding this g2sAck. */
    public Document toDocument() throws G2SMessageValidationException {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            final Document document = factory.newDocumentBuilder().newDocument();
            final String ns = this.schemaVersion.getBaseNamespaceURI();
            final Element root = document.createElementNS(ns, "g2s:g2sMessage");
            document.appendChild(root);
            final Element ack = document.createElementNS(ns, "g2s:g2sAck");
            ack.setAttributeNS(ns, "g2s:hostId", this.hostId.toString());
            ack.setAttributeNS(ns, "g2s:egmId", this.egmId.getValue());
            ack.setAttributeNS(ns, "g2s:dateTimeSent", OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            ack.setAttributeNS(ns, "g2s:errorCode", this.errorCode);
            if (!this.errorText.isEmpty()) {
                ack.setAttributeNS(ns, "g2s:errorText", this.errorText);
            }
            root.appendChild(ack);
            return document;
        } catch (final ParserConfigurationException e) {
            throw new G2SMessageValidationException("The g2sAck cannot be built.", e);
        }
    }

    public XmlContent toXML() throws G2SMessageValidationException {
        return new XmlContent(G2sMessageImpl.toString(toDocument()));
    }

    @Override
    public String toString() {
        return "g2sAck(hostId=" + this.hostId + ", egmId=" + this.egmId + ", errorCode=" + this.errorCode + ")";
    }
}
