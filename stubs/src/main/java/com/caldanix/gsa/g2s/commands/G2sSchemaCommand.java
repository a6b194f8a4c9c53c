// Stand-in for the maker's G2S library: a command its schema version defines that has no class of its own here,
// read back from its message as sent (header, attributes and child elements).
package com.caldanix.gsa.g2s.commands;

import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sCommandInfo;

public class G2sSchemaCommand extends AbstractG2SCommand {

    public G2sSchemaCommand(final G2sMessage message) {
        super(message);
    }

    /** Without a sessionType: a request when the schema pairs a response with it. */
    @Override
    public boolean isRequest() {
        if (getSessionType() != null) {
            return super.isRequest();
        }
        final G2sCommandInfo info = version().getCommandSet().getCommand(getQualifiedCommandName());
        return info != null && info.getResponseName() != null;
    }

    /** Without a sessionType: a response when the schema pairs it with a request and it is no request itself. */
    @Override
    public boolean isResponse() {
        return getSessionType() != null ? super.isResponse()
                : !isRequest() && version().getCommandSet().isResponse(getDeviceClass(), getCommandName());
    }

    private G2SSchemaVersion version() {
        return getSchemaVersion() != null ? getSchemaVersion() : G2SSchemaVersion.getDefault();
    }
}
