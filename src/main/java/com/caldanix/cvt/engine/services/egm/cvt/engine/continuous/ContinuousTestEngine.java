/*
 * Feeds transcript messages to a set of continuous test cases and keeps one pass/fail outcome per
 * test case and device. initialize loads the enabled continuous entries of the universe through
 * the TCD service and test case factory, records each entry's device under test, seeds the outcome
 * matrix with false and calls init on each case. reportMessage turns each message into a DOM and a
 * G2S command, uses start and end test case commands to track whether the stream is inside a test
 * case, applies the filter database, and hands the request, or the parse error, to the applicable
 * test cases. Test cases send outcomes back through reportCvtResult, and cleanUp tears every case
 * down and reports the final matrix. deviceUnderTest is shared mutable state, set just before each
 * call into a test case.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.continuous;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinitionException;
import com.caldanix.cvt.engine.services.egm.tcur.TranscriptProcessingMachine;
import com.caldanix.cvt.engine.services.tcd.TcdServiceApi;
import com.caldanix.cvt.engine.types.Universe;
import com.caldanix.cvt.engine.types.UniverseEntry;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsEndTestCase;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsStartTestCase;
import com.caldanix.cvt.gsa.g2s.commands.communications.CvtG2sCommandFactory;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.cvt.testcases.TestCaseFactory;
import com.caldanix.cvt.testcases.cabinet.CB_COR_00007;
import com.caldanix.cvt.testcases.cabinet.CB_COR_00022;
import com.caldanix.cvt.testcases.cabinet.CB_COR_00023;
import com.caldanix.cvt.testcases.cabinet.CB_MRS_00007;
import com.caldanix.cvt.testcases.communications.CM_COR_00063;
import com.caldanix.cvt.testcases.communications.CM_COR_00064;
import com.caldanix.cvt.testcases.communications.CM_COR_00065;
import com.caldanix.cvt.testcases.communications.CM_COR_00066;
import com.caldanix.cvt.testcases.communications.CM_COR_00067;
import com.caldanix.cvt.testcases.communications.CM_COR_00075;
import com.caldanix.cvt.testcases.communications.CM_COR_00098;
import com.caldanix.cvt.testcases.eventhandler.EH_COR_00005;
import com.caldanix.cvt.testcases.eventhandler.EH_COR_00032;
import com.caldanix.cvt.testcases.eventhandler.EH_COR_00033;
import com.caldanix.cvt.testcases.gameplay.GP_COR_00005;
import com.caldanix.cvt.testcases.gameplay.GP_COR_00022;
import com.caldanix.cvt.testcases.gameplay.GP_COR_00023;
import com.caldanix.cvt.testcases.handpay.JP_COR_00005;
import com.caldanix.cvt.testcases.handpay.JP_COR_00024;
import com.caldanix.cvt.testcases.handpay.JP_COR_00025;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.cvt.testcases.meters.MT_COR_00002;
import com.caldanix.cvt.testcases.meters.MT_COR_00019;
import com.caldanix.cvt.testcases.meters.MT_COR_00021;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceApi;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.mocks.MockG2sCommandDevice;
import com.caldanix.gsa.g2s.devices.DeviceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

import uber.prime.logger.LoggerProvider;
import uber.prime.types.StringType;
import uber.prime.types.TwoTuple;
import uber.prime.types.UberCollection;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;

/**
 *
 * <p><b>Threading-Policy:</b> {{Mutable}}</p>
 */
