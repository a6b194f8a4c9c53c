// Stand-in for the maker's G2S library: builds the command object for a G2S message (class element + command element name -> class).
package com.caldanix.gsa.g2s.commands;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.commands.thirdparty.ThirdPartyCommand;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sCommandInfo;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

public class G2sCommandFactory {

    /** Java package (last segment) to G2S class element name, where they differ by more than case. */
    private static final Map<String, String> PACKAGE_TO_CLASS = new HashMap<>();
    /** Java classes whose G2S command name does not follow from their simple name. */
    private static final Map<String, String> COMMAND_NAMES = new HashMap<>();
    /** "class.command" to the command class, for the commands this library defines. */
    private static final Map<String, Class<? extends AbstractG2SCommand>> STANDARD;

    static {
        for (final String name : new String[] {"eventHandler", "gamePlay", "commConfig", "optionConfig", "noteAcceptor",
            "coinAcceptor", "noteDispenser", "idReader", "mediaDisplay", "smartCard"}) {
            PACKAGE_TO_CLASS.put(name.toLowerCase(Locale.ROOT), name);
        }
        COMMAND_NAMES.put("OptionConfigOptionList2", "optionList");
        COMMAND_NAMES.put("GatCommand", "getGatProfile");
        final Map<String, Class<? extends AbstractG2SCommand>> map = new HashMap<>();
        for (final Class<? extends AbstractG2SCommand> clazz : G2sCommandRegistry.CLASSES) {
            map.put(classNameOf(clazz, null) + "." + commandNameOf(clazz), clazz);
        }
        STANDARD = Collections.unmodifiableMap(map);
    }

    private final G2SSchemaVersion schemaVersion;
    private final Map<String, Class<? extends AbstractG2SCommand>> classes = new HashMap<>(STANDARD);

    public G2sCommandFactory(final G2SSchemaVersion schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    /** Adds (or replaces) the class built for a G2S class and command element. */
    protected final void register(final String className, final String commandName,
            final Class<? extends AbstractG2SCommand> clazz) {
        classes.put(className + "." + commandName, clazz);
    }

    /** Adds a class whose G2S names follow from its package and simple name. */
    protected final void register(final Class<? extends AbstractG2SCommand> clazz) {
        register(classNameOf(clazz, null), commandNameOf(clazz), clazz);
    }

    /** @return the class built for this command, or null when none is known. */
    public Class<? extends AbstractG2SCommand> getPojoClass(final G2sCommandInfo info) {
        return classes.get(info.getDeviceClass().getElementName() + "." + info.getCommandName());
    }

    /**
     * @return the command held by the message (its first class element); a command its schema version defines with no
     * class of its own gives a G2sSchemaCommand, an unknown one a ThirdPartyCommand
     */
    public <T extends AbstractG2SCommand> T newInstance(final G2sMessage message) throws G2sCommandFactoryException {
        final Element classElement = classElementOrThrow(message);
        final Element commandElement = AbstractG2SCommand.firstChildElement(classElement);
        if (commandElement == null) {
            throw new G2sCommandFactoryException("The class element %s holds no command.", classElement.getTagName());
        }
        final String name = AbstractG2SCommand.localName(classElement) + "." + AbstractG2SCommand.localName(commandElement);
        final Class<? extends AbstractG2SCommand> clazz = classes.get(name);
        if (clazz != null) {
            return build(clazz, message, classElement);
        }
        final G2SSchemaVersion version = message.getSchemaVersion() != null ? message.getSchemaVersion() : schemaVersion;
        final boolean defined = version != null && version.getCommandSet().getCommand(name) != null;
        return build(defined ? G2sSchemaCommand.class : ThirdPartyCommand.class, message, classElement);
    }

    public <T extends AbstractG2SCommand> T newInstance(final G2sMessage message, final MessageIdType messageId)
            throws G2sCommandFactoryException {
        final T command = newInstance(message);
        command.setMessageId(messageId);
        return command;
    }

    /** @return the message's command built as the given class. */
    public <T extends AbstractG2SCommand> T newInstance(final Class<T> clazz, final G2sMessage message)
            throws G2sCommandFactoryException {
        return build(clazz, message, classElementOrThrow(message));
    }

    @SuppressWarnings("unchecked")
    private <T extends AbstractG2SCommand> T build(final Class<? extends AbstractG2SCommand> clazz,
            final G2sMessage message, final Element classElement) throws G2sCommandFactoryException {
        try {
            AbstractG2SCommand command;
            try {
                final Constructor<? extends AbstractG2SCommand> constructor = clazz.getDeclaredConstructor(G2sMessage.class);
                constructor.setAccessible(true);
                command = constructor.newInstance(message);
            } catch (final NoSuchMethodException e) {
                final Constructor<? extends AbstractG2SCommand> constructor = clazz.getDeclaredConstructor(Element.class);
                constructor.setAccessible(true);
                command = constructor.newInstance(classElement);
                command.setSchemaVersion(message.getSchemaVersion());
            }
            if (command.getSchemaVersion() == null) {
                command.setSchemaVersion(schemaVersion);
            }
            return (T) command;
        } catch (final InvocationTargetException e) {
            throw new G2sCommandFactoryException(e.getCause(), "Unable to build %s from the message.", clazz.getSimpleName());
        } catch (final ReflectiveOperationException | RuntimeException e) {
            throw new G2sCommandFactoryException(e, "Unable to build %s from the message.", clazz.getSimpleName());
        }
    }

    private static Element classElementOrThrow(final G2sMessage message) throws G2sCommandFactoryException {
        try {
            return classElementOf(message);
        } catch (final RuntimeException e) {
            throw new G2sCommandFactoryException(e, "The message holds no G2S command.");
        }
    }

    /** @return the first class element in the message's g2sBody (unchecked failure when there is none). */
    static Element classElementOf(final G2sMessage message) {
        if (message == null) {
            throw new IllegalArgumentException("No message.");
        }
        final Element classElement = message.getClassElement();
        if (classElement == null) {
            throw new IllegalArgumentException("The g2sBody holds no class element.");
        }
        return classElement;
    }

    /** The G2S class element name of a command class: from its package ("eventhandler" -> "eventHandler"). */
    static String classNameOf(final Class<?> clazz, final G2sDeviceIdentifier device) {
        if (clazz == null || clazz.getPackage() == null) {
            return device == null ? "communications" : device.getDeviceClass().getElementName();
        }
        final String packageName = clazz.getPackage().getName();
        final String last = packageName.substring(packageName.lastIndexOf('.') + 1);
        if ("commands".equals(last) || "thirdparty".equals(last)) {
            return device == null ? "communications" : device.getDeviceClass().getElementName();
        }
        return PACKAGE_TO_CLASS.getOrDefault(last, last);
    }

    /** The G2S command element name of a command class: its simple name less the class prefix, first letter lower. */
    static String commandNameOf(final Class<?> clazz) {
        final String simple = clazz.getSimpleName();
        final String known = COMMAND_NAMES.get(simple);
        if (known != null) {
            return known;
        }
        final String className = classNameOf(clazz, null);
        String rest = simple.regionMatches(true, 0, className, 0, className.length())
                ? simple.substring(className.length()) : simple;
        if (rest.isEmpty()) {
            rest = simple;
        }
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    public static class G2sCommandFactoryException extends Exception {
        private static final long serialVersionUID = 1L;

        public G2sCommandFactoryException(final String format, final Object... args) {
            super(String.format(format, args));
        }

        public G2sCommandFactoryException(final Throwable cause, final String format, final Object... args) {
            super(String.format(format, args), cause);
        }
    }
}
