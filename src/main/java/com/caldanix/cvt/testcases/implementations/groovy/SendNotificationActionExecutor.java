/*
 * Sends a hand-built G2S notification for a test action and records whether it succeeded. execute
 * picks the target device, renders the action's class element as a Groovy template, and expands
 * insert-node placeholders with XML documents held in the binding. It then wraps the result in a
 * local Notification command whose session id is pinned to -1, and sends it with the action's
 * delivery settings. The action's success flag is set to false first and is overwritten only with
 * the send result.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.TcdG2sCommandWithIdOverrides;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.core.types.tcd.action.SendNotificationAction;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.gsa.g2s.core.enums.G2sSessionType;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import uber.core.utils.GroovyUtil;
import uber.prime.types.XmlContent;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;

/**
 * Executor an action to send a manually crafted notification.
 */
public final class SendNotificationActionExecutor extends ActionExecutor {


    private final SendNotificationAction action;


    SendNotificationActionExecutor(final GroovyStep parent,
                                   final SendNotificationAction action) {
        super(parent);
        this.action = action;
    }

    @Override
    void execute() {

        // Cleared first, so an exception thrown before the send completes leaves the action marked
        // as failed.
        action.setSuccess(false);

        final UnitTestData unitTestData = getUnitTestData(action);

        final G2sDeviceIdentifier targetDevice;
        // Only intentional-error sends may override the target through a deviceId attribute on the
        // class element. Without that attribute, or outside intentional errors, the device comes
        // from the context by target id.
        if (action.isIntentionalError()) {
            //check for "deviceId" attribute
            Element classElement = action.getG2sClassAndCommand().getFirstClassElement();
            String deviceId = W3CUtils.getAttribute(classElement, "deviceId");
            if (null == deviceId) {
                targetDevice = getContext().getDevice(action.getTargetId());
            } else {
                // Only a value that begins with a template placeholder, such as "${someVar}", is
                // evaluated; any other value is used as it stands.
                if (deviceId.startsWith("${")) {
                    deviceId = execute(new GroovyTemplate(deviceId));
                }
                // The override keeps the device class of the device under test and replaces only
                // the id.
                targetDevice = new DeviceIdentifierImpl(getDeviceUnderTest().getDeviceClass(), DeviceId.getInstance(deviceId));
            }
        } else {
            targetDevice = getContext().getDevice(action.getTargetId());
        }

        infof("    SendRequestActionExecutor#execute");
        infof("        target device            : %s", targetDevice);
        infof("        action                   : %s", action);
        infof("        action.g2sClassAndCommand: %s", action.getG2sClassAndCommand());
        infof("        unitTestData             : %s", unitTestData);

        // Runs on the action's class element after the target is chosen. On failure it falls back
        // to the unrendered element.
        final Element classElement = filter(getContext(), action.getG2sClassAndCommand().getFirstClassElement());

        // The command carries the intentional-error flag, encoding and comment taken straight from
        // the action.
        Notification command = new Notification(targetDevice, classElement);
        command.setErrorIntentional(action.isIntentionalError());
        command.setEncoding(action.getEncoding());
        command.setComment(action.getComment());

        // The host id is resolved from the action's host name. The timeout, time to live and
        // maximum delivery attempts are passed through unchanged.
        final SendRequestResult result = sendRequest(this.getHostId(action.getHost()), command, action.getTimeout(), action.getTimeToLive(), action.getMaxDeliveryAttempts(), false, unitTestData);

        infof("        Result for send          : %s", result);
        infof("            Success              : %s", result.isSuccess());

        action.setSuccess(result.isSuccess());
    }

    /**
     * Walks the tree depth-first and replaces an <insert-node var="..."/> element with copies of
     * the child elements of the Document bound to var. The copies are inserted where the
     * insert-node stood. After each replacement the parent is scanned again from the start, so
     * every insert-node under it is expanded.
     */
    private Element doInsertNode(final TcdImplementationContext context, final Document document, final Element root) {
        for (final Element node : W3CUtils.toElementIterator(root)) {
            // Elements are matched by local name only, so an insert-node element is expanded
            // whatever its namespace.
            if (node.getLocalName().equals("insert-node")) {
                final String var = W3CUtils.getAttribute(node, "var");
                ValidateUtils.notNull(var, "The 'var' attribute is missing");
                final Object obj = context.getBinding().getVariable(var);
                // The bound variable must be a DOM Document; any other value, including an unbound
                // name, fails this check.
                ValidateUtils.isTrue(obj instanceof Document);
                for (final Element e : W3CUtils.toElementIterator(((Document) obj).getDocumentElement())) {
                    // Each child is cloned and then imported, because a DOM node owned by another
                    // Document cannot be inserted here directly.
                    Element e2 = W3CUtils.cloneElement(e);
                    final Node e3 = document.importNode(e2, true);
                    root.insertBefore(e3, node);
                }
                root.removeChild(node);

                // Restarts on the same parent instead of continuing the loop over a child list
                // that has just changed, so insert-nodes placed later under it are still reached.
                return doInsertNode(context, document, root);
            }
            // Recursion edits the subtree in place, so its return value is not needed.
            doInsertNode(context, document, node);
        }

        return root;
    }

    private Element filter(final TcdImplementationContext context, final Element classElement) {
        final Element element = getElement(classElement);

        try {
            String responseXml = W3CUtils.toStringSilent(element);
            // The element is serialized and rendered with the context's Groovy binding before it
            // is parsed back, so placeholders anywhere in the XML are replaced.
            String result = GroovyUtil.executeTemplate(context.getBinding().toBinding(), responseXml);
            final Document document = W3CUtils.parse(new XmlContent(result));
            return doInsertNode(context, document, document.getDocumentElement());
        } catch (GroovyUtil.GroovyUtilException | W3CUtils.W3CUtilsException e) {
            // After a template or XML failure, the original element is returned without rendering
            // or insert-node expansion.
            errorf(e, "Unable to process filter");
        }
        return element;
    }

    private Element getElement(final Element classElement) {
        return classElement;
    }

    /**
     * Local implementation of a notification.
     */
    private class Notification extends TcdG2sCommandWithIdOverrides
    {


        Notification(final G2sDeviceIdentifier device,
                     final Element classElement) {
            super(device, classElement);
        }


        /**
         * Always -1.
         *
         * @return -1
         */
        public long getSessionId() {
            return -1L;
        }

        /**
         * Fixed type, so the command is always sent as a notification session.
         */
        public G2sSessionType getSessionType() {
            return G2sSessionType.NOTIFICATION;
        }

        @Override
        public boolean  isNotification(){
            return true;
        }

        @Override
        public void setSessionId(long sessionId){
            // Ignores the argument, so the session id stays -1 whatever value a caller tries to
            // assign.
            super.setSessionId(-1L);
        }

    }
}