final public class ContinuousTestEngine extends LoggerProvider
        implements UberCollection, TranscriptProcessingMachine {
    
    private final TcdServiceApi                             api;
    private final G2sCommandFactory                         commandFactory;
    /**
     * The start test case command that moved the state inside; null outside a test case, because
     * the end command clears it.
     */
    private CommunicationsStartTestCase                     currentTestCase;
    private final DeviceManager                             deviceManager;
    /**
     * Device of the test case about to be called, set by setDeviceUnderTest and cleared after
     * dispatch in reportMessage and at each end test case command; getDeviceUnderTest reads it
     * through ValidateUtils.notNull.
     */
    private G2sDeviceIdentifier                             deviceUnderTest;
    /**
     * Keyed by test case id, so if two universe entries share an id, put leaves only the last
     * entry's device.
     */
    private final Map<TestCaseId, G2sDeviceIdentifier>      deviceUnderTestMap;
    private final FilterDatabase                            filterDatabase;
    /**
     * Outcome per test case and device, where true means failed; addToMatrix keeps a true entry
     * from being set back to false.
     */
    private final Map<Key, Boolean>                         matrix;
    private final CvtEngineResults                          results;
    private final TcdImplementation.TcdImplementationListener
                                                            listener;
    private final G2SSchemaVersion                          schemaVersion;
    private State                                           state;
    private final Transcript2ServiceApi                     t2Api;
    /**
     * Mock device built from the current start command's device class and id; its class selects
     * which test cases receive each message, and it is null outside a test case.
     */
    private MockG2sCommandDevice                            testCaseDevice;
    private final TestCaseFactory                           testCaseFactory;
    /**
     * Filled only by initialize, in universe order, and this order is the dispatch order.
     */
    private final List<ContinuousTestCaseSkeleton>          testCases;
    private final Universe                                  universe;
    
    public ContinuousTestEngine(
            final Universe                                  universe,
            final CvtEngineResults                          results,
            final TcdServiceApi                             api,
            final Transcript2ServiceApi                     t2Api,
            final TestCaseFactory                           testCaseFactory,
            final TcdImplementation.TcdImplementationListener
                                                            listener,
            final G2SSchemaVersion                          schemaVersion,
            final DeviceManager                             deviceManager)
    {
        super(ContinuousTestEngine.class, "cte");
        this.universe           = ValidateUtils.notNull(universe);
        this.results            = ValidateUtils.notNull(results);
        this.api                = ValidateUtils.notNull(api);
        this.t2Api              = ValidateUtils.notNull(t2Api);
        this.testCaseFactory    = ValidateUtils.notNull(testCaseFactory);
        this.schemaVersion      = ValidateUtils.notNull(schemaVersion);
        this.deviceManager      = ValidateUtils.notNull(deviceManager);
        // Commands are built for the schema version passed to the constructor, while
        // generateCommand parses messages with the universe's schema version.
        this.commandFactory     = new CvtG2sCommandFactory(this.schemaVersion);
        this.matrix             = CollectionUtil.newTreeMap("matrix", Key.class);
        this.testCases          = new ArrayList<>();
        
        // Starting outside a test case means that, until the first start command arrives, only
        // test cases interested in all test cases receive messages.
        this.state = State.OUTSIDE_OF_TEST_CASE;
        // Stored without a null check and handed to each test case in initialize.
        this.listener = listener;
        this.deviceUnderTestMap = CollectionUtil.newMap("deviceUnderTestMap", TestCaseId.class);
        
        // Registers the test case ids, some with two step constants, that the database consults in
        // reportMessage to decide whether a request goes to processFiltered instead of
        // processMessage.
        this.filterDatabase = new FilterDatabase();

        this.filterDatabase.add(CB_COR_00007.TEST_CASE_ID);
        this.filterDatabase.add(EH_COR_00005.TEST_CASE_ID, EH_COR_00005.STEP_01, EH_COR_00005.STEP_01);
        this.filterDatabase.add(MT_COR_00002.TEST_CASE_ID);
        this.filterDatabase.add(GP_COR_00005.TEST_CASE_ID, GP_COR_00005.STEP_01, GP_COR_00005.STEP_01);
        this.filterDatabase.add(JP_COR_00005.TEST_CASE_ID, JP_COR_00005.STEP_01, JP_COR_00005.STEP_01);
        this.filterDatabase.add(CB_COR_00022.TEST_CASE_ID);
        this.filterDatabase.add(CB_COR_00023.TEST_CASE_ID);
        this.filterDatabase.add(CB_MRS_00007.TEST_CASE_ID);
        this.filterDatabase.add(CM_COR_00063.TEST_CASE_ID);
        this.filterDatabase.add(CM_COR_00064.TEST_CASE_ID);
        this.filterDatabase.add(CM_COR_00065.TEST_CASE_ID);
        this.filterDatabase.add(CM_COR_00066.TEST_CASE_ID, CM_COR_00066.STEP_03, CM_COR_00066.STEP_04);
        this.filterDatabase.add(CM_COR_00067.TEST_CASE_ID, CM_COR_00067.STEP_01, CM_COR_00067.STEP_05);
        this.filterDatabase.add(CM_COR_00098.TEST_CASE_ID);
        this.filterDatabase.add(CM_COR_00075.TEST_CASE_ID);
        this.filterDatabase.add(EH_COR_00032.TEST_CASE_ID, EH_COR_00032.STEP_01, EH_COR_00032.STEP_01);
        this.filterDatabase.add(EH_COR_00033.TEST_CASE_ID);
        this.filterDatabase.add(GP_COR_00022.TEST_CASE_ID);
        this.filterDatabase.add(GP_COR_00023.TEST_CASE_ID);
        this.filterDatabase.add(JP_COR_00024.TEST_CASE_ID);
        this.filterDatabase.add(JP_COR_00025.TEST_CASE_ID);
        this.filterDatabase.add(MT_COR_00019.TEST_CASE_ID);
        this.filterDatabase.add(MT_COR_00021.TEST_CASE_ID);
    }
    
    /**
     * Tears down each test case first, with its device set, then logs the matrix, then reports
     * every entry: failed entries through reportTestOutcome and passed ones through reportSuccess,
     * with the key's device class and id.
     */
    @Override
    public void cleanUp()
    {
        for (ContinuousTestCaseSkeleton testCase : this.testCases) {
            setDeviceUnderTest(testCase);
            testCase.tearDown();
        }
        
        infof("ContinuousTestEngine#cleanUp");
        for (Key key : this.matrix.keySet()) {
            infof("* %s=%s", key, this.matrix.get(key));
        }
        
        // Runs after teardown, so every test case has finished before any outcome is reported.
        for (Key key : this.matrix.keySet()) {
            boolean failed = this.matrix.get(key);
            
            // An entry whose test case id matches no loaded case is logged as an error and not
            // reported.
            ContinuousTestCaseSkeleton testCase = getTestCase(key.testCaseId);
            if (testCase != null) {
                setDeviceUnderTest(testCase);
                if (failed) {
                    testCase.reportTestOutcome(failed);
                } else {
                    testCase.reportSuccess(key.targetDeviceClass, key.targetDeviceId);
                }
            } else {
                errorf("Unable to find continuous test %s", key.testCaseId);
                errorf("this.testCases: %s", this.testCases);
            }
        }
    }
    
    /**
     * Null outside a test case.
     */
    public CommunicationsStartTestCase getCurrentTestCase()
    {
        return this.currentTestCase;
    }
    
    public G2sDeviceIdentifier getDeviceUnderTest()
    {
        ValidateUtils.notNull(this.deviceUnderTest);
        return this.deviceUnderTest;
    }

    /**
     * Counts only the loaded implementations, not the universe entries.
     */
    public int getSize()
    {
        return this.testCases.size();
    }

    /**
     * Taken from the results summary and compared against every command's session id in
     * reportMessage.
     */
    public TestSessionId getTestSessionId()
    {
        return this.results.getSummary().getTestSessionId();
    }
    
    /**
     * Entries that are disabled or not flagged continuous are skipped, and a definition or factory
     * failure logs the error and skips only that entry, so the engine runs with whatever loaded.
     */
    @Override
    public void initialize()
    {
        infof("Initialize Continuous Test Engine");
        Collection<UniverseEntry> continuousTests = this.universe.getContinuousTests();
        for (UniverseEntry continuousTest : continuousTests) {
            
            if (!continuousTest.isEnabled()) {
                continue;
            }
            
            if (!continuousTest.isContinuous()) {
                warnf("Somehow TCD %s got picked up as a continuous test.  It will be ignored.", continuousTest);
                continue;
            }

            try {
                TestCaseDefinition tcd = this.api.getDefinition(continuousTest.getTestCaseId());
                TcdImplementation tcdImpl = this.testCaseFactory.getInstance(tcd);
                // Rejects implementations that are not ContinuousTestCaseSkeleton before the cast
                // below.
                ValidateUtils.isTrue(tcdImpl instanceof ContinuousTestCaseSkeleton);
                // The key is the definition's metadata id, which setDeviceUnderTest later looks up
                // using the implementation's getTestCaseId.
                this.deviceUnderTestMap.put(tcd.getMetadata().getId(), continuousTest.getDeviceUnderTest());
                infof("    %s", tcdImpl.getTestCaseId());
                tcdImpl.setListener(this.listener);
                this.testCases.add((ContinuousTestCaseSkeleton) tcdImpl);
                
            } catch (TestCaseDefinitionException e) {
                errorf(e, "Unable to load entry %s", continuousTest);
                
            } catch (TestCaseFactory.TestCaseFactoryException e) {
                errorf(e, "Unable to load TCD %s", continuousTest);
            }
        }

        // A second pass, after all cases have loaded, keys each case by its own mapped device and
        // seeds the matrix with false, so a case that never reports a failure is reported as a
        // success in cleanUp; init receives the engine itself.
        for (ContinuousTestCaseSkeleton testCase : this.testCases) {
            setDeviceUnderTest(testCase);
            Key key = new Key(testCase.getTestCaseId(), this.deviceUnderTest);
            addToMatrix(key, false);
            testCase.init(this, this.results, this.universe, this.t2Api, this.schemaVersion, this.deviceManager);
        }
    }
    
    public boolean isEmpty()
    {
        return this.testCases.isEmpty();
    }
    
    /**
     * Builds the key from the result's own test case id, device class and device. For example,
     * true after false overwrites the entry, while false after true is ignored by addToMatrix.
     */
    public void reportCvtResult(final CvtResult result)
    {
        Key key = new Key(result.getTestCaseId(), result.getDeviceClass(), result.getDeviceUnderTest());
        addToMatrix(key, result.isFailed());
    }

    /**
     * Each path returns true, including parse failures, filtered requests and the end test case
     * command.
     */
    @Override
    public boolean reportMessage(final TranscriptableMessage transcriptableMessage)
    {
        debugf("Report Message: %s", transcriptableMessage);

        TwoTuple<Document, AbstractG2SCommand> duple = generateCommand(transcriptableMessage);
        // A null pair means parsing or command building failed and the applicable test cases have
        // already received the error.
        if (duple == null) {
            // The error was already handed to processCommandFactoryError,
            // processValidationError or processXmlParsingError.
            return true;
        }
        
        // Check that we're processing commands for the same Test Session.
        AbstractG2SCommand cmd = duple.getB();
        // A command with an empty session id skips the check, and a mismatch is only logged, so
        // the message is still dispatched.
        if (!cmd.getTestSessionId2().isEmpty()) {
            if (!cmd.getTestSessionId2().equals(getTestSessionId().toNaturalString())) {
                // The zero session id gets its own error message, separate from a plain mismatch.
                if (cmd.getTestSessionId2().equals(TestSessionId.ZERO.getGuid().getValue())) {
                    errorf("We have detected the Continuous Engine consuming "
                            + "T2 records with the ZERO Test Session ID.  "
                            + "This is always a programming mistake.  Please tell Dana.");
                    
                } else {
                    errorf("We have detected the Continuous Engine consuming "
                            + "T2 records from the wrong Test Session: %s/%s",
                            cmd.getTestSessionId2(), getTestSessionId());
                }
                errorf("    * Current Test Session: %s", getTestSessionId());
                errorf("    * Command Test Session: %s", cmd.getTestSessionId2());
                errorf("    * Message             : %s", transcriptableMessage);
            }
        }
        
        // Inside a test case, the end command resets all per-test-case state and returns before
        // any test case sees it; outside, a start command switches the state inside and is itself
        // dispatched below, and any other command is dispatched too.
        switch (this.state) {
        case INSIDE_OF_TEST_CASE:
            if (duple.getB() instanceof CommunicationsEndTestCase) {
                this.state = State.OUTSIDE_OF_TEST_CASE;
                this.deviceUnderTest = null;
                this.testCaseDevice = null;
                this.currentTestCase = null;
                // Clears the filter database's skip flag at each test case boundary.
                this.filterDatabase.setSkipStream(false);
                return true;
            } else {
                // Keep processing!
            }
            break;
        case OUTSIDE_OF_TEST_CASE:
            if (duple.getB() instanceof CommunicationsStartTestCase) {
               this.currentTestCase = (CommunicationsStartTestCase) duple.getB();
                // Only the device class of this mock is read later, by getApplicableTestCases.
                this.testCaseDevice = new MockG2sCommandDevice(
                        this.currentTestCase.getTestCaseDeviceClass(),
                        this.currentTestCase.getTestCaseDeviceId());
                debugf("At the start of test case %s [%s]", 
                        this.currentTestCase.getTestCaseId(), 
                        this.currentTestCase.isContinuousTest() ? "C" : "S" );
                this.state = State.INSIDE_OF_TEST_CASE;
                this.filterDatabase.setSkipStream(false);
                
                // Keep processing
            } else {
                debugf("Skip over this record");
                // Tests may know interest in this command.
                // Keep processing!
            }
            break;
        default:
            break;
        }
        
        // Bundles the raw message, its DOM and the command, so test cases can read each of them.
        ContinuousTestEngineRequest request = new ContinuousTestEngineRequest(transcriptableMessage, duple.getA(), duple.getB());
        debugf("Continuous test engine request %s %s", request.getQualifiedCommandName(), request.getCommandId());
        
        if (filterOut(request)) {
            debugf("Filtered out %s %s", request.getQualifiedCommandName(), request.getCommandId());
            return true;
        }
        
        // A request withheld by the database still reaches the applicable test cases, but through
        // processFiltered rather than processMessage.
        if (this.filterDatabase.filterOut(request)) {
            debugf("Filtered out by database %s %s", request.getQualifiedCommandName(), request.getCommandId());
            
            for (ContinuousTestCaseSkeleton testCase : getApplicableTestCases()) {
                testCase.processFiltered(request);
            }
            return true;
        }
        
        // Each test case's failure is caught and logged, so one throwing case does not stop the
        // others from seeing the message.
        for (ContinuousTestCaseSkeleton testCase : getApplicableTestCases()) {
            setDeviceUnderTest(testCase);
            
            try {
                testCase.processMessage(request);
            } catch (Throwable t) {
                errorf(t, "Caught an exception while processing T2 message");
                errorf("* Test Case: %s", testCase);
                errorf("* Request  : %s", request);
            }
        }
        // Cleared so that no device stays set between messages.
        this.deviceUnderTest = null;
        return true;
    }
    
    /**
     * A failure latches: when the stored value is true, both false and true are ignored, and when
     * it is false or absent, the new value is stored.
     */
    private void addToMatrix(final Key key, final boolean value)
    {
        Boolean v = this.matrix.get(key);
        if (v != null && v.booleanValue()) {
            // Don't re-open a test case!
            return;
        }
        this.matrix.put(key, value);
    }
    
    private boolean filterOut(final ContinuousTestEngineRequest request)
    {
        return false;
    }
    
    /**
     * Parses the XML first, so a validation or factory error can hand the parsed document to test
     * cases; a parse failure leaves no document, so that handler gets none. Returns the DOM and
     * command pair, or null after dispatching the error.
     */
    private TwoTuple<Document, AbstractG2SCommand> generateCommand(final TranscriptableMessage transcriptableMessage)
    {
        Document document = null;
        try {
            document = W3CUtils.parse(transcriptableMessage.getContent());
            G2sMessage msg = G2SMessageFactory.getInstance(
                    transcriptableMessage,
                    "internal",
                    this.universe.getSchemaVersion());
            AbstractG2SCommand command = this.commandFactory.newInstance(msg);
            
            return new TwoTuple<Document, AbstractG2SCommand>(document, command);
            
        } catch (W3CUtils.W3CUtilsException e) {
            processXmlParsingError(transcriptableMessage, e);
            return null;
            
        } catch (G2SMessageValidationException e) {
            processValidationError(transcriptableMessage, document, e);
            return null;
            
        } catch (G2sCommandFactory.G2sCommandFactoryException e) {
            processCommandFactoryError(transcriptableMessage, document, e);
            return null;
        }
    }
    
    /**
     * Returns a new list in load order each call. A case applies if it is interested in all test
     * cases, or if a test case device is set and the class of the case's device under test equals
     * that device's class; for example, after a start command for class X, only class-X cases and
     * all-interested cases are chosen.
     */
    private Collection<ContinuousTestCaseSkeleton> getApplicableTestCases()
    {
        List<ContinuousTestCaseSkeleton> result = new ArrayList<ContinuousTestCaseSkeleton>();
        for (ContinuousTestCaseSkeleton testCase : this.testCases) {
            if (testCase.isInterestedInAllTestCases() || (this.testCaseDevice != null
                    && testCase.getDeviceUnderTest().getDeviceClass().equals(
                    this.testCaseDevice.getDeviceClass()))) {
                result.add(testCase);
            } else {
                // Keep searching.
            }
        }
        
        return result;
    }
    
    /**
     * Linear search that returns the first case with an equal id, or null if none has it.
     */
    private ContinuousTestCaseSkeleton getTestCase(final TestCaseId testCaseId)
    {
        for (ContinuousTestCaseSkeleton testCase : this.testCases) {
            if (testCase.getTestCaseId().equals(testCaseId)) {
                return testCase;
            } else {
                // Keep looking.
            }
        }
        
        return null;
    }
    
    /**
     * Each applicable case gets the document parsed before the factory failed, with its own device
     * set first.
     */
    private void processCommandFactoryError(
            final TranscriptableMessage transcriptableMessage,
            final Document document,
            final G2sCommandFactory.G2sCommandFactoryException e)
    {
        for (ContinuousTestCaseSkeleton testCase : getApplicableTestCases()) {
            setDeviceUnderTest(testCase);
            testCase.processCommandFactoryError(transcriptableMessage, document, e);
        }
    }
    
    /**
     * Same dispatch as the factory error, for a message that failed G2S validation.
     */
    private void processValidationError(
            final TranscriptableMessage transcriptableMessage,
            final Document document,
            final G2SMessageValidationException e)
    {
        for (ContinuousTestCaseSkeleton testCase : getApplicableTestCases()) {
            setDeviceUnderTest(testCase);
            testCase.processValidationError(transcriptableMessage, document, e);
        }
    }
    
    /**
     * No document is passed, because parsing is the step that failed.
     */
    private void processXmlParsingError(
            final TranscriptableMessage transcriptableMessage,
            final W3CUtils.W3CUtilsException e)
    {
        for (ContinuousTestCaseSkeleton testCase : getApplicableTestCases()) {
            setDeviceUnderTest(testCase);
            testCase.processXmlParsingError(transcriptableMessage, e);
        }
    }
    
    /**
     * Sets null when the test case id has no mapping.
     */
    private void setDeviceUnderTest(final ContinuousTestCaseSkeleton testCase)
    {
        this.deviceUnderTest = this.deviceUnderTestMap.get(testCase.getTestCaseId());
    }

    /**
     * Toggled only by start and end test case commands in reportMessage.
     */
    private enum State
    {
        INSIDE_OF_TEST_CASE, OUTSIDE_OF_TEST_CASE
    }
    
    /**
     * <p><b>Threading-Policy:</b> {{ThreadSafe}}</p>
     */
    private static class Key extends StringType
    {
        private static final long                   serialVersionUID = 1L;
        /**
         * Kept alongside the string form so cleanUp can report success against the device class
         * and id.
         */
        final DeviceClass                           targetDeviceClass;
        final DeviceId                              targetDeviceId;
        final TestCaseId                            testCaseId;

        /**
         * The string value is the test case id, a colon, then the displayable device, and this is
         * the form logged in cleanUp.
         */
        Key (final TestCaseId testCaseId, final DeviceClass deviceClass, final DeviceId deviceId) {
            super(testCaseId.getValue() + ":" + G2sDeviceIdentifier.Utils.toDisplayable(deviceClass, deviceId));
            this.testCaseId = testCaseId;
            this.targetDeviceClass = deviceClass;
            this.targetDeviceId = deviceId;
        }

        /**
         * Splits a device identifier into its class and id for the main constructor.
         */
        Key (final TestCaseId testCaseId, final G2sDeviceIdentifier device) {
            this(testCaseId, device.getDeviceClass(), device.getDeviceId());
        }
    }
}
