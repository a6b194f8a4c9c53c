// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.types): a message handed to a transport; G2S commands extend it.
package com.caldanix.gsa.g2s.transport.types;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.enums.G2sSessionType;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;

import org.w3c.dom.Document;

import uber.prime.types.XmlContent;

/**
 * Addressing and tracing fields of an outbound message. The subclass supplies the DOM and the
 * qualified command name.
 */
public abstract class TransportMessageOutbound {

    /** How the SOAP layer fills the envelope of this message. */
    public enum SoapLayerBehavior {
        STANDARD,
        SET_HOST_ID_TO_EMPTY_STRING
    }

    private EgmId egmId;
    private HostId hostId;
    private int commandId;
    private G2SSchemaVersion schemaVersion;
    private String comment = "";
    private String stepId2;
    private String testCaseId2;
    private String testSessionId2;

    public abstract Document getDOM();

    public abstract String getQualifiedCommandName();

    public abstract void setSessionType(G2sSessionType sessionType);

    public abstract void setSessionId(long sessionId);

    /** The transcript id given to the message when it was posted. */
    public abstract void setMessageId(MessageIdType messageId);

    /** The message as XML text; G2S commands validate it against their schema. */
    public abstract XmlContent toXML() throws G2SMessageValidationException;

    public boolean isError() {
        return false;
    }

    public boolean isNotification() {
        return false;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(final String comment) {
        this.comment = comment == null ? "" : comment;
    }

    public EgmId getEgmId() {
        return egmId;
    }

    public void setEgmId(final EgmId egmId) {
        this.egmId = egmId;
    }

    public HostId getHostId() {
        return hostId;
    }

    public void setHostId(final HostId hostId) {
        this.hostId = hostId;
    }

    public int getCommandId() {
        return commandId;
    }

    public void setCommandId(final int commandId) {
        this.commandId = commandId;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(final G2SSchemaVersion schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public String getStepId2() {
        return stepId2;
    }

    public void setStepId2(final String stepId2) {
        this.stepId2 = stepId2;
    }

    public String getTestCaseId2() {
        return testCaseId2;
    }

    public void setTestCaseId2(final String testCaseId2) {
        this.testCaseId2 = testCaseId2;
    }

    public String getTestSessionId2() {
        return testSessionId2;
    }

    public void setTestSessionId2(final String testSessionId2) {
        this.testSessionId2 = testSessionId2;
    }
}
