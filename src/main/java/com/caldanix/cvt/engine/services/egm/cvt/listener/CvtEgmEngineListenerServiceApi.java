package com.caldanix.cvt.engine.services.egm.cvt.listener;

import com.caldanix.cvt.core.types.CvtScreenInfo;
import com.caldanix.cvt.core.types.DutOutcome;
import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestOutcome;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi;
import com.caldanix.cvt.engine.services.egm.cvt.engine.pusher.TranscriptMessageRequest;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtItemState;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtObject;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.HostId;

import org.w3c.dom.Element;

import uber.core.types.TextBlock;
import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Callbacks through which the CVT engine informs a listener of the actual
 * state of the engine and of the running tests.
 *
 * @see CvtEngineServiceApi
 */

public interface CvtEgmEngineListenerServiceApi extends CvtEgmPlatformServiceApi {

    /**
     * The object name of this service.
     */
    String OBJECT_NAME = "com.caldanix:Thing=CVT Engine Listener,Type=Api";

    void setCommConfigUpdate(SetCommConfigUpdate update);

    /**
     * <b>GatVerificationUpdate</b> - <b>This is an internal class used to
     * communicate information between the engine and the listener.</b>
     */
    @JaxbElement(name = GatVerificationUpdate.ELEMENT_NAME)
    class GatVerificationUpdate {

        static final String ELEMENT_NAME = "gat-verification-update";

        @JaxbElementAttributeAnnotation(name = "component-id")
        private final String componentId;

        /**
         * An absent "error" attribute means true, so an update with no attributes reads as an
         * error.
         */
        @JaxbElementAttributeAnnotation(name = "error", required = false, defaultValue = "true")
        private final boolean error;

        @JaxbElementAttributeAnnotation(name = "error-text", required = false, defaultValue = "")
        private final String errorText;

        @JaxbElementAttributeAnnotation(name = "verify-result", required = false, defaultValue = "")
        private final String verifyResult;

        /**
         * An absent "verify-state" attribute defaults to "G2S_error", not to the empty string the
         * constructors use.
         */
        @JaxbElementAttributeAnnotation(name = "verify-state", required = false, defaultValue = "G2S_error")
        private final String verifyState;

        /**
         * Kept for reflective creation; because the class has other constructors, Java would not
         * add a no-arg one if this were removed. It starts with error = true and empty strings.
         */
        @SuppressWarnings ( "PMD.UnnecessaryConstructor" )
        @ClassUtil.NewInstanceConstructor
        public GatVerificationUpdate() {
            this.componentId = "";
            this.verifyState = "";
            this.verifyResult = "";
            this.error = true;
            this.errorText = "";
        }

        /**
         * Error-style update: the ids stay empty and errorText is msg formatted with args; the
         * flag comes from the caller, so false is also accepted here.
         */
        public GatVerificationUpdate(final boolean error, final String msg, final Object[] args) {
            this.componentId = "";
            this.verifyState = "";
            this.verifyResult = "";

            this.error = error;
            this.errorText = TextUtil.format(msg, args);
        }

        /**
         * Success-style update: error is always false and errorText is empty.
         */
        public GatVerificationUpdate(final String componentId, final String verifyState, final String verifyResult) {
            this.componentId = componentId;
            this.verifyState = verifyState;
            this.verifyResult = verifyResult;

            this.error = false;
            this.errorText = "";
        }

        public String getComponentId() {
            return componentId;
        }

        public String getErrorText() {
            return errorText;
        }

        public String getVerifyResult() {
            return verifyResult;
        }

        public String getVerifyState() {
            return verifyState;
        }

        public boolean isError() {
            return error;
        }

        @Override
        public String toString() {
            return "GatVerificationUpdate [componentId=" + componentId + ", verifyState=" + verifyState + ", verifyResult=" + verifyResult + "]";
        }

    }

