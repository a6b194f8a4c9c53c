// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.types): a received message kept as its XML text.
package com.caldanix.gsa.g2s.transport.types;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import uber.prime.types.XmlContent;

public final class XmlTransportMessageInbound implements TransportMessageInbound {
    private final XmlContent xml;
    private Document dom;

    public XmlTransportMessageInbound(final XmlContent xml) {
        this.xml = xml;
    }

    @Override
    public synchronized Document getDOM() {
        if (dom == null) {
            try {
                final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                dom = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.getContent())));
            } catch (final Exception e) {
                throw new IllegalStateException("Inbound message is not well-formed XML: " + e.getMessage(), e);
            }
        }
        return dom;
    }

    @Override
    public XmlContent toXML() {
        return xml;
    }

    @Override
    public String toString() {
        return "XmlTransportMessageInbound( " + xml.getLength() + " chars )";
    }
}
