/*
 * Forwards each engine-listener callback to a remote listener over JMX, turning typed arguments
 * into strings, primitives and XML text that the MXBean interface can carry. Callers get the inner
 * API object from getApi, and each of its methods delegates to a package-private method of the
 * outer service, which converts the arguments and calls the proxy held in remoteApi. init must run
 * before any callback, because it builds that proxy from the configured host, port and object
 * name. shutdown releases the proxy before the base service shuts down. The two dialog calls are
 * the only ones that read a reply, which they unmarshal from the XML the remote side returns.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.stub.fake;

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
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEgmEngineListenerServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.listener.CvtEngineListenerServiceApiMXBean;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.CvtEngineListenerStubService;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.CvtEngineListenerStubServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.CvtEngineListenerStubServiceApiSkeleton;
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

public final class CvtEngineListenerStubJmxServiceFake
        extends CvtEngineListenerStubService<CvtEngineListenerStubJmxServiceFakeConfig, CvtEngineListenerStubServiceApi> {

    private static final String THIS_IS_WHERE_WE_NEED_TO_PUT_THE_JAXB_DATA = "This is where we need to put the JAXB data.";

    /**
     * Created once in the constructor, so every getApi call returns this same instance.
     */
    private final CvtEngineListenerStubServiceApiImpl api;
    /**
     * Not final because it is assigned in init rather than the constructor; every forwarding
     * method below dereferences it, so any callback made before a successful init has no proxy to
     * reach.
     */
    private CvtEngineListenerServiceApiMXBean remoteApi;

    @ClassUtil.NewInstanceConstructor
    public CvtEngineListenerStubJmxServiceFake(final CvtEngineListenerStubJmxServiceFakeConfig config) {
        super(config);
        this.api = new CvtEngineListenerStubServiceApiImpl();
    }

    /**
     * Non-static so each override can reach the outer service through the qualified this. It holds
     * no logic of its own: each override is a one-line delegation, so any change to how arguments
     * are converted belongs in the outer methods, not here.
     */
    private class CvtEngineListenerStubServiceApiImpl extends CvtEngineListenerStubServiceApiSkeleton {
        CvtEngineListenerStubServiceApiImpl() {
        }

        @Override
        public void changeToScreen(final String screenName, final CvtScreenInfo screenInfo) {
            CvtEngineListenerStubJmxServiceFake.this.changeScreen(screenName, screenInfo);
        }

        @Override
        public void clearLongOperationStatus() {
            CvtEngineListenerStubJmxServiceFake.this.clearLongOperationStatus();
        }

        @Override
        public void dutComplete(final DutRequest request, final DutOutcome outcome) {
            CvtEngineListenerStubJmxServiceFake.this.dutComplete(request, outcome);
        }

        @Override
        public void dutRequest(final DutRequest request) {
            CvtEngineListenerStubJmxServiceFake.this.dutRequest(request);
        }

        @Override
        public void gatVerificationUpdate(final CvtEgmEngineListenerServiceApi.GatVerificationUpdate info) {
            CvtEngineListenerStubJmxServiceFake.this.gatVerificationUpdate(info);
        }

        @Override
        public void hourGlassHide() {
            CvtEngineListenerStubJmxServiceFake.this.hourGlassHide();
        }

        @Override
        public void hourGlassShow(final String title, final String content, final int max) {
            CvtEngineListenerStubJmxServiceFake.this.hourGlassShow(title, content, max);
        }

        @Override
        public void hourGlassUpdate(final String content, final int current, final int max) {
            CvtEngineListenerStubJmxServiceFake.this.hourGlassUpdate(content, current, max);
        }

        @Override
        public void post(final TranscriptMessageRequest request) {
            CvtEngineListenerStubJmxServiceFake.this.post(request);
        }

        @Override
        public void reportHostConnectionProblem(final String url,
                                                final EgmId egmId,
                                                final HostId expectedHostId,
                                                final HostId reportedHostId) {
            CvtEngineListenerStubJmxServiceFake.this.reportHostConnectionProblem(url, egmId, expectedHostId, reportedHostId);
        }

        @Override
        public void reportTestSessionFailure(final TestCaseId testCaseId, final GUID stepId) {
            CvtEngineListenerStubJmxServiceFake.this.reportTestSessionFailure(testCaseId, stepId);
        }

        @Override
        public void securityOperationUpdate(final String ticket, final int percent, final String message) {
            CvtEngineListenerStubJmxServiceFake.this.securityOperationUpdate(ticket, percent, message);
        }

        @Override
        public void setCommConfigUpdate(final CvtEgmEngineListenerServiceApi.SetCommConfigUpdate info) {
            CvtEngineListenerStubJmxServiceFake.this.setCommConfigUpdate(info);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult showModalDialogBox(final String title, final String content) {
            return CvtEngineListenerStubJmxServiceFake.this.showModalDialogBox(title, content);
        }

        @Override
        public CvtEngineServiceApi.UpdateResult showModalDialogBox(final String title, final String content, final String buttonText) {
            return CvtEngineListenerStubJmxServiceFake.this.showModalDialogBox(title, content, buttonText);
        }

        @Override
        public void stepEnd(final GUID id) {
            CvtEngineListenerStubJmxServiceFake.this.stepEnd(id);
        }

        @Override
        public void stepEnd(final String id) {
            CvtEngineListenerStubJmxServiceFake.this.stepEnd(id);
        }

        @Override
        public void stepResult(final CvtResult result) {
            CvtEngineListenerStubJmxServiceFake.this.stepResult(result);
        }

        @Override
        public void stepStart(final GUID id, final String description) {
            CvtEngineListenerStubJmxServiceFake.this.stepStart(id, description);
        }

        @Override
        public void stepStart(final String id, final String description) {
            CvtEngineListenerStubJmxServiceFake.this.stepStart(id, description);
        }

        @Override
        public void stepUpdate(final String message) {
            CvtEngineListenerStubJmxServiceFake.this.stepUpdate(message);
        }

        @Override
        public void testCaseEnd(final TestCaseId testCaseId, final TestOutcome testOutcome) {
            CvtEngineListenerStubJmxServiceFake.this.testCaseEnd(testCaseId, testOutcome);
        }

        @Override
        public void testCaseStart(final String testCaseId, final String description, final String functionalGroupName, final String deviceId) {
            CvtEngineListenerStubJmxServiceFake.this.testCaseStart(testCaseId, description, functionalGroupName, deviceId);
        }

        @Override
        public void testCaseStart(final TestCaseId testCaseId, final String description, final String gsaClass, final FunctionalGroupCode functionalGroupCode, final String functionalGroupName, final DeviceId deviceId, final int currentTestCase, final int totalTestCases) {
            CvtEngineListenerStubJmxServiceFake.this.testCaseStart(testCaseId,
                    description,
                    gsaClass,
                    functionalGroupCode,
                    functionalGroupName,
                    deviceId,
                    currentTestCase, totalTestCases);
        }

        @Override
        public void testSessionStart(final TestSessionId testSessionId) {
            CvtEngineListenerStubJmxServiceFake.this.testSessionStart(testSessionId);
        }

        @Override
        public void testSessionStop(final TestSessionId testSessionId) {
            CvtEngineListenerStubJmxServiceFake.this.testSessionStop(testSessionId);
        }

        @Override
        public void updateButtons(final String screenName, final boolean nextEnabled, final boolean prevEnabled) {
            CvtEngineListenerStubJmxServiceFake.this.updateButtons(screenName, nextEnabled, prevEnabled);
        }

        @Override
        public void updateItem(final String screenName, final GUID id, final CvtItemState itemState, final TextBlock textBlock) {
            CvtEngineListenerStubJmxServiceFake.this.updateItem(screenName, id, itemState, textBlock);
        }

        @Override
        public void updateLongOperationStatus(final String status) {
            CvtEngineListenerStubJmxServiceFake.this.updateLongOperationStatus(status);
        }

        @Override
        public void updateObject(final String screenName, final CvtEgmEngineListenerServiceApi.Operation operation, final CvtObject newData) {
            CvtEngineListenerStubJmxServiceFake.this.updateObject(screenName, operation, newData);
        }

        @Override
        public void updateProgressBar(final int current, final int max, final String message) {
            CvtEngineListenerStubJmxServiceFake.this.updateProgressBar(current, max, message);
        }
    }

    @Override
    public CvtEngineListenerStubServiceApi getApi() {
        return api;
    }

    @Override
    public void init() {
        super.init();

        try {

            // Builds a proxy for the listener MXBean at the fixed object name. The same name
            // string is repeated in both log calls below, so a change to it must be made in all
            // three places.
            remoteApi = JMXUtil.newProxy(CvtEngineListenerServiceApiMXBean.class,
                                         getConfig().getJmXHostName(),
                                         getConfig().getJmxPort(),
                                         "com.caldanix:Thing=CVT Engine Listener,Type=Api");

            infof("Created %s JMX proxy on %s:%d @ %s",
                    CvtEngineServiceApi.class.getCanonicalName(),
                    getConfig().getJmXHostName(),
                    getConfig().getJmxPort(),
                    "com.caldanix:Thing=CVT Engine Listener,Type=Api");

        }
        catch (JMXUtilException e) {
            // The JMXUtilException is logged and not rethrown, so init still returns normally and
            // remoteApi keeps its previous value, which is null on a first init.
            errorf(e,
                    "Unable to create %s proxy on %s:%d @ %s",
                    CvtEngineServiceApi.class.getCanonicalName(),
                    getConfig().getJmXHostName(),
                    getConfig().getJmxPort(),
                    "com.caldanix:Thing=CVT Engine Listener,Type=Api");
        }

    }

    @Override
    public void shutdown() {
        // Releases the proxy first and then runs the base shutdown, the reverse of init, where the
        // base init runs before the proxy is created.
        JMXUtil.releaseProxySilent(remoteApi);

        super.shutdown();
    }

    void changeScreen(final String screenName, final CvtScreenInfo screenInfo) {
        // Only the runtime class's canonical name is taken from screenInfo, so the remote side
        // learns which screen-info type applies but receives none of its fields from this
        // argument.
        remoteApi.changeToScreen(screenName, screenInfo.getClass().getCanonicalName(), THIS_IS_WHERE_WE_NEED_TO_PUT_THE_JAXB_DATA);
    }

    void clearLongOperationStatus() {
        remoteApi.clearLongOperationStatus();
    }

    void dutComplete(final DutRequest request, final DutOutcome outcome) {
        // The request serializes itself through its own toXml and is sent with its runtime class
        // name; the outcome is sent as its toString text, not as XML.
        XmlContent content = request.toXml();
        remoteApi.dutComplete(request.getClass().getCanonicalName(), content.getContent(), outcome.toString());
    }

    void dutRequest(final DutRequest request) {
        XmlContent content = request.toXml();
        // Same encoding as dutComplete, minus the outcome argument.
        remoteApi.dutRequest(request.getClass().getCanonicalName(), content.getContent());
    }

    void gatVerificationUpdate(final CvtEgmEngineListenerServiceApi.GatVerificationUpdate info) {
        // The update is marshalled through JAXBUtil. If marshalling fails, the error is logged and
        // nothing is sent, so the remote side misses this update and the caller is not told.
        try {
            XmlContent content = JAXBUtil.marshall(info);
            remoteApi.gatVerificationUpdate(content.getContent());
        }
        catch (JAXBUtil.JAXBUtilsMarshallException e) {
            errorf(e, "Unable to update item %s", info);
        }
    }

    void hourGlassHide() {
        remoteApi.hourGlassHide();
    }

    void hourGlassShow(final String title, final String content, final int max) {
        remoteApi.hourGlassShow(title, content, max);
    }

    void hourGlassUpdate(final String content, final int current, final int max) {
        remoteApi.hourGlassUpdate(content, current, max);
    }

    void post(final TranscriptMessageRequest request) {
        remoteApi.postTranscriptMessage(THIS_IS_WHERE_WE_NEED_TO_PUT_THE_JAXB_DATA);
    }

    void reportHostConnectionProblem(final String url, final EgmId egmId, final HostId expectedHostId, final HostId reportedHostId) {
        // Each id is unwrapped to its raw value before the call; a null egmId or host id throws
        // NullPointerException here, before any remote call is made.
        remoteApi.reportHostConnectionProblem(url, egmId.getEgmId(), expectedHostId.getValue(), reportedHostId.getValue());
    }

    void reportTestSessionFailure(final TestCaseId testCaseId, final GUID stepId) {
        // Both ids go as their raw values; a null argument fails before the remote call.
        remoteApi.reportTestSessionFailure(testCaseId.getValue(), stepId.getValue());
    }

    void securityOperationUpdate(final String ticket, final int percent, final String message) {
        remoteApi.securityOperationUpdate(ticket, percent, message);
    }

    void setCommConfigUpdate(final CvtEgmEngineListenerServiceApi.SetCommConfigUpdate info) {
        // Follows the same marshal-then-send pattern as gatVerificationUpdate, and on a
        // marshalling failure it likewise logs and sends nothing.
        try {
            XmlContent content = JAXBUtil.marshall(info);
            remoteApi.setCommConfigUpdate(content.getContent());
        }
        catch (JAXBUtil.JAXBUtilsMarshallException e) {
            errorf(e, "Unable to update item %s", info);
        }
    }

    CvtEngineServiceApi.UpdateResult showModalDialogBox(final String title, final String content) {
        try {
            // The remote side returns the dialog result as XML text, which is unmarshalled into
            // UpdateResult. If unmarshalling fails, the error is logged and null is returned, so
            // callers must handle a null result.
            String xmlContent = remoteApi.showModalDialogBox(title, content);
            return JAXBUtil.unmarshall(CvtEngineServiceApi.UpdateResult.class,
                    new XmlContent(xmlContent));
        }
        catch (JAXBUtil.JAXBUtilsUnmarshallException e) {
            errorf(e, "We have a unmarshall problem");
            return null;
        }
    }

    CvtEngineServiceApi.UpdateResult showModalDialogBox(final String title, final String content, final String buttonText) {
        try {
            // Same as the two-argument overload but with button text; it has the same
            // null-on-unmarshal-failure behaviour.
            String xmlContent = remoteApi.showModalDialogBox(title, content, buttonText);
            return JAXBUtil.unmarshall(CvtEngineServiceApi.UpdateResult.class,
                                                                         new XmlContent(xmlContent));
        }
        catch (JAXBUtil.JAXBUtilsUnmarshallException e) {
            errorf(e, "We have a unmarshall problem");
            return null;
        }
    }

    void stepEnd(final GUID id) {
        // The GUID overload sends the GUID's value to stepEnd, while the String overload below
        // sends the id unchanged to the separate remote method stepEnd2; stepStart follows the
        // same pairing.
        remoteApi.stepEnd(id.getValue());
    }

    void stepEnd(final String id) {
        remoteApi.stepEnd2(id);
    }

    void stepResult(final CvtResult result) {
        // The result serializes itself through toXml rather than JAXBUtil, so no marshalling
        // exception is caught here.
        remoteApi.stepResult(result.toXml().getContent());
    }

    void stepStart(final GUID id, final String description) {
        remoteApi.stepStart(id.getValue(), description);
    }

    void stepStart(final String id, final String description) {
        remoteApi.stepStart2(id, description);
    }

    void stepUpdate(final String message) {
        remoteApi.stepUpdate(message);
    }

    void testCaseEnd(final TestCaseId testCaseId, final TestOutcome testOutcome) {
        // The outcome is sent as its constant name through name(), while dutComplete sends its
        // outcome through toString; the receiver sees whichever text each call produces.
        remoteApi.testCaseEnd(testCaseId.getValue(), testOutcome.name());
    }

    void testCaseStart(final String testCaseId, final String description, final String functionalGroupName, final String deviceId) {
        // The four-string variant passes its arguments straight through with no conversion.
        remoteApi.testCaseStart(testCaseId, description, functionalGroupName, deviceId);
    }

    void testCaseStart(final TestCaseId testCaseId, final String description, final String gsaClass, final FunctionalGroupCode functionalGroupCode, final String functionalGroupName, final DeviceId deviceId, final int currentTestCase, final int totalTestCases) {
        // The typed ids and group code are unwrapped to their values. The counters pass through
        // unchanged, so case 3 of 10 arrives as 3 and 10.
        remoteApi.testCaseStart(testCaseId.getValue(),
                                description,
                                gsaClass,
                                functionalGroupCode.getValue(),
                                functionalGroupName,
                                deviceId.getValue(),
                                currentTestCase,
                                totalTestCases);
    }

    void testSessionStart(final TestSessionId testSessionId) {
        // Start and stop both use toNaturalString, so the same session produces the same text on
        // both calls.
        remoteApi.testSessionStart(testSessionId.toNaturalString());
    }

    void testSessionStop(final TestSessionId testSessionId) {
        remoteApi.testSessionStop(testSessionId.toNaturalString());
    }

    void updateButtons(final String screenName, final boolean nextEnabled, final boolean prevEnabled) {
        remoteApi.updateButtons(screenName, nextEnabled, prevEnabled);
    }

    void updateItem(final String screenName, final GUID id, final CvtItemState itemState, final TextBlock textBlock) {
        try {
            // Only the text block is marshalled, and the item state goes as its toString text. On
            // a marshalling failure the GUID is logged and nothing is sent.
            XmlContent content = JAXBUtil.marshall(textBlock);
            remoteApi.updateItem(screenName, id.getValue(), itemState.toString(), content.getContent());
        }
        catch (JAXBUtil.JAXBUtilsMarshallException e) {
            errorf(e, "Unable to update item %s", id);
        }
    }

    void updateLongOperationStatus(final String status) {
        remoteApi.updateLongOperationStatus(status);
    }

    void updateObject(final String screenName, final CvtEgmEngineListenerServiceApi.Operation operation, final CvtObject newData) {
        try {
            // The new data is sent as XML together with the operation's constant name and the
            // data's runtime class name. On a marshalling failure the error is logged and nothing
            // is sent.
            XmlContent content = JAXBUtil.marshall(newData);
            remoteApi.updateObject(screenName, operation.name(), newData.getClass().getCanonicalName(), content.getContent());
        }
        catch (JAXBUtil.JAXBUtilsMarshallException e) {
            errorf(e, "Unable to update object %s", newData);
        }
    }

    void updateProgressBar(final int current, final int maxRecords, final String message) {
        // The values are passed unchanged; this parameter is named maxRecords here but max in the
        // inner API.
        remoteApi.updateProgressBar(current, maxRecords, message);
    }
}
