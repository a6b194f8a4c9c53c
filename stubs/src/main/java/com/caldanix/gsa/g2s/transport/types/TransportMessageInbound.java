// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.types): a message received from a transport.
package com.caldanix.gsa.g2s.transport.types;

import org.w3c.dom.Document;

import uber.prime.types.XmlContent;

/** Received messages; a parsed G2S command may itself be one. */
public interface TransportMessageInbound {
    Document getDOM();

    XmlContent toXML();
}
