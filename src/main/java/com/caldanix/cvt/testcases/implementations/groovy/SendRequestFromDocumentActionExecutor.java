/*
 * Runs a send-request step whose class elements come from an XML document held in the step's
 * binding, not from the action itself. Every child element of that document's root becomes one
 * class of a multi-class command, and convert parses each one into a G2S command object. The
 * command then goes through EGM preparation and the shared sendRequest call. The outcome is
 * written to the action's success flag.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.DeviceIdDefinition;
import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.InsertDocument;
import com.caldanix.cvt.core.types.tcd.TcdG2sCommand;
import com.caldanix.cvt.core.types.tcd.TcdMultiClassG2sCommand;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.core.types.tcd.action.SendRequestFromDocumentAction;
import com.caldanix.cvt.engine.datamodel.egm.CvtGsaVirtualEgm;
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

public final class SendRequestFromDocumentActionExecutor extends ActionExecutor {
    private final SendRequestFromDocumentAction action;

    SendRequestFromDocumentActionExecutor(final GroovyStep parent, final SendRequestFromDocumentAction action) {
        super(parent);
        this.action = action;
    }

    @Override
    void execute() {
        // Cleared first so that an exception thrown below leaves the action marked as failed.
        action.setSuccess(false);
        final UnitTestData unitTestData = getUnitTestData(action);

        TcdG2sCommand command = null;
        // There is no single-class path here; even a one-element document is sent as a multi-class
        // command.
        command = createMultiClassCommand(unitTestData);

        command.setErrorIntentional(action.isIntentionalError());
        command.setEncoding(action.getEncoding());
        command.setComment(action.getComment());

        // Direct sends skip EGM preparation; otherwise the check has to run before sendRequest
        // below.
        if (!action.isDirectSend()) {
            checkIfWeNeedToInitializeTheEgm(command);
        }

        // Host, timeouts, delivery limit and channel flags are read from the action. A transport
        // error, or a response whose command name ends in .error, leaves success false.
        final SendRequestResult result = sendRequest(getHostId(action.getHost()), command, action.getTimeout(), action.getTimeToLive(),
                        action.getMaxDeliveryAttempts(), action.isForceThroughChannel(), action.isDirectSend(), unitTestData);
        infof("        Result for send          : %s", result);
        infof("            Success              : %s", result.isSuccess());
        action.setSuccess(result.isSuccess());
    }

    /**
     * If the action is for 'setCommsState' with a true enable, then we need to initialize the EGM before we send.
     */
    private void checkIfWeNeedToInitializeTheEgm(final TcdG2sCommand command) {
        // Any other command name, or an EGM that is not virtual, returns without changes.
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
     * Wraps each element in a minimal g2sMessage and parses it into a command object with a
     * factory for the current schema version. Elements whose template, parse or factory step fails
     * are logged and dropped, so the result may hold fewer commands than there are elements.
     */
    private Collection<AbstractG2SCommand> convert(final Collection<Element> classElements) {
        final G2sCommandFactory factory = new G2sCommandFactory(getSchemaVersion());
        final List<AbstractG2SCommand> result = new ArrayList<>();

        for (Element classElement: classElements) {
            final UberStringBuilder buffer = new UberStringBuilder();

            // Wrap the class element in a placeholder g2s message so the command factory can parse it
            buffer.printf("<g2s:g2sMessage xmlns:g2s=\"" + getSchemaVersion().getBaseNamespaceURI() + "\">\n");
            buffer.printf("<g2s:g2sBody g2s:dateTimeSent=\"%s\" g2s:egmId=\"RBG_fakeFakeFake\" g2s:hostId=\"888888\">\n", DateUtil.formatXML());

            // The deviceId, dateTime and commandId attributes are written onto the element itself.
            // The same element objects are later passed to TcdMultiClassG2sCommand, so they carry
            // these attributes too.
            classElement.setAttributeNS(getSchemaVersion().getBaseNamespaceURI(), "g2s:deviceId", Integer.toString(getDeviceUnderTest().getDeviceId().getValue()));
            classElement.setAttributeNS(getSchemaVersion().getBaseNamespaceURI(), "g2s:dateTime", DateUtil.formatXML());
            classElement.setAttributeNS(getSchemaVersion().getBaseNamespaceURI(), "g2s:commandId", "777777");

            // This serialized text is evaluated as a Groovy template against the context binding
            // before parsing. The root's elements are not otherwise templated in this class.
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
     * The binding variable named by the action's insert document must hold a Document; any other
     * value fails the validation below.
     */
    private TcdG2sCommand createMultiClassCommand(final UnitTestData unitTestData) {
        G2sDeviceIdentifier targetDevice = getContext().getDevice(action.getTargetId());

        final InsertDocument insertDocument = action.getInsertDocument();
        final Object obj = getContext().getBinding().getVariable(insertDocument.getVar().getValue());
        ValidateUtils.isTrue(obj instanceof Document);

        final Document doc = (Document) obj;
        final Element root = doc.getDocumentElement();

        // The deviceId is read from the root's first element child. A value starting with ${ is
        // evaluated as a Groovy template, and the result is paired with the device-under-test's
        // device class, so "4" targets device 4 of that class. Without the attribute, the
        // context's device for the action's target id is used.
        final String deviceIdValue = W3CUtils.getAttribute(W3CUtils.getFirstChild(root, Node.ELEMENT_NODE), "deviceId");
        if (deviceIdValue == null) {
            targetDevice = getContext().getDevice(action.getTargetId());
        } else {
            String x = deviceIdValue;
            if (x.startsWith("${")) {
                x = execute(new GroovyTemplate(deviceIdValue));
            }
            targetDevice = new DeviceIdentifierImpl(getDeviceUnderTest().getDeviceClass(), DeviceId.getInstance(x));
        }

        // Applied to the command only when it is a HostId; null or any other type is just logged
        // or ignored.
        final Object hostUnderTest = getBinding().getVariable(DeviceIdDefinition.HOST_UNDER_TEST, null);

        infof("    SendRequestFromDocumentActionExecutor#execute");
        infof("        target device            : %s", targetDevice);
        infof("        action                   : %s", action);
        infof("        action.insertDocument    : %s", action.getInsertDocument());
        infof("        unitTestData             : %s", unitTestData);
        if (hostUnderTest != null) {
            infof("        Host Under Test          : %s [%s]", hostUnderTest, hostUnderTest.getClass());
        }

        // All child elements of the root go to convert directly, without the template and
        // insert-node filtering that the class-element send path applies.
        final Collection<Element> classElements = W3CUtils.getAllChildElements(root);

        final Collection<AbstractG2SCommand> commands = convert(classElements);

        final TcdMultiClassG2sCommand command = new TcdMultiClassG2sCommand(classElements, commands, "Sent from here", getTestCaseId().getValue(), getStepId().getValue());
        if (hostUnderTest instanceof HostId) {
            command.setHostId((HostId) hostUnderTest);
        }

        return command;
    }
}
