/*
 * Receives CVT engine event notifications and forwards each one to the callback that the service
 * configuration returns. Two inner adapters make up the path. A JMX MXBean, published in init and
 * removed in shutdown, takes string, primitive and XML-text arguments. It turns them into typed
 * values through class lookup, JAXB unmarshalling, enum valueOf or value factories, then calls the
 * typed API returned by getApi. That API passes every event method straight to
 * config.getCallback(). Conversion failures the MXBean catches are logged through the outer
 * service's errorf and that event is dropped, so the callback never sees it.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener;

import com.caldanix.cvt.core.types.CvtScreenInfo;
import com.caldanix.cvt.core.types.DutOutcome;
import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestOutcome;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.engine.pusher.TranscriptMessageRequest;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtItemState;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtObject;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;

import uber.core.types.TextBlock;
import uber.prime.types.GUID;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JAXBUtil;
import uber.prime.utils.jmx.JMXUtil;
import uber.prime.utils.jmx.JMXUtilException;

@SuppressWarnings("checkstyle:JavadocVariable")
public final class CvtEngineListenerService
    extends CvtEngineListenerServiceSkeleton<CvtEngineListenerServiceConfig, CvtEgmEngineListenerServiceApi> {

    /**
     * Typed API returned by getApi and called by every MXBean event method; it is built from the
     * same config object given to the superclass.
     */
    private final CvtEngineListenerApiImpl api;

    /**
     * JMX-facing adapter with no state of its own; each method reaches the typed API through the
     * outer instance's getApi at call time.
     */
    private final CvtEngineListenerServiceApiMXBeanImpl jmxApi;

    @ClassUtil.NewInstanceConstructor
    public CvtEngineListenerService(final CvtEngineListenerServiceConfig config) {
        super(config);
        // The callback is not captured here: each delegating method asks config.getCallback() when
        // the event arrives, so events go to whatever the config returns at that moment.
        this.api = new CvtEngineListenerApiImpl(config);
        // Creation order with api does not matter, because the MXBean only calls getApi() when a
        // JMX method runs, not while it is being constructed.
        this.jmxApi = new CvtEngineListenerServiceApiMXBeanImpl();
    }

    @Override
    public CvtEgmEngineListenerServiceApi getApi() {
        return this.api;
    }

    @Override
    public void init() {
        // Base initialisation runs first, so remote JMX callers can reach the MBean only after
        // super.init() has returned.
        super.init();
        try {
            infof("Publish CVT Engine Listener Service API at %s", "com.caldanix:Thing=CVT Engine Listener,Type=Api");
            JMXUtil.publish("com.caldanix:Thing=CVT Engine Listener,Type=Api", this.jmxApi);
        } catch (JMXUtilException e) {
            // A publish failure is logged and not rethrown, so the service keeps running without
            // its JMX entry point and only in-process callers of getApi can deliver events.
            errorf(e, "Unable to publish MBean %s", "com.caldanix:Thing=CVT Engine Listener,Type=Api");
        }
    }

    @Override
    public void shutdown() {
        try {
            // Shutdown mirrors init in reverse: the MBean is unpublished before the base service
            // shuts down, so new remote calls stop being accepted first.
            JMXUtil.unpublish("com.caldanix:Thing=CVT Engine Listener,Type=Api");
        } catch (JMXUtilException e) {
            // An unpublish failure is only logged; super.shutdown() below still runs.
            errorf(e, "Unable to unpublish MBean %s", "com.caldanix:Thing=CVT Engine Listener,Type=Api");
        }
        super.shutdown();
    }

    @Override
    public String toString() {
        return "CvtEngineListenerService()";
    }

    /**
     * Pure pass-through: every event method forwards its arguments unchanged to the config's
     * callback and adds no validation, conversion or error handling, so exceptions from the
     * callback reach the caller.
     */
    private class CvtEngineListenerApiImpl extends CvtEngineListenerServiceApiSkeleton {

        private final CvtEngineListenerServiceConfig config;

        CvtEngineListenerApiImpl(final CvtEngineListenerServiceConfig config) {
            this.config = config;
        }

        @Override
        public void changeToScreen(final String screenName, final CvtScreenInfo screenInfo) {
            this.config.getCallback().changeToScreen(screenName, screenInfo);
        }

        @Override
        public void clearLongOperationStatus() {
            this.config.getCallback().clearLongOperationStatus();
        }

        @Override
        public void dutComplete(final DutRequest request, final DutOutcome outcome) {
            this.config.getCallback().dutComplete(request, outcome);
        }

        @Override
        public void dutRequest(final DutRequest request) {
            this.config.getCallback().dutRequest(request);
        }

        @Override
        public void gatVerificationUpdate(final CvtEgmEngineListenerServiceApi.GatVerificationUpdate info) {
            this.config.getCallback().gatVerificationUpdate(info);
        }

        @Override
        public void hourGlassHide() {
            this.config.getCallback().hourGlassHide();
        }

        @Override
        public void hourGlassShow(final String title, final String content, final int max) {
            this.config.getCallback().hourGlassShow(title, content, max);
        }

        @Override
        public void hourGlassUpdate(final String content, final int current, final int max) {
            this.config.getCallback().hourGlassUpdate(content, current, max);
        }

        @Override
        public void post(final TranscriptMessageRequest request) {
            this.config.getCallback().post(request);
        }

        @Override
        public void reportHostConnectionProblem(final String url, final EgmId egmId, final HostId expectedHostId, final HostId reportedHostId) {
            this.config.getCallback().reportHostConnectionProblem(url, egmId, expectedHostId, reportedHostId);
        }

        @Override
        public void reportTestSessionFailure(final TestCaseId testCaseId, final GUID stepId) {
            this.config.getCallback().reportTestSessionFailure(testCaseId, stepId);
        }

        @Override
        public void securityOperationUpdate(final String ticket, final int percent, final String message) {
            this.config.getCallback().securityOperationUpdate(ticket, percent, message);
        }

        @Override
        public void setCommConfigUpdate(final CvtEgmEngineListenerServiceApi.SetCommConfigUpdate info) {
            this.config.getCallback().setCommConfigUpdate(info);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult showModalDialogBox(final String title, final String content) {
            // The callback's UpdateResult is returned as is; the MXBean variant turns it into XML
            // text for JMX callers.
            return this.config.getCallback().showModalDialogBox(title, content);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult showModalDialogBox(final String title, final String content, final String buttonText) {
            return this.config.getCallback().showModalDialogBox(title, content, buttonText);
        }

        @Override
        public void stepEnd(final GUID id) {
            // GUID form of stepEnd; the MXBean's stepEnd parses its string into a GUID and reaches
            // this overload.
            this.config.getCallback().stepEnd(id);
        }

        @Override
        public void stepEnd(final String id) {
            // Raw-string form of stepEnd, reached from the MXBean's stepEnd2 with no parsing of
            // the id.
            this.config.getCallback().stepEnd(id);
        }

        @Override
        public void stepResult(final CvtResult result) {
            this.config.getCallback().stepResult(result);
        }

        @Override
        public void stepStart(final GUID id, final String description) {
            this.config.getCallback().stepStart(id, description);
        }

        @Override
        public void stepStart(final String id, final String description) {
            // Raw-string form of stepStart, reached from the MXBean's stepStart2.
            this.config.getCallback().stepStart(id, description);
        }

        @Override
        public void stepUpdate(final String message) {
            this.config.getCallback().stepUpdate(message);
        }

        @Override
        public void testCaseEnd(final TestCaseId testCaseId, final TestOutcome testOutcome) {
            this.config.getCallback().testCaseEnd(testCaseId, testOutcome);
        }

        @Override
        public void testCaseStart(final String testCaseId, final String description, final String functionalGroupName, final String deviceId) {
            // Plain-string form of testCaseStart, carrying only four values; the typed overload
            // below also carries class, group code and test position.
            this.config.getCallback().testCaseStart(testCaseId, description, functionalGroupName, deviceId);
        }

        @Override
        public void testCaseStart(final TestCaseId testCaseId, final String description, final String gsaClass, final FunctionalGroupCode functionalGroupCode,
                                  final String functionalGroupName, final DeviceId deviceId, final int currentTestCase, final int totalTestCases) {
            this.config.getCallback().testCaseStart(testCaseId, description, gsaClass, functionalGroupCode, functionalGroupName, deviceId, currentTestCase,
                totalTestCases);
        }

        @Override
        public void testSessionStart(final TestSessionId testSessionId) {
            this.config.getCallback().testSessionStart(testSessionId);
        }

        @Override
        public void testSessionStop(final TestSessionId testSessionId) {
            this.config.getCallback().testSessionStop(testSessionId);
        }

        @Override
        public String toString() {
            return "CvtEngineListenerService.CvtEngineListenerApiImpl()";
        }

        @Override
        public void updateButtons(final String screenName, final boolean nextEnabled, final boolean prevEnabled) {
            this.config.getCallback().updateButtons(screenName, nextEnabled, prevEnabled);
        }

        @Override
        public void updateItem(final String screenName, final GUID id, final CvtItemState itemState, final TextBlock textBlock) {
            this.config.getCallback().updateItem(screenName, id, itemState, textBlock);
        }

        @Override
        public void updateLongOperationStatus(final String status) {
            this.config.getCallback().updateLongOperationStatus(status);
        }

        @Override
        public void updateObject(final String screenName, final CvtEgmEngineListenerServiceApi.Operation operation, final CvtObject newData) {
            this.config.getCallback().updateObject(screenName, operation, newData);
        }

        @Override
        public void updateProgressBar(final int current, final int max, final String message) {
            this.config.getCallback().updateProgressBar(current, max, message);
        }
    }

    /**
     * Adapts JMX operations, whose arguments are strings and primitives, to the typed API. XML
     * text is unmarshalled, enums are parsed with valueOf, and identifiers are wrapped in their
     * value types.
     */
    @SuppressWarnings("checkstyle:JavadocVariable")
    private class CvtEngineListenerServiceApiMXBeanImpl implements CvtEngineListenerServiceApiMXBean {

        /**
         * Shared argument for the SuppressWarnings annotations on the reflective methods.
         */
        private static final String UNCHECKED = "unchecked";

        CvtEngineListenerServiceApiMXBeanImpl() {
        }

        @SuppressWarnings(UNCHECKED)
        @Override
        public void changeToScreen(final String screenName, final String className, final String screenInfo) {
            try {
                // asSubclass throws ClassCastException when the named class does not extend
                // CvtScreenInfo; for example, naming a DutRequest subclass is caught below,
                // logged, and no screen change is delivered.
                Class<? extends CvtScreenInfo> clazz = ClassUtil.forName(className).asSubclass(CvtScreenInfo.class);
                // Unmarshalling targets the concrete class named by the caller rather than
                // CvtScreenInfo itself, so the object handed on has that subclass's type.
                CvtScreenInfo obj = JAXBUtil.unmarshall(clazz, new XmlContent(screenInfo));
                getApi().changeToScreen(screenName, obj);
            } catch (ClassUtil.ClassUtilException | JAXBUtil.JAXBUtilsUnmarshallException | ClassCastException e) {
                // The error is logged against the outer service and the event is dropped; nothing
                // is reported back to the JMX caller.
                CvtEngineListenerService.this.errorf(e, "Unable to unmarshall screen info");
            }
        }

        @Override
        public void clearLongOperationStatus() {
            getApi().clearLongOperationStatus();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void dutComplete(final String className, final String content, final String outcome) {
            try {
                // The request type is chosen by name at run time, and it must be a DutRequest
                // subtype or ClassCastException is caught below.
                final Class<? extends DutRequest> clazz = ClassUtil.forName(className).asSubclass(DutRequest.class);
                // The request is built by ClassUtil.newInstance from the chosen class and the XML
                // text rather than by JAXBUtil.
                final DutRequest dutRequest = ClassUtil.newInstance(clazz, new XmlContent(content));
                // valueOf needs the exact DutOutcome constant name; an unknown name throws
                // IllegalArgumentException, which is caught, so the already built request is
                // discarded and dutComplete is not called.
                final DutOutcome dutOutcome = DutOutcome.valueOf(outcome);
                getApi().dutComplete(dutRequest, dutOutcome);
            } catch (ClassUtil.ClassUtilException | SecurityException | IllegalArgumentException | ClassCastException e) {
                CvtEngineListenerService.this.errorf(e, "Unable to unmarshall DUT Request");
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void dutRequest(final String className, final String content) {
            try {
                Class<? extends DutRequest> clazz = ClassUtil.forName(className).asSubclass(DutRequest.class);
                // Same construction as in dutComplete; any failure listed in the catch is logged
                // and the request is not forwarded.
                DutRequest dutRequest = ClassUtil.newInstance(clazz, new XmlContent(content));
                getApi().dutRequest(dutRequest);
            } catch (ClassUtil.ClassUtilException | SecurityException | IllegalArgumentException | ClassCastException e) {
                CvtEngineListenerService.this.errorf(e, "Unable to unmarshall DUT Request");
            }
        }

        @Override
        public void gatVerificationUpdate(final String info) {
            try {
                XmlContent content = new XmlContent(info);
                // Only the JAXB unmarshal can fail here in a caught way; a success is forwarded
                // unchanged.
                CvtEgmEngineListenerServiceApi.GatVerificationUpdate data =
                    JAXBUtil.unmarshall(CvtEgmEngineListenerServiceApi.GatVerificationUpdate.class, content);

                getApi().gatVerificationUpdate(data);
            } catch (JAXBUtil.JAXBUtilsUnmarshallException e) {
                CvtEngineListenerService.this.errorf(e, "We have an unmarshalling problem");
            }
        }

        @Override
        public void hourGlassHide() {
            getApi().hourGlassHide();
        }

        @Override
        public void hourGlassShow(final String title, final String content, final int max) {
            getApi().hourGlassShow(title, content, max);
        }

        @Override
        public void hourGlassUpdate(final String content, final int current, final int max) {
            getApi().hourGlassUpdate(content, current, max);
        }

        @Override
        public void postTranscriptMessage(final String transcriptMessage) {
            try {
                // The transcript message arrives as XML text and is unmarshalled into a
                // TranscriptMessageRequest before being posted.
                TranscriptMessageRequest obj = JAXBUtil.unmarshall(TranscriptMessageRequest.class, new XmlContent(transcriptMessage));
                getApi().post(obj);
            } catch (JAXBUtil.JAXBUtilsUnmarshallException e) {
                CvtEngineListenerService.this.errorf(e, "Unable to unmarshall screen info");
            }
        }

        @Override
        public void reportHostConnectionProblem(final String url, final String egmId, final int expectedHostId, final int reportedHostId) {
            // These conversions sit outside any try block, so whatever EgmId.getInstance or
            // HostId.getInstance throws reaches the JMX caller instead of being logged here.
            getApi().reportHostConnectionProblem(url, EgmId.getInstance(egmId), HostId.getInstance(expectedHostId), HostId.getInstance(reportedHostId));
        }

        @Override
        public void reportTestSessionFailure(final String testCaseId, final String stepId) {
            // Both conversions are unguarded; a failure in TestCaseId.newInstance or in the GUID
            // constructor propagates to the JMX caller.
            getApi().reportTestSessionFailure(TestCaseId.newInstance(testCaseId), new GUID(stepId));
        }

        @Override
        public void securityOperationUpdate(final String ticket, final int percent, final String message) {
            getApi().securityOperationUpdate(ticket, percent, message);
        }

        @Override
        public void setCommConfigUpdate(final String info) {
            try {
                XmlContent content = new XmlContent(info);
                // Same pattern as gatVerificationUpdate, unmarshalling into the
                // SetCommConfigUpdate type instead.
                CvtEgmEngineListenerServiceApi.SetCommConfigUpdate data =
                    JAXBUtil.unmarshall(CvtEgmEngineListenerServiceApi.SetCommConfigUpdate.class, content);

                getApi().setCommConfigUpdate(data);
            } catch (JAXBUtil.JAXBUtilsUnmarshallException e) {
                CvtEngineListenerService.this.errorf(e, "We have an unmarshalling problem");
            }
        }

        @Override
        public String showModalDialogBox(final String title, final String content) {
            try {
                CvtEngineServiceApi.UpdateResult result = getApi().showModalDialogBox(title, content);
                // The callback's result is marshalled to XML so the JMX caller receives a plain
                // string.
                XmlContent xmlContent = JAXBUtil.marshall(result);
                return xmlContent.getContent();
            } catch (JAXBUtil.JAXBUtilsMarshallException e) {
                CvtEngineListenerService.this.errorf(e, "We have a marshalling problem");
                // On a marshalling failure the caller gets null instead of XML, so JMX clients
                // must treat null as "no result" for the dialog.
                return null;
            }
        }

        @Override
        public String showModalDialogBox(final String title, final String content, final String buttonText) {
            try {
                CvtEngineServiceApi.UpdateResult result = getApi().showModalDialogBox(title, content, buttonText);
                XmlContent xmlContent = JAXBUtil.marshall(result);
                return xmlContent.getContent();
            } catch (JAXBUtil.JAXBUtilsMarshallException e) {
                CvtEngineListenerService.this.errorf(e, "We have a marshalling problem");
                return null;
            }
        }

        @Override
        public void stepEnd(final String id) {
            // The id is parsed into a GUID, and a parsing failure is not caught here; stepEnd2
            // below forwards the raw string instead.
            getApi().stepEnd(new GUID(id));
        }

        @Override
        public void stepEnd2(final String id) {
            // Reaches the String overload of the typed stepEnd, so ids that are not GUIDs can
            // still end a step.
            getApi().stepEnd(id);
        }

        @Override
        public void stepResult(final String content) {
            try {
                // CvtResult.getInstance parses the XML itself, so only its CvtResultException is
                // caught; other exceptions propagate.
                CvtResult obj = CvtResult.getInstance(new XmlContent(content));
                getApi().stepResult(obj);
            } catch (CvtResult.CvtResultException e) {
                CvtEngineListenerService.this.errorf(e, "Unable to unmarshall step result");
            }
        }

        @Override
        public void stepStart(final String id, final String description) {
            // GUID-parsed counterpart of stepStart2, following the same split as stepEnd and
            // stepEnd2.
            getApi().stepStart(new GUID(id), description);
        }

        @Override
        public void stepStart2(final String id, final String description) {
            getApi().stepStart(id, description);
        }

        @Override
        public void stepUpdate(final String message) {
            getApi().stepUpdate(message);
        }

        @Override
        public void testCaseEnd(final String testCaseId, final String testOutcome) {
            // TestOutcome.valueOf throws IllegalArgumentException for a name that is not a
            // constant; it is not caught, so it reaches the JMX caller.
            getApi().testCaseEnd(TestCaseId.newInstance(testCaseId), TestOutcome.valueOf(testOutcome));
        }

        @Override
        public void testCaseStart(final String testCaseId, final String description, final String functionalGroupName, final String deviceId) {
            // Forwards the four strings without conversion to the typed API's plain-string
            // overload.
            getApi().testCaseStart(testCaseId, description, functionalGroupName, deviceId);
        }

        @Override
        public void testCaseStart(final String testCaseId, final String description, final String gsaClass, final String functionalGroupCode,
                                  final String functionalGroupName, final long deviceId, final int currentTestCase, final int totalTestCases) {
            // Each primitive or string is wrapped in its value type: the id through
            // TestCaseId.newInstance, the group code through FunctionalGroupCode, and the long
            // device id through DeviceId.getInstance. Failures here are not caught.
            getApi().testCaseStart(TestCaseId.newInstance(testCaseId), description, gsaClass, new FunctionalGroupCode(functionalGroupCode), functionalGroupName,
                DeviceId.getInstance(deviceId), currentTestCase, totalTestCases);
        }

        @Override
        public void testSessionStart(final String testSessionId) {
            // The raw string is wrapped in a TestSessionId with no try block; testSessionStop
            // below wraps its argument the same way.
            getApi().testSessionStart(new TestSessionId(testSessionId));
        }

        @Override
        public void testSessionStop(final String testSessionId) {
            getApi().testSessionStop(new TestSessionId(testSessionId));
        }

        @Override
        public void updateButtons(final String screenName, final boolean nextEnabled, final boolean prevEnabled) {
            getApi().updateButtons(screenName, nextEnabled, prevEnabled);
        }

        @Override
        public void updateItem(final String screenName, final String id, final String itemState, final String textBlock) {
            try {
                // The text block is unmarshalled first; only a JAXB failure here is caught and
                // logged.
                TextBlock tb = JAXBUtil.unmarshall(TextBlock.class, new XmlContent(textBlock));
                // The GUID parse and CvtItemState.valueOf run inside the try but are not in the
                // catch list, so a bad id or state name propagates to the JMX caller.
                getApi().updateItem(screenName, new GUID(id), CvtItemState.valueOf(itemState), tb);
            } catch (JAXBUtil.JAXBUtilsUnmarshallException e) {
                CvtEngineListenerService.this.errorf(e, "Unable to unmarshall new object");
            }
        }

        @Override
        public void updateLongOperationStatus(final String status) {
            getApi().updateLongOperationStatus(status);
        }

        @SuppressWarnings(UNCHECKED)
        @Override
        public void updateObject(final String screenName, final String operation, final String className, final String object) {
            try {
                // Same reflective pattern as changeToScreen: the class name picks the CvtObject
                // subtype to unmarshal into.
                Class<? extends CvtObject> clazz = ClassUtil.forName(className).asSubclass(CvtObject.class);
                CvtObject obj = JAXBUtil.unmarshall(clazz, new XmlContent(object));
                // Operation.valueOf can throw IllegalArgumentException, which is not in the catch
                // list below and therefore reaches the JMX caller; class lookup, cast and
                // unmarshalling errors are logged instead.
                getApi().updateObject(screenName, CvtEgmEngineListenerServiceApi.Operation.valueOf(operation), obj);
            } catch (ClassUtil.ClassUtilException | JAXBUtil.JAXBUtilsUnmarshallException | ClassCastException e) {
                CvtEngineListenerService.this.errorf(e, "Unable to unmarshall new object");
            }
        }

        @Override
        public void updateProgressBar(final int current, final int max, final String message) {
            // Numeric arguments pass through unchanged; no range check relates current to max
            // here.
            getApi().updateProgressBar(current, max, message);
        }
    }
}
