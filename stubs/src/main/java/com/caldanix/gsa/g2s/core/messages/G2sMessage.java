// Stand-in for the maker's G2S library: one G2S message, a g2sMessage element holding either a g2sBody (class
// elements, each holding one command) or a g2sAck.
package com.caldanix.gsa.g2s.core.messages;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.G2sSessionType;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.types.XmlContent;

public interface G2sMessage {

    /** The errorCode of a message without error. */
    String NO_ERROR = "G2S_none";

    G2SSchemaVersion getSchemaVersion();

    Document getDocument();

    /** @return the g2sBody element, or null for a g2sAck. */
    Element getBodyElement();

    /** @return the first class element of the body (e.g. cabinet), or null for a g2sAck. */
    Element getClassElement();

    /** @return the command element inside the class element, or null for a g2sAck. */
    Element getCommandElement();

    boolean isG2sAck();

    HostId getHostId();

    EgmId getEgmId();

    /** @return the class of the class element, or null for a g2sAck. */
    DeviceClass getDeviceClass();

    DeviceId getDeviceId();

    /** @return the command's element name, e.g. "setCabinetState"; "g2sAck" for an acknowledgement. */
    String getCommandName();

    /** @return e.g. "cabinet.setCabinetState"; "g2sAck" for an acknowledgement. */
    String getQualifiedCommandName();

    long getCommandId();

    long getSessionId();

    G2sSessionType getSessionType();

    /** @return the errorCode of the class element or of the g2sAck. */
    String getErrorCode();

    String getErrorText();

    /** @return true when the errorCode is something other than G2S_none. */
    boolean isError();

    MessageIdType getMessageId();

    void setMessageId(MessageIdType messageId);

    XmlContent toXML();
}
