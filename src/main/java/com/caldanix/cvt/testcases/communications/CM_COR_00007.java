package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.core.messages.G2SACKSaveMe;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Two steps check that particular error codes are not sent: G2S_MSX008 at message level and
 * G2S_APX018 at application level.
 */
public class CM_COR_00007 extends CommunicationsContinuousTestCaseSkeleton {

    /**
     * Step01 and Step02 pass the matching id to their parent constructor, so a step is identified
     * by its value here.
     */
    public static final GUID    STEP_01          = new GUID   ("{8c825c1f-97cf-402f-0019-cb4606b50fb2}");
    public static final GUID    STEP_02          = new GUID   ("{91798aec-4e86-42e6-0035-c38e05934557}");

    // .................................................................................................................

    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00007");

    // .................................................................................................................

    // ........................................................................................................... ctor() ...
    @ClassUtil.NewInstanceConstructor
    public CM_COR_00007 (final TestCaseDefinition tcd) {
        super             ( tcd );
    }

    // ........................................................................................... ignoreCommand() ...
    /**
     * Ignore message from the {@link com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.Transcript2MessageService}   that
     * from the host or are commands that do not need processing.
     *
     * @param request The {@link ContinuousTestEngineRequest} instance.
     *
     * @return True if the message is to be ignored, false otherwise.
     */
    // ..................................................................................................................
    @Override
    public boolean ignoreCommand (final ContinuousTestEngineRequest request) {
        /* ................................... */ if ( request.isFromHost              (      ) ) {
            // Host messages are dropped for the whole test case, as are transcript markers below,
            // before the parent filter runs.
            return true;
        }

        /* ......................................................... */ if ( request.isTranscriptMarker             (      ) ) {
            return true;
        }

        return super.ignoreCommand( request );
    }
    
    // ........................................................................................... class Step01() ...
    public static class Step01 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep {
        // ...............................................................................................................
        @ClassUtil.NewInstanceConstructor
        public Step01 (final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super( parent, STEP_01, tcd );
        }

        // ........................................................................................... ignoreCommand() ...
        /**
         * Ignore message from the {@link com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.Transcript2MessageService}   that
         * from the host or are commands that do not need processing.
         *
         * @param request The {@link ContinuousTestEngineRequest} instance.
         *
         * @return True if the message is to be ignored, false otherwise.
         */
        // ..................................................................................................................
        @Override
        public boolean ignoreCommand (final ContinuousTestEngineRequest request) {
            /* ..................................... */ if ( !request.isCommand             ( G2SACKSaveMe.class ) ) {
                // Note the negation: only G2SACKSaveMe continues to the parent filter and
                // processMessage; every other message is ignored by this step.
                return true;
            }

            // Process other commands as normal.
            return super.ignoreCommand( request );
        }

        // .................................................................................... processMessage() ...
        /**
         * Check a received command.
         *
         * @param request The {@link ContinuousTestEngineRequest} instance.
         */
        // ..............................................................................................................
        @Override
        protected void processMessage (final ContinuousTestEngineRequest request) {

            /* ............................ */ if ( request.isErrorCode( "G2S_MSX008" ) ) {
                // A G2SACKSaveMe carrying G2S_MSX008 fails with E-CM-00017, with the code passed
                // as the errorCode detail.
                addFailure  ( "E-CM-00017", request, "errorCode", "G2S_MSX008" );
                setComment  ( request.getMessageId(), "The message level errorCode %s cannot be sent.", "G2S_MSX008" );
            }
        }
    }

    // .................................................................................................................

    // ........................................................................................... class Step02() ...
    public static class Step02 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep {
        // ...............................................................................................................
        @ClassUtil.NewInstanceConstructor
        public Step02 (final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
            super( parent, STEP_02, tcd );
        }

        // ........................................................................................... ignoreCommand() ...
        /**
         * Ignore message from the {@link com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.Transcript2MessageService}   that
         * from the host or are commands that do not need processing.
         *
         * @param request The {@link ContinuousTestEngineRequest} instance.
         *
         * @return True if the message is to be ignored, false otherwise.
         */
        // ..................................................................................................................
        @Override
        public boolean ignoreCommand (final ContinuousTestEngineRequest request) {
            /* .......................................... */ if ( request.isCommand                    ( /* ------------------- */ G2SACKSaveMe.class    ) ) {
                // The opposite filter to Step01: G2SACKSaveMe is skipped and everything else is
                // passed to the parent.
                return true;
            }

            // Process other commands as normal.
            return super.ignoreCommand( request );
        }

        // .................................................................................... processMessage() ...
        /**
         * Check a received command.
         *
         * @param request The {@link ContinuousTestEngineRequest} instance.
         */
        // ..............................................................................................................
        @Override
        protected void processMessage (final ContinuousTestEngineRequest request) {

            /* .................... */ if ( request.isResponse                   (                         ) ) {
                /* ............................ */ if ( request.isErrorCode( "G2S_APX018" ) ) {
                    // Only responses are checked; a request carrying G2S_APX018 is not reported.
                    addFailure  ( "E-CM-00017", request, "errorCode", "G2S_APX018" );
                    setComment  ( request.getMessageId(), "The application level errorCode %s cannot be sent.", "G2S_APX018" );
                }
            }
        }
    }

}
