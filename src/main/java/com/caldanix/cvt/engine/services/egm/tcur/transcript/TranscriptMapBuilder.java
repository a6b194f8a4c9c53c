/*
 * Rebuilds the transcript map held in the engine results by acting as a stream callback over
 * transcript messages. The expected order is initialize, which empties the map, then reportMessage
 * for each streamed message, then cleanUp, which logs the rebuilt map as a table. reportMessage
 * dispatches on the qualified command name: start and end test case messages open and close map
 * entries, addCvtResult messages link results to the open entry, and session boundaries record
 * their message IDs. The currentMapEntry field carries the open test case between these calls, and
 * messages that fail to decode are logged and skipped.
 */
package com.caldanix.cvt.engine.services.egm.tcur.transcript;

import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.engineresults.CvtEngineResults;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.engineresults.TranscriptMap;
import com.caldanix.cvt.engine.services.egm.tcur.TranscriptProcessingMachine;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsAddCvtResult;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsEndTestCase;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsStartTestCase;
import com.caldanix.cvt.gsa.g2s.commands.communications.CvtG2sCommandFactory;
import com.caldanix.gsa.common.services.transcript2.Transcript2ServiceApi;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2SMessageValidationException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uber.prime.logger.LoggerProvider;
import uber.prime.utils.CollectionUtil;

@SuppressWarnings("nullness")
public final class TranscriptMapBuilder extends LoggerProvider implements Transcript2ServiceApi.T2StreamCallback, TranscriptProcessingMachine {

    /**
     * Group 1 captures the text between the quotes of a test-case-id-x attribute, so
     * test-case-id-x="TC12" yields TC12; it is used only to enrich debug output.
     */
    private static final Pattern TEST_CASE_ID_X_PATTERN = Pattern.compile("test-case-id-x=\"([^\"]+)\"");
    /**
     * Built from the schema version in the constructor and used to turn each decoded G2S message
     * into a typed communications command.
     */
    private final G2sCommandFactory factory;
    private final G2SSchemaVersion schemaVersion;
    private final CvtEngineResults engineResults;
    /**
     * Entry for the test case opened by the last start test case message; it is null before the
     * first one and after any end test case or session boundary.
     */
    private TranscriptMap.TranscriptMapEntry currentMapEntry;

    /**
     * Neither argument is checked for null here; the same schema version drives both message
     * decoding and the command factory.
     */
    public TranscriptMapBuilder(final G2SSchemaVersion schemaVersion, final CvtEngineResults engineResults) {
        super(TranscriptMapBuilder.class, "transcript-map-builder");
        this.schemaVersion = schemaVersion;
        this.engineResults=  engineResults;
        this.factory = new CvtG2sCommandFactory(this.schemaVersion);
    }