    /**
     * SetCommConfigUpdate - <b>This is an internal class used to
     * communicate information between the engine and the listener.</b>
     */
    @JaxbElement(name = SetCommConfigUpdate.ELEMENT_NAME)
    class SetCommConfigUpdate {

        static final String ELEMENT_NAME = "set-comm-config-update";

        @JaxbElementAttributeAnnotation(name = "message")
        private final String message;

        /**
         * Fraction of progress; the terminal-only constructor fixes it at 1.0.
         */
        @JaxbElementAttributeAnnotation(name = "progress-level")
        private final double progressLevel;

        @JaxbElementAttributeAnnotation(name = "terminal")
        private final boolean terminal;

        /**
         * Formats the message from format and args once, when the update is built.
         */
        public SetCommConfigUpdate(final boolean terminal, final double progressLevel, final String format, final Object... args) {
            this.terminal = terminal;
            this.message = TextUtil.format(format, args);
            this.progressLevel = progressLevel;
        }

        /**
         * Completion-style update with progress fixed at 1.0; for example, (true, "done") gives
         * terminal = true and progressLevel = 1.0.
         */
        public SetCommConfigUpdate(final boolean terminal, final String format, final Object... args) {
            this(terminal, 1.0, format, args);
        }

        /**
         * Progress-only update that is never terminal. An int argument widens to double here,
         * since boolean cannot take it.
         */
        public SetCommConfigUpdate(final double pogressLevel, final String format, final Object... args) {
            this.terminal = false;
            this.progressLevel = pogressLevel;
            this.message = TextUtil.format(format, args);
        }

        /**
         * Final fields must be assigned before the constructor ends, so these values are in place
         * before unmarshall(this, root) runs over the element.
         */
        @ClassUtil.NewInstanceConstructor
        public SetCommConfigUpdate(final Element root) {
            this.terminal = false;
            this.message = "";
            this.progressLevel = 1.0;
            new XmlUnmarshaller().unmarshall(this, root);
        }

        public String getMessage() {
            return message;
        }

        public double getProgressLevel() {
            return progressLevel;
        }

        public boolean isTerminal() {
            return terminal;
        }


        @Override
        public String toString() {
            return "SetCommConfigUpdate( terminal=" + terminal + ", progressLevel=" + progressLevel + ", message=" + message + " )";
        }

    }

    /**
     * CVT Listener Api Window controller, used by the Engine to instruct the
     * listener tool to change the current module it is displaying.
     *
     * @param moduleName The name of the module to change to.
     * @param screenInfo The information to be passed to the new module.
     */
    @ClassUtil.InvokedByReflection
    void changeToScreen(String moduleName, CvtScreenInfo screenInfo);

    void clearLongOperationStatus();

    /**
     * Notification from the engine that a DUT request has been completed.
     *
     * @param dutRequest    The DutRequest which was sent to the listener, and has been
     *                      completed by it.
     * @param outcome       The outcome of the request.
     */
    void dutComplete(DutRequest dutRequest, DutOutcome outcome);

    /**
     * Notification from the engine of a DUT request for the listener.
     *
     * @param dutRequest The request to be handled.
     */
    void dutRequest(DutRequest dutRequest);

    /**
     * @param gatVerificationUpdate The GatVerificationUpdate data objects.
     */
    void gatVerificationUpdate(GatVerificationUpdate gatVerificationUpdate);

    /**
     * The hourGlass methods are called by reflection, so their names and parameter lists must stay
     * as they are.
     */
    @ClassUtil.InvokedByReflection
    void hourGlassHide();

    /**
     * delayInSecs is given in seconds.
     */
    @ClassUtil.InvokedByReflection
    void hourGlassShow(String message, String cancel, int delayInSecs);

    @ClassUtil.InvokedByReflection
    void hourGlassUpdate(String message, int max, int val);

    /**
     * Posts a transcript message to the Listener.
     *
     * @param message The message which is to be posted to the Listener.
     */
    void post(TranscriptMessageRequest message);

    void reportHostConnectionProblem(String reason, EgmId egmId, HostId hostId, HostId altHostId);

