/*
 * Runs a send-request test step: it builds a G2S command from the action's class elements, may
 * first put a virtual EGM into its idle state, then sends the command and stores whether the send
 * succeeded on the action. Each class element first goes through filter. Filter evaluates the
 * element as a Groovy template against the step's binding and expands insert-node placeholders. A
 * single element becomes a command with id overrides. Several elements become a multi-class
 * command, whose parsed command objects come from convert. The host under test is taken from the
 * binding and applied to either kind of command when it is a HostId.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.DeviceIdDefinition;
import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.TcdG2sCommand;
import com.caldanix.cvt.core.types.tcd.TcdG2sCommandWithIdOverrides;
import com.caldanix.cvt.core.types.tcd.TcdMultiClassG2sCommand;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.core.types.tcd.action.SendRequestAction;
import com.caldanix.cvt.engine.datamodel.egm.CvtGsaVirtualEgm;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.messages.G2sMessageImpl;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import uber.core.utils.GroovyUtil;
import uber.prime.types.UberStringBuilder;
import uber.prime.types.XmlContent;
import uber.prime.utils.DateUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;

public final class SendRequestActionExecutor extends ActionExecutor {
    private final SendRequestAction action;

    SendRequestActionExecutor(final GroovyStep parent, final SendRequestAction action) {
        super(parent);
        this.action = action;
    }

    @Override
    void execute() {
        // Success is cleared first so that the action still reads as failed if anything below
        // throws before the final setSuccess call.
        action.setSuccess(false);
        final UnitTestData unitTestData = getUnitTestData(action);

        TcdG2sCommand command = null;
        // Exactly one class element takes the single-class path with its id overrides; zero or
        // several elements go to the multi-class path.
        if (action.getG2sClassAndCommand().getClassElements().size() == 1) {
            command = createSingleClassCommand(unitTestData);
        } else {
            command = createMultiClassCommand(unitTestData);
        }

        command.setErrorIntentional(action.isIntentionalError());
        command.setEncoding(action.getEncoding());
        command.setComment(action.getComment());

        // A direct send skips the EGM preparation. Otherwise the check must run before
        // sendRequest, so a virtual EGM is already idle when an enabling setCommsState goes out.
        if (!action.isDirectSend()) {
            checkIfWeNeedToInitializeTheEgm(command);
        }

        // Host, timeout, time-to-live, delivery attempts and channel flags all come from the
        // action. The stored outcome is SendRequestResult.isSuccess, so a transport error or a
        // response whose command name ends in .error counts as failure.
        final SendRequestResult result = sendRequest(
            getHostId(action.getHost()),
            command,
            action.getTimeout(),
            action.getTimeToLive(),
            action.getMaxDeliveryAttempts(),
            action.isForceThroughChannel(),
            action.isDirectSend(),
            unitTestData
        );
        infof("        Result for send          : %s", result);
        infof("            Success              : %s", result.isSuccess());
        action.setSuccess(result.isSuccess());
    }

    /**
     * Acts only when all three conditions hold: the command element's local name is setCommsState,
     * the EGM is a CvtGsaVirtualEgm, and the enable attribute reads true. In that case the virtual
     * EGM is set to its idle state. Any other command or EGM type leaves the EGM untouched.
     */
    private void checkIfWeNeedToInitializeTheEgm(final TcdG2sCommand command) {
        if (command.getCommandElement().getLocalName().equals("setCommsState")) {
            if (getEgm() instanceof CvtGsaVirtualEgm) {
                final boolean enable = W3CUtils.getAttribute(command.getCommandElement(), "enable", true);
                if (enable) {
                    final CvtGsaVirtualEgm egm = (CvtGsaVirtualEgm) getEgm();
                    egm.setEgmToIdleState();
                }
            }
        }
    }

    /**
     * Turns each class element into a G2S command object by wrapping it in a minimal g2sMessage
     * and parsing that with a factory for the current schema version. An element whose template
     * fails, or whose wrapped message cannot be parsed or built, is logged and skipped. The
     * returned collection can therefore be shorter than the input and may not line up with it by
     * index.
     */
    private Collection<AbstractG2SCommand> convert(final Collection<Element> classElements) {
        final G2sCommandFactory factory = new G2sCommandFactory(getSchemaVersion());
        final List<AbstractG2SCommand> result = new ArrayList<>();

        for (Element classElement: classElements) {
            final UberStringBuilder buffer = new UberStringBuilder();

            // Wrap the class element in a placeholder g2s message so the command factory can parse it
            buffer.printf("<g2s:g2sMessage xmlns:g2s=\"" + getSchemaVersion().getBaseNamespaceURI() + "\">\n");
            // The body's egmId and hostId are fixed literals, while dateTimeSent takes the current
            // time formatted for XML.
            buffer.printf("<g2s:g2sBody g2s:dateTimeSent=\"%s\" g2s:egmId=\"RBG_fakeFakeFake\" g2s:hostId=\"888888\">\n", DateUtil.formatXML());

            // The attributes are set on the element itself, so the same elements later handed to
            // TcdMultiClassG2sCommand carry them too.
            classElement.setAttributeNS(getSchemaVersion().getBaseNamespaceURI(), "g2s:deviceId", Integer.toString(getDeviceUnderTest().getDeviceId().getValue()));
            classElement.setAttributeNS(getSchemaVersion().getBaseNamespaceURI(), "g2s:dateTime", DateUtil.formatXML());
            classElement.setAttributeNS(getSchemaVersion().getBaseNamespaceURI(), "g2s:commandId", "777777");

            // Templating runs on the serialized text after the three attributes are set, so the
            // parsed command sees both the attributes and the evaluated template.
            String s = W3CUtils.toStringSilent(classElement, true, true);
            try {
                s = GroovyUtil.executeTemplate(getContext().getBinding().toBinding(), s);
            } catch (GroovyUtil.GroovyUtilException e) {
                errorf(e, "Unable to execute template: %s", s);
                continue;
            }

            buffer.append(s);
            buffer.printf("</g2s:g2sBody>\n");
            buffer.printf("</g2s:g2sMessage>\n");
            final XmlContent documentContent = new XmlContent(buffer);

            try {
                final Document document = W3CUtils.parse(documentContent);

                final G2sMessage message = new G2sMessageImpl(getSchemaVersion(), document);
                final AbstractG2SCommand command = factory.newInstance(message);
                command.resetCachedMessage();

                result.add(command);
            } catch (W3CUtils.W3CUtilsException | G2sCommandFactory.G2sCommandFactoryException e) {
                errorf(e, "We were unable to build up the G2S Commands from the step.");
            }
        }

        return result;
    }

    /**
     * Builds a multi-class command from every class element after filtering. When the action is
     * marked as an intentional error, the target device comes from the first class element's
     * deviceId attribute if it has one. Otherwise it comes from the context by the action's target
     * id.
     */
    private TcdG2sCommand createMultiClassCommand(final UnitTestData unitTestData) {
        final G2sDeviceIdentifier targetDevice;
        if (action.isIntentionalError()) {
            String deviceIdValue = W3CUtils.getAttribute(action.getG2sClassAndCommand().getFirstClassElement(), "deviceId");
            if (deviceIdValue == null) {
                targetDevice = getContext().getDevice(action.getTargetId());
            } else {
                // A value starting with ${ is evaluated as a Groovy template first; a literal such
                // as "7" is used as is. Either way it is paired with the device-under-test's
                // device class, so "7" targets device 7 of that class.
                if (deviceIdValue.startsWith("${")) {
                    deviceIdValue = execute(new GroovyTemplate(deviceIdValue));
                }
                targetDevice = new DeviceIdentifierImpl(getDeviceUnderTest().getDeviceClass(), DeviceId.getInstance(deviceIdValue));
            }
        } else {
            targetDevice = getContext().getDevice(action.getTargetId());
        }

        // Null is the fallback when the variable is not bound. The value is applied to the command
        // only when it is a HostId; any other bound type is just logged.
        final Object hostUnderTest = getBinding().getVariable(DeviceIdDefinition.HOST_UNDER_TEST, null);

        infof("    SendRequestActionExecutor#execute");
        infof("        target device            : %s", targetDevice);
        infof("        action                   : %s", action);
        infof("        action.g2sClassAndCommand: %s", action.getG2sClassAndCommand());
        infof("        unitTestData             : %s", unitTestData);
        if (hostUnderTest != null) {
            infof("        Host Under Test          : %s [%s]", hostUnderTest, hostUnderTest.getClass());
        }

        // Filtering yields elements from freshly parsed documents (or the originals on error).
        // Convert then stamps attributes onto those same elements before both the elements and the
        // commands go into the command.
        final Collection<Element> classElements = filter(getContext(), action.getG2sClassAndCommand().getClassElements());

        final Collection<AbstractG2SCommand> commands = convert(classElements);

        final TcdMultiClassG2sCommand command = new TcdMultiClassG2sCommand(classElements, commands, "Sent from here", getTestCaseId().getValue(), getStepId().getValue());
        if (hostUnderTest instanceof HostId) {
            command.setHostId((HostId) hostUnderTest);
        }

        return command;
    }

    /**
     * Builds one command with id overrides for the first class element only. The target device is
     * chosen as in createMultiClassCommand: from that element's deviceId when the action is an
     * intentional error and the attribute is present, otherwise from the context.
     */
    private TcdG2sCommand createSingleClassCommand(final UnitTestData unitTestData) {
        final G2sDeviceIdentifier targetDevice;
        if (action.isIntentionalError()) {
            String deviceIdValue = W3CUtils.getAttribute(action.getG2sClassAndCommand().getFirstClassElement(), "deviceId");
            if (deviceIdValue == null) {
                targetDevice = getContext().getDevice(action.getTargetId());
            } else {
                if (deviceIdValue.startsWith("${")) {
                    deviceIdValue = execute(new GroovyTemplate(deviceIdValue));
                }
                targetDevice = new DeviceIdentifierImpl(getDeviceUnderTest().getDeviceClass(), DeviceId.getInstance(deviceIdValue));
            }
        } else {
            targetDevice = getContext().getDevice(action.getTargetId());
        }

        final Object hostUnderTest = getBinding().getVariable(DeviceIdDefinition.HOST_UNDER_TEST, null);

        infof("    SendRequestActionExecutor#execute");
        infof("        target device            : %s", targetDevice);
        infof("        action                   : %s", action);
        infof("        action.g2sClassAndCommand: %s", action.getG2sClassAndCommand());
        infof("        unitTestData             : %s", unitTestData);
        if (hostUnderTest != null) {
            infof("        Host Under Test          : %s [%s]", hostUnderTest, hostUnderTest.getClass());
        }

        final Element classElement = filter(getContext(), action.getG2sClassAndCommand().getFirstClassElement());

        final TcdG2sCommandWithIdOverrides command = new TcdG2sCommandWithIdOverrides(targetDevice, classElement);

        // Each override has its own "not set" marker: -1 for both host ids, the literal string
        // "null" for the g2sBody EGM id, and a Java null for the SOAP EGM id. Only values other
        // than the marker are applied. For example, a g2sBody host id of 5 is set on the command,
        // while -1 leaves it alone.
        if (action.getG2sBodyHostId() != -1) {
            command.setG2sBodyHostId(action.getG2sBodyHostId());
        }
        if (!action.getG2sBodyEgmId().equals("null")) {
            command.setG2sBodyEgmId(action.getG2sBodyEgmId());
        }
        if (action.getSoapEgmId() != null) {
            command.setOverrideSoapEgmId(action.getSoapEgmId());
        }
        if (action.getSoapHostId() != -1) {
            command.setOverrideSoapHostId(action.getSoapHostId());
        }

        if (hostUnderTest instanceof HostId) {
            command.setHostId((HostId) hostUnderTest);
        }
        return command;
    }

    /**
     * Replaces every 'insert-node' element, in place, with the children of the document bound to its 'var' attribute.
     */
    private Element doInsertNode(final TcdImplementationContext context, final Document document, final Element root)  {
        // The scan is depth first: an element that is not an insert-node is descended into, and
        // its return value is dropped because all changes are made in place. When an insert-node
        // is found, the loop stops and the whole root is scanned again. Expansion therefore ends
        // only once no insert-node remains below root, and that includes insert-nodes brought in
        // by the copied elements.
        for (Element node: W3CUtils.toElementIterator(root)) {
            if (node.getLocalName().equals("insert-node")) {
                final String var = W3CUtils.getAttribute(node, "var");
                // A missing var attribute, or a bound value that is not a Document, fails
                // validation here instead of being skipped.
                ValidateUtils.notNull(var, "The 'var' attribute is missing");

                final Object obj = context.getBinding().getVariable(var);
                ValidateUtils.isTrue(obj instanceof Document);

                // Only element children of the bound document's root are copied. importNode is
                // needed because they belong to another document, and the bound document itself is
                // not changed. The copies take the insert-node's place, which is then removed.
                for (Element e: W3CUtils.toElementIterator(((Document) obj).getDocumentElement())) {
                    final Element clone = W3CUtils.cloneElement(e);
                    final Node n = document.importNode(clone, true);
                    root.insertBefore(n, node);
                }
                root.removeChild(node);

                // Rescan root so later insert-nodes and siblings are expanded too.
                return doInsertNode(context, document, root);
            }

            doInsertNode(context, document, node);
        }

        return root;
    }

    /**
     * Filters each element on its own, keeping input order and size; an element that fails is
     * carried through unchanged.
     */
    private Collection<Element> filter(final TcdImplementationContext context, final Collection<Element> classElements) {
        final List<Element> result = new ArrayList<>();

        for (final Element classElement: classElements) {
            result.add(filter(context, classElement));
        }

        return result;
    }

    /**
     * Serializes the element, evaluates it as a Groovy template against the context binding,
     * parses the result into a new document and expands its insert-node elements. The returned
     * element is the new document's root, not the input element. On a template or parse error the
     * input element itself is returned unfiltered.
     */
    private Element filter(final TcdImplementationContext context, final Element classElement) {
        final Element element = getElement(classElement);

        try {
            String responseXml = W3CUtils.toStringSilent(element);

            responseXml = GroovyUtil.executeTemplate(context.getBinding().toBinding(), responseXml);

            final Document document = W3CUtils.parse(new XmlContent(responseXml));

            return doInsertNode(context, document, document.getDocumentElement());
        } catch (GroovyUtil.GroovyUtilException | W3CUtils.W3CUtilsException e) {
            errorf(e, "Unable to process filter");
            return element;
        }
    }

    private Element getElement(final Element classElement) {
        return classElement;
    }
}