    /**
    * {@inheritDoc}
    */
   @Override
   public void cleanUp() {
       infof("* Rebuilt Transcript Map : %s", this.engineResults.getTranscriptMap());

       // The entries are copied into the set returned by CollectionUtil.newTreeSet, so the table
       // is printed in that set's ordering rather than the order getEntries returns.
       final Set<TranscriptMap.TranscriptMapEntry> result = CollectionUtil.newTreeSet("result", TranscriptMap.TranscriptMapEntry.class);
       result.addAll(this.engineResults.getTranscriptMap().getEntries());

       // Each %-N.Ns pads and also truncates to N characters, so a test case ID longer than 13
       // characters is cut off and the columns stay aligned.
       infof("  %-6.6s %-13.13s  %-25.25s  %-3.3s  %-8.8s", "ID", "Test Case ID", "Device", "FG", "Range");
       infof("----------------------------------------------------------------------------------------------");
       for(final TranscriptMap.TranscriptMapEntry entry : result) {
           // The range column holds the start and end message IDs; %6s has no precision, so longer
           // IDs widen the column instead of being cut off.
           infof("  %-6.6s %-13.13s  %-25.25s  %-3.3s  [%6s, %6s]", entry.getId(), entry.getTestCaseId(), G2sDeviceIdentifier.Utils.toDisplayable(entry.getDeviceClass(), entry.getDeviceId()), entry.getFunctionalGroupCode(), entry.getStartMessageId(), entry.getEndMessageId());
       }
       infof("----------------------------------------------------------------------------------------------");
   }
   /**
    * {@inheritDoc}
    */
   @Override
   public void initialize() {
       // Clear current out the Transcript Map.
       infof("Rebuild the Transcript Map");
       infof("* Original Transcript map: %s", this.engineResults.getTranscriptMap());
       // Clearing must come before streaming, or entries from an earlier build would sit beside
       // the rebuilt ones; the session start and end IDs are not cleared here but are overwritten
       // when the session messages arrive.
       this.engineResults.getTranscriptMap().clearEntries();
   }
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean reportMessage(final TranscriptableMessage transcriptableMessage) {
        // Every branch returns true, so this callback never stops the stream, and unknown command
        // names are only logged.
        switch(transcriptableMessage.getQualifiedCommandName()) {
        case "communications.startTestSession":
            debugf("* Consider: %s", transcriptableMessage.getSummary());
            processStartTestSession(transcriptableMessage);
            return true;
        case "communications.endTestSession":
            debugf("* Consider: %s", transcriptableMessage.getSummary());
            processEndTestSession(transcriptableMessage);
            return true;
        case "communications.startTestCase":
            debugf("* Consider: %s", transcriptableMessage.getSummary());
            processStartTestCase(transcriptableMessage);
            return true;
        case "communications.endTestCase":
            debugf("* Consider: %s", transcriptableMessage.getSummary());
            processEndTestCase(transcriptableMessage);
            return true;
        // Step events never change the map; the pattern only adds the embedded test case ID to the
        // debug line when one is present.
        case "communications.startStep":
        case "communications.endStep":
            // Handle special case where the Test Case ID is encoded into the start/end step event.
            final Matcher matcher = TEST_CASE_ID_X_PATTERN.matcher(transcriptableMessage.getContent().getContent());
            if (matcher.find()) {
                debugf("* Consider: [%s] %s", matcher.group(1), transcriptableMessage.getSummary());
            }
            else {
                debugf("* Consider: %s", transcriptableMessage.getSummary());
            }
            return true;
        case "communications.addCvtResult":
            debugf("* Consider: %s", transcriptableMessage.getSummary());
            processAddCvtResult(transcriptableMessage);
            return true;
        default:
            debugf("* Consider: %s", transcriptableMessage.getSummary());
            debugf("    Ignored.");
            return true;
        }
    }
    /**
     * A result found by serial number takes the ID of the open entry; if no test case is open it
     * is left unchanged, and an unknown serial number only produces a warning.
     */
    private void processAddCvtResult(final TranscriptableMessage transcriptableMessage)  {
        try {
            final G2sMessage g2sMessage = G2SMessageFactory.getInstance(transcriptableMessage, this.schemaVersion);
            final CommunicationsAddCvtResult command = factory.newInstance(CommunicationsAddCvtResult.class, g2sMessage);
            final CvtResult result = this.engineResults.getResult(command.getResultSerialNumber());
            if (result == null) {
                warnf("TranscriptMapBuilder#processAddCvtResult: unable to find command serial number %d [%s]", command.getResultSerialNumber(), command.getQualifiedCommandName());
            }
            else if (this.currentMapEntry != null) {
                result.setIdRef(this.currentMapEntry.getId());
            }
        }
        catch( G2SMessageValidationException | G2sCommandFactory.G2sCommandFactoryException  e) {
             errorf(e, "Unable to convert T2 message");
        }
    }
    private void processEndTestCase(final TranscriptableMessage transcriptableMessage) {
        try {
            final G2sMessage g2sMessage = G2SMessageFactory.getInstance(transcriptableMessage, this.schemaVersion);
            final CommunicationsEndTestCase command = factory.newInstance(CommunicationsEndTestCase.class, g2sMessage);

            // An end without a matching start leaves the map untouched; continuous tests do this
            // routinely, so only standard tests log an error.
            if (this.currentMapEntry == null) {
                // Continuous tests do not always have a start test case.  In this case, the currentMapEntry will be null.
                if (!command.isContinuousTest()) {
                    errorf("this.currentMapEntry is null for a standard test and that is totally unexpected.  Please tell Quentin.");
                    errorf("    transcrptableMessage: %s", transcriptableMessage.getQualifiedCommandName());
                }
                return;
            }
            // Update this test cases ending index
            this.engineResults.getTranscriptMap().update(this.currentMapEntry.getId(), transcriptableMessage.getMessageId());
            // This lookup is only a consistency check; the result found is not modified here.
            final CvtResult result = this.engineResults.getResult(command.getTestCaseId(), command.getTestCaseDeviceClass(), command.getTestCaseDeviceId(), command.getFunctionalGroupCode());
            if (result == null && !command.isContinuousTest()) {
                errorf("Unable to locate CVT Result object.  Please tell Quentin.");
                errorf("* Test Case ID         : %s [%s]", command.getTestCaseId(), command.isContinuousTest() ? "C" : "S");
                errorf("* Test Case Device     : %s", G2sDeviceIdentifier.Utils.toDisplayable(command.getTestCaseDeviceClass(), command.getTestCaseDeviceId()));
                errorf("* Functional Group Code: %s", command.getFunctionalGroupCode());
            }
        }
        catch( G2SMessageValidationException | G2sCommandFactory.G2sCommandFactoryException  e) {
             errorf(e, "Unable to convert T2 message");
        }
        // This also runs after a decoding failure, so a malformed end test case still closes the
        // open entry and later addCvtResult messages are not linked to it.
        this.currentMapEntry = null;
    }
    private void processEndTestSession(final TranscriptableMessage transcriptableMessage) {
        this.engineResults.getTranscriptMap().setTestSessionEndMessageId(transcriptableMessage.getMessageId());
        this.currentMapEntry = null;
    }
    private void processStartTestCase(final TranscriptableMessage transcriptableMessage) {
        try {
            final G2sMessage g2sMessage = G2SMessageFactory.getInstance(transcriptableMessage, this.schemaVersion);
            final CommunicationsStartTestCase command = factory.newInstance(CommunicationsStartTestCase.class, g2sMessage);
            // The new entry starts at this message and becomes current; a second start before an
            // end replaces it, leaving the earlier entry without an end update. If decoding fails,
            // the previous entry stays current.
            this.currentMapEntry = this.engineResults.getTranscriptMap().add(command.getTestCaseId(), command.getTestCaseDeviceClass(), command.getTestCaseDeviceId(), new FunctionalGroupCode(command.getFunctionalGroupCode()), transcriptableMessage.getMessageId());
        }
        catch( G2SMessageValidationException | G2sCommandFactory.G2sCommandFactoryException  e) {
             errorf(e, "Unable to convert T2 message");
        }
    }
    /**
     * A session boundary drops any open test case, so results after it are not linked to an entry
     * from before it.
     */
    private void processStartTestSession(final TranscriptableMessage transcriptableMessage) {
        this.engineResults.getTranscriptMap().setTestSessionStartMessageId(transcriptableMessage.getMessageId());
        this.currentMapEntry = null;
    }
}
