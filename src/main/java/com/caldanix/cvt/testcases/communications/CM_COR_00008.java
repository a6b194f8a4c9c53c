/*
 * Checks the order of commandId values in requests, within the messages left after the test-level
 * filter drops host messages and transport-option commands. Step01 remembers the commandId,
 * dateTime and dateTimeSent of the last request it saw and compares each new request with them. A
 * lower id gives E-CM-00007. An equal id is treated as a resend, which must change dateTimeSent
 * (E-CM-00042) and keep dateTime (E-CM-00059). Step02 turns each CommunicationsSplitError command
 * into E-CM-00007, using the ids carried in that command. Step01's state lives across calls, so
 * its results depend on the order in which processMessage is called.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLine;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetTransportOptions;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsSplitError;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsTransportOptions;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;

/**
 * Test case CM-COR-00008; Step01 checks commandId order itself, while Step02 reports the split
 * errors found in the stream.
 */
public final class CM_COR_00008 extends CommunicationsContinuousTestCaseSkeleton {
	
    /**
     * STEP_01 and STEP_02 identify Step01 and Step02; each step passes its own GUID to its base
     * step in the constructor.
     */
    public static final GUID STEP_01        = new GUID  ("{e8bc22ff-64eb-478d-003e-c787756305ce}");
    
    public static final GUID STEP_02        = new GUID  ("{e339a723-c01e-4d7e-80c8-83e6853216d3}");

    
    // .................................................................................................................

    /** The testId of this test case */
    public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00008");
    
    // .................................................................................................................

    // ........................................................................................................... ctor() ...
    @ClassUtil.NewInstanceConstructor
    public CM_COR_00008 (final TestCaseDefinition tcd) {
        // The definition is passed to the base unchanged; the test case keeps no state.
        super           ( tcd );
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
            // Host messages are ignored whatever the base rule says.
            return true;
        }

        /* ......................................................... */ if ( request.isCommand             ( CommunicationsGetTransportOptions.class ) ) {
            // Transport-option queries and their replies are ignored as well.
            return true;
        }

        /* ......................................................... */ if ( request.isCommand             ( CommunicationsTransportOptions.class ) ) {
            return true;
        }

        return super.ignoreCommand( request );
    }

    // .................................................................................................................
    
    public static class Step01 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep {
    	/**
    	 * Values of the last request Step01 recorded: its commandId, and its command dateTime and
    	 * dateTimeSent in milliseconds; they persist across processMessage calls.
    	 */
    	private long lastCommandId;
    	private long lastDateTime;
    	private long lastDateTimeSent;
    	// ...............................................................................................................
    	@ClassUtil.NewInstanceConstructor
    	public Step01 (final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
    		super( parent, STEP_01, tcd );
    		// -1 marks that no request has been recorded yet, so the first request only sets the
    		// baseline; the two time fields are read only after a request has been recorded, so
    		// their initial 0 is never compared.
    		lastCommandId = -1L;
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

    		/* ....................................... */ if ( request.isTranscriptMarker      (  ) ) {
    			// Transcript markers are dropped before the base filter runs.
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
    	public void processMessage (final ContinuousTestEngineRequest request) {
    		// Only requests are tracked; responses and notifications are neither checked nor
    		// allowed to change the stored values.
    		if ( request.isRequest()) {
    			// A CommunicationsCommsOnLine request skips the order check but still updates the
    			// stored values below, so the next request is compared with it.
    			if ( !request.isCommand(CommunicationsCommsOnLine.class) ) {
    				if ( lastCommandId != -1L ) {
    					// For example, with a last commandId of 12, a new commandId of 10 gives
    					// E-CM-00007 carrying both ids, 13 passes, and 12 is treated as a resend
    					// and checked below.
    					if ( lastCommandId > request.getCommandId() ) {
    						/* .... */ addFailure ( "E-CM-00007", request, "lastCommandId", lastCommandId, "commandId", request.getCommandId() );
    						setComment ( request.getMessageId(), "The commandId %d is out of order.", request.getCommandId() );
    					} else if ( lastCommandId == request.getCommandId() ) {
    						// check if lastDateTimeSent is different.
    						if ( lastDateTimeSent == request.getDateTimeSent().getTimeInMillis() ) {
    							/* .... */ addFailure ( "E-CM-00042", request );
    							// Both formatted numbers are the same commandId here, since
    							// lastCommandId equals it in this branch.
    							setComment ( request.getMessageId(), "Resent command %d MUST have a different dateTimeSent value as %d.", 
    									request.getCommandId(), lastCommandId );    							
    						}

    						// A resend must keep the original command dateTime, and both checks
    						// run, so one resend can fail twice; for example, last dateTimeSent
    						// 1000 and dateTime 500 against a resend with 1000 and 600 gives both
    						// E-CM-00042 and E-CM-00059.
    						if ( lastDateTime != request.getDateTime().getTimeInMillis() ) {
    							/* .... */ addFailure ( "E-CM-00059", request );
    							setComment ( request.getMessageId(), "Resent command %d MUST have the SAME command dateTime value as %d.", 
    									request.getCommandId(), lastCommandId );    							

    						}
    						
    					}

    				}
    			}
                
                // Updated for every request, failing ones included, so each request is compared
                // with the one just before it and not with the highest id seen; for example, the
                // sequence 12, 10, 11 fails only at 10.
                lastCommandId    = request.getCommandId();
                lastDateTimeSent = request.getDateTimeSent().getTimeInMillis();
                lastDateTime     = request.getDateTime().getTimeInMillis();
    		}
    	}
    }

    // .................................................................................................................

    public static class Step02 extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep {
    	// ...............................................................................................................
    	@ClassUtil.NewInstanceConstructor
    	public Step02 (final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd) {
    		// Step02 adds no filter of its own and looks only at CommunicationsSplitError
    		// commands.
    		super( parent, STEP_02, tcd );
    	}
    	
    	// .................................................................................... processMessage() ...
    	/**
    	 * Check a received command.
    	 *
    	 * @param request The {@link ContinuousTestEngineRequest} instance.
    	 */
    	// ..............................................................................................................
    	@Override
    	public void processMessage (final ContinuousTestEngineRequest request) {
    	
    		// Check if this is a CommunicationsSplitError command
    		if ( request.isCommand( CommunicationsSplitError.class ) ) {
    			// The cast relies on the isCommand check just above.
    			final CommunicationsSplitError  cmd = (CommunicationsSplitError)request.getCommandGeneric();
    			
    			/* .... */ addFailure ( "E-CM-00007", request, "commandId", cmd.getBadCommandId(), "lastCommandId", cmd.getLastCommandId() );
    			// The failure copies the bad and last command ids from the split error command
    			// itself and uses the same code E-CM-00007 as Step01.
    			setComment ( request.getMessageId(), "The commandId %d is out of order.", cmd.getBadCommandId() );
    		}
    	}
    }

}