    /**
     * Sends a notification to a Listener application that a TestSession has failed.
     *
     * @param testCaseId The test case being executed.
     * @param runId      The runId associated with testSession.
     */
    void reportTestSessionFailure(TestCaseId testCaseId, GUID runId);

    void securityOperationUpdate(String message, int blockCount, String status);

    /**
     * Asks the listener to show a modal dialog box.
     */
    CvtEngineServiceApi.UpdateResult showModalDialogBox(String title, String message);

    /**
     * Asks the listener to show a modal dialog box.
     */
    CvtEngineServiceApi.UpdateResult showModalDialogBox(String title, String message, String buttonText);

    /**
     * Notification from the engine that a step has ended.
     *
     * @param screenName The name of the screen.
     */
    void stepEnd(String screenName);

    /**
     * Overloads stepEnd(String); a literal null argument is ambiguous between the two and will not
     * compile without a cast.
     */
    void stepEnd(GUID guid);

    /**
     * Notification from the engine that a step has started.
     *
     * @param screenName The name of the screen.
     * @param imageName  The name of the image to use.
     */
    void stepStart(String screenName, String imageName);

    /**
     * Overloads stepStart(String, String); a literal null as the first argument is ambiguous and
     * needs a cast.
     */
    void stepStart(GUID guid, String imageName);

    /**
     * Notification to the Listener of the result associated to a {@link CvtResult}
     * which has just been executed by an engine.
     *
     * @param result The {@link CvtResult} which has been executed.
     */
    void stepResult(CvtResult result);

    /**
     * Notification from the engine that the current step has been updated.
     *
     * @param screenName The name of the screen.
     */
    void stepUpdate(String screenName);

    /**
     * Notification from the engine that an individual test has ended.
     *
     * @param testCaseId  The Id for this test case.
     * @param testOutcome The outcome for this test case.
     */
    void testCaseEnd(TestCaseId testCaseId, TestOutcome testOutcome);

    /**
     * Notification from the engine that an individual test has started.
     *
     * @param role     The Operator's role when running the test case.
     * @param id       The id of the test, operator supplied.
     * @param name     The name of the test.
     * @param revision The revision of the TestCase being executed.
     */
    void testCaseStart(String role, String id, String name, String revision);

    /**
     * Overload with the typed test case id, the device and the session position; testSessionIndex
     * and testSessionCount place this case within the session.
     */
    void testCaseStart(TestCaseId testCaseId, String testCaseName, String revision, FunctionalGroupCode functionalGroup, String filter, DeviceId deviceId, int testSessionIndex, int testSessionCount);

    /**
     * Notification from the engine that an individual Test Session is about to start.
     *
     * @param runId The identifier, provided by the caller.
     */
    void testSessionStart(TestSessionId runId);

    /**
     * Notification from the engine that an individual Test Session has stopped.
     *
     * @param runId The identifier, provided by the caller.
     */
    void testSessionStop(TestSessionId runId);

    void updateLongOperationStatus(String status);

    /**
     * Called by reflection; keep the name and parameter types.
     */
    @ClassUtil.InvokedByReflection
    void updateButtons(String screenName, boolean nextEnabled, boolean backEnabled);

    /**
     * Called by reflection; keep the name and parameter types.
     */
    @ClassUtil.InvokedByReflection
    void updateItem(String moduleName, GUID itemId, CvtItemState state, TextBlock text);

    /**
     * Notifies the listener that one of its data objects has changed.
     *
     * @param objectName The name of the object being altered.
     * @param operation  Add/Remove/Update
     * @param object     The {@link CvtObject} that has been changed.
     */
    @ClassUtil.InvokedByReflection
    void updateObject(String objectName, Operation operation, CvtObject object);

    void updateProgressBar(int progress, int total, String msg);

    /**
     * The kind of change passed to updateObject.
     */
    enum Operation {
        ADDED, REMOVED, UPDATED
    }

}
