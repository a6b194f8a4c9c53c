// Plain stand-in for the maker's SmartEGM EGM engine: routes each host command to the EGM's class handlers.
package com.caldanix.g2s.egm.datamodel.engine.egm;

import com.caldanix.g2s.egm.datamodel.engine.egm.handlers.CommunicationsCommandHandler;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.datamodel.SmartEgmConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import uber.prime.logger.LoggerProvider;

/**
 * A host command "theClass.theCommand" goes to the public method theClassTheCommand(command) of
 * the class handler, when there is one.
 */
public class MasterCommandHandler extends LoggerProvider {
    private final SmartEgmCommandHandlerSource source;
    private final CommunicationsCommandHandler communicationsHandler;

    public MasterCommandHandler(final SmartEgmCommandHandlerSource source, final SmartEgmConfig config) {
        super(MasterCommandHandler.class, "egm-master-command-handler");
        this.source = source;
        this.communicationsHandler = createCommunicationsCommandHandler(source, config);
    }

    protected CommunicationsCommandHandler createCommunicationsCommandHandler(final SmartEgmCommandHandlerSource theSource,
            final SmartEgmConfig config) {
        return new CommunicationsCommandHandler(theSource, config.getHosts());
    }

    public CommunicationsCommandHandler getCommunicationsHandler() {
        return communicationsHandler;
    }

    public SmartEgmCommandHandlerSource getSource() {
        return source;
    }

    /** True when a class handler took the command. */
    public boolean handle(final AbstractG2SCommand command) {
        final String qualified = command.getQualifiedCommandName();
        final int dot = qualified.indexOf('.');
        if (dot < 0 || dot == qualified.length() - 1) {
            return false;
        }
        final String name = qualified.substring(0, dot) + Character.toUpperCase(qualified.charAt(dot + 1))
                + qualified.substring(dot + 2);
        for (final Method method : communicationsHandler.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isInstance(command)) {
                try {
                    method.invoke(communicationsHandler, command);
                } catch (final IllegalAccessException | InvocationTargetException e) {
                    errorf(e, "Handler %s failed", name);
                }
                return true;
            }
        }
        return false;
    }
}
