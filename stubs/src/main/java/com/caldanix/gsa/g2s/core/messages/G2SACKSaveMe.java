// Stand-in for the maker's G2S library: a g2sAck seen as a command of the transcript (who acknowledged, with what error).
package com.caldanix.gsa.g2s.core.messages;

import com.caldanix.gsa.g2s.commands.NonSchemaBasedCommand;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

import org.w3c.dom.Document;

public class G2SACKSaveMe extends NonSchemaBasedCommand {

    public static final String NAME = "g2sAck";

    public G2SACKSaveMe(final G2SSchemaVersion schemaVersion, final HostId hostId, final EgmId egmId,
                        final String errorCode, final String errorText) {
        super(NAME, NAME, null);
        setSchemaVersion(schemaVersion);
        setHostId(hostId);
        setEgmId(egmId);
        setError(errorCode == null || errorCode.isEmpty() ? G2sMessage.NO_ERROR : errorCode, errorText == null ? "" : errorText);
    }

    /**
     * Reads a g2sAck message.
     */
    public G2SACKSaveMe(final G2sMessage message) {
        this(message.getSchemaVersion(), message.getHostId(), message.getEgmId(), message.getErrorCode(), message.getErrorText());
        if (!message.isG2sAck()) {
            throw new IllegalArgumentException("Not a g2sAck: " + message.getQualifiedCommandName());
        }
        setMessageId(message.getMessageId());
    }

    @Override
    public String getQualifiedCommandName() {
        return NAME;
    }

    /** @return the g2sMessage document holding this g2sAck. */
    @Override
    public Document getDOM() {
        final G2SSchemaVersion version = getSchemaVersion() != null ? getSchemaVersion() : G2SSchemaVersion.getDefault();
        return new G2SACK(version, getHostId(), getEgmId(), getErrorCode(), getErrorText()).toDocument();
    }
}
