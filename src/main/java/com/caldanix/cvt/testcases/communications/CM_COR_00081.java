/*
 * Verifies over a continuous transcript that transaction IDs keep rising. Step01 checks each
 * EGM-originated transaction command, and the counterpart of each host-originated one, against the
 * last accepted ID and send time held in CM_COR_00081_BaseStep. Step02 buffers
 * starting-transaction event reports in event ID order and learns which devices are EGM-owned from
 * all-device descriptor lists. It checks that buffer only when reset runs, which happens on
 * cleanUp or on a commsOnLine flagged as device reset. The base step's state starts at ID -1 and
 * is restored on construction and on each such commsOnLine.
 */
package com.caldanix.cvt.testcases.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.engine.services.egm.cvt.engine.continuous.ContinuousTestEngineRequest;
import com.caldanix.cvt.testcases.implementations.continuous.ContinuousTestCaseSkeleton;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.EgmOriginatingTransactionCommand;
import com.caldanix.gsa.g2s.commands.G2sCommandFactory;
import com.caldanix.gsa.g2s.commands.HostOriginatingTransactionCommand;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLine;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetDescriptor;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.commands.handpay.HandpayHandpayRequest;
import com.caldanix.gsa.g2s.core.messages.G2SACKSaveMe;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

import java.util.Calendar;
import java.util.NavigableMap;
import java.util.Set;

import uber.prime.types.GUID;
import uber.prime.types.TwoTuple;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;

/**
 * This contract tests a host's ability to create transaction unique number sets in various games, controllers, and other devices that can
 * initiate a transaction (typically an authorize or request). On any given device, in most cases the transaction IDs are sequential.
 * 
 * There will be some variation in what can potentially initiate a transaction between hosts and jurisdictions. For that reason we do need
 * to provide a list of starting events that are globally possible.
 */
public final class CM_COR_00081
        extends CommunicationsContinuousTestCaseSkeleton
{
    /**
     * Each step class hands its GUID to the base step constructor.
     */
    public static final GUID STEP_01 = new GUID("{017b2803-514c-4007-b635-86e679e73e2c}");
    public static final GUID STEP_02 = new GUID("{0212f6fe-a038-4db9-a612-9ece6b43d3a7}");
    
	public static final TestCaseId TEST_CASE_ID = TestCaseId.newInstance("CM-COR-00081");

	@ClassUtil.NewInstanceConstructor
	public CM_COR_00081(final TestCaseDefinition tcd)
	{
		super(tcd);
	}

    /**
     * Returns true for save-me acks, intentionally erroneous messages, transcript markers and
     * non-schema commands; any other request is left to the skeleton's own rule.
     */
    @Override
    public boolean ignoreCommand(final ContinuousTestEngineRequest request)
    {
        if (request.isCommand(G2SACKSaveMe.class))
            return true;

        if (request.isErrorIntentional())
            return true;

        if (request.isTranscriptMarker())
            return true;

        if (request.isNonSchemaBasedCommand())
            return true;
        
        return super.ignoreCommand(request);
    }

    /**
     * Checks transaction order message by message. EGM-originated commands are judged on their own
     * ID and send time, and host-originated ones on their counterpart's. Each message that passes
     * becomes the new baseline.
     */
    public static class Step01 extends CM_COR_00081_BaseStep
	{
		@ClassUtil.NewInstanceConstructor
		public Step01(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
		{
			super(parent, STEP_01, tcd);
		}
		
	    @Override
	    protected void processMessage(final ContinuousTestEngineRequest request)
	    {
	        // The base call logs the command and, on a commsOnLine with device reset, restores the
	        // baseline before this message is checked.
	        super.processMessage(request);
	        
	        // These links are only logged here; the counterpart is reused below for
	        // host-originated commands.
	        TranscriptableMessage ack = request.getTranscriptableMessage().getAssociatedAck();
	        TranscriptableMessage counterpart = request.getTranscriptableMessage().getCounterpart();

	        warnf("\tAssociated ack valid %s", ((ack != null) ? ack.getQualifiedCommandName() : "<not-set>"));
	        warnf("\tAssociated command valid %s", ((counterpart != null) ? counterpart.getQualifiedCommandName() : "<not-set>"));

	        if (request.isInstanceOf(EgmOriginatingTransactionCommand.class)) 
	        {
	            long transactionId = request.getTranscriptableMessage().getTransactionId();
	            Calendar dateTimeSent = request.getTranscriptableMessage().getDateTimeSent();
	            MessageIdType messageId = request.getTranscriptableMessage().getMessageId();

	            infof("Processing EGM Originating Transaction %s", request.getQualifiedCommandName());
	            infof("\t    Message ID : %s", messageId);
	            infof("\tTransaction ID : %d", transactionId);
	            infof("\tDate Time Sent : %s", dateTimeSent);

	            // For handpay requests, the handpay's own date time replaces the send time, both
	            // for the comparison and as the stored baseline.
	            if (request.isCommand(HandpayHandpayRequest.class)) {
	                HandpayHandpayRequest handpay = (HandpayHandpayRequest) request.getCommandGeneric();
	                dateTimeSent = handpay.getHandpayRequest().getHandpayDateTime();
	                infof("Reseting dateTimeSent to handpayRequest.handpayDateTime %s.", dateTimeSent);
	            }

	            // ensure the new transaction has a higher ID or happen earlier in time
	            if (DateUtil.afterOrEquals(dateTimeSent, getLastDateTime()) && transactionId < getLastTransactionId())
	            {
	                // Failure needs a send time not before the baseline and a strictly lower ID.
	                // With a baseline of 500 at 10:00, 499 at 10:01 fails and 499 at 09:59 passes.
	                // An equal ID of 500 always passes.
	                infof("Transaction ID of %s is not greater than %s (%s)", transactionId, getLastTransactionId(), messageId);
	                reportFailure(request, transactionId);
	            }
	            else
	            {
	                // Any message that does not fail becomes the baseline, even an earlier one
	                // with a lower ID. Against the reset ID of -1, any non-negative ID passes.
	                setLastTransaction(request.getTranscriptableMessage().getTransactionId(), request.getMessageId(), dateTimeSent);
	            }
	        }

	        // Host-originated commands are judged on their counterpart's ID; without a counterpart
	        // nothing is checked or stored.
	        if (request.isInstanceOf(HostOriginatingTransactionCommand.class) && (counterpart != null))
	        {
	            long transactionId = counterpart.getTransactionId();
	            Calendar dateTimeSent = counterpart.getDateTimeSent();
	            MessageIdType messageId = counterpart.getMessageId();

	            infof("Processing Host Originating Transaction %s", request.getQualifiedCommandName());
	            infof("\t    Counterpart Message ID : %s", messageId);
                infof("\tCounterpart Transaction ID : %d", transactionId);
	            infof("\tCounterpart Date Time Sent : %s", dateTimeSent);

	            // A counterpart carrying an application error is neither checked nor stored as the
	            // baseline.
	            if (counterpart.isApplicationError())
	            {
	                infof("\tSkipping counterpart's application level error");
	                return;
	            }

	            // Same rule as for EGM-originated commands, applied to the counterpart's ID and
	            // send time.
	            if (DateUtil.afterOrEquals(dateTimeSent, getLastDateTime()) && request.getTranscriptableMessage().getCounterpart().getTransactionId() < getLastTransactionId())
	            {
                    reportFailure(request, transactionId);
	            }
	            else
	            {
                    setLastTransaction(request.getTranscriptableMessage().getCounterpart().getTransactionId(),
                            request.getTranscriptableMessage().getCounterpart().getMessageId(),
                            dateTimeSent);
	            }
	        }
	    }	
	}
    
    public static class Step02 extends CM_COR_00081_BaseStep
	{
		/**
		 * Devices whose descriptor had a zero owner ID in the latest all-device descriptor list.
		 */
		Set<G2sDeviceIdentifier> egmOwnedDevices = CollectionUtil.<G2sDeviceIdentifier>newSet("egmOwnedDevices", G2sDeviceIdentifier.class);
		/**
		 * Starting events keyed by event ID, so analyze walks them in event ID order. Each value
		 * pairs the request with its transaction ID, and a repeated event ID replaces the earlier
		 * entry.
		 */
		NavigableMap<Long, TwoTuple<ContinuousTestEngineRequest, Long>> events = CollectionUtil.newTreeMap("events", Long.class);
		
		@ClassUtil.NewInstanceConstructor
		public Step02(final ContinuousTestCaseSkeleton parent, final TestCaseDefinition tcd)
		{
			super(parent, STEP_02, tcd);
		}
		
		/**
		 * Runs reset so that events still buffered are analyzed before they are dropped.
		 */
		@Override
		public void cleanUp()
		{
			reset();
		}
		
		@Override
		protected void processMessage(final ContinuousTestEngineRequest request)
		{
            super.processMessage(request);
            
			if (request.isCommand(CommunicationsDescriptorList.class))
			{
			    // We need to know if the GetDescriptor command that generated this response was
			    // requesting all DescriptorLists or not.
			    // We're not interested in any other DescriptorList commands.
			    TranscriptableMessage message = request.getTranscriptableMessage().getAssociatedCommand();
			    
			    // doesn't matter if this fails, as we're not interested in this command
			    try
			    {
			        // Rebuilds the GetDescriptor that prompted this list from its transcript
			        // entry. Any exception here or below is swallowed, so the step carries on.
			        G2sMessage g2sMessage = G2SMessageFactory.getInstance(message, request.getSchemaVersion());
			        CommunicationsGetDescriptor getDescriptor = new G2sCommandFactory(request.getSchemaVersion()).newInstance(g2sMessage);
			        
			        // if this request was NOT for ALL descriptors, skip re-discovery of EGM owned devices
			        if (!getDescriptor.getFilterDeviceClass().isAll() || !getDescriptor.getFilterDeviceId().isAll())
			            return;
			        
			        // Cleared only once the request is known to cover every class and every ID, so
			        // a filtered list never empties the set.
			        egmOwnedDevices.clear();
			        
	                CommunicationsDescriptorList list = (CommunicationsDescriptorList) request.getCommandGeneric();
	                list.getDescriptors().forEach(d -> {
	                    // A zero owner ID marks the device as EGM-owned.
	                    if (d.getOwnerId().isZero())
	                    	egmOwnedDevices.add(d.getDeviceIdentifier());
	                });
			    }
			    catch (Exception e)
			    {
			    }
			}
			
			if (request.isCommand(EventHandlerEventReport.class))
			{
				EventHandlerEventReport eventReport = (EventHandlerEventReport) request.getCommandGeneric();
				// Ownership is checked against the set as it stands when the event arrives. An
				// event seen before any all-device list therefore counts as not EGM-owned.
				if (isStartingTransactionEvent(eventReport.getEventCode(), isEgmOwned(eventReport.getEventReport().getDevice())))
				{
				    // Events with transaction ID 0 are not buffered.
				    if (eventReport.getEventReport().getTransactionId() != 0)
				    	events.put(eventReport.getEventReport().getEventId(), new TwoTuple<ContinuousTestEngineRequest, Long>(request, eventReport.getEventReport().getTransactionId()));
				}
			}
		}
		
		@Override
		protected void reset()
		{
			// super.reset runs first, so analyze starts comparing buffered events from ID -1
			// rather than from the previous baseline.
			super.reset();
			
			// When the base constructor calls reset, Step02's field initializers have not run yet,
			// so events is null; this check skips analysis in that case.
			if (events != null)
			{
				analyze();
				events.clear();
			}
		}
		
		private void analyze()
		{
	        // Transaction ID of the latest G2S_GPE101; 0 means none has been seen yet.
	        long lastIgtGpe101 = 0;
            
	        for (TwoTuple<ContinuousTestEngineRequest, Long> event : events.values())
			{
				EventHandlerEventReport eventReport = (EventHandlerEventReport) event.getA().getCommandGeneric();

				// ignore IGT_GPE103 until a G2S_GPE101 has been seen
			    if (eventReport.getEventCode().equals("G2S_GPE101"))
			    	lastIgtGpe101 = event.getB();
			    else if (eventReport.getEventCode().equals("IGT_GPE103") && lastIgtGpe101 == 0)
			        continue;
			    
				// Unlike Step01, equal IDs fail here and send times are ignored. The sequence 10,
				// 12, 11 reports 11, and 12, 12 reports the second 12. A baseline of 0 disables
				// the check for the next event.
				if ((getLastTransactionId() != 0) && (event.getB() <= getLastTransactionId()))
				{
					reportFailure(event.getA(), event.getB());
				}

				// Every event that is not skipped becomes the baseline, including failing ones.
				// After 12 then 11, the next event is checked against 11.
				setLastTransaction(event.getB(), event.getA().getMessageId(), event.getA().getDateTime());
			}
		}
		
		private boolean isEgmOwned(final G2sDeviceIdentifier device)
		{
			return egmOwnedDevices.contains(device);
		}
		
		/**
		 * Codes in the first group always count as starting events. Codes in the second count only
		 * when the reporting device is EGM-owned. Any other code, including an unknown one, does
		 * not count.
		 */
		private boolean isStartingTransactionEvent(final String eventCode, final boolean isEgmOwned)
		{
			switch (eventCode)
			{
				// always starting events
				case "G2S_GPE101":
				case "G2S_GPE103":
				case "IGT_GPE101":
				case "IGT_GPE103":
				case "G2S_DCE103":
				case "G2S_CCE103":
				case "G2S_OCE103":
				case "G2S_DLE101":
				case "G2S_DLE110":
				case "G2S_DLE120":
				case "G2S_DLE140":
				case "G2S_DLE201":
				case "G2S_JPE101":
				case "G2S_NAE114":
				case "G2S_NDE111":
				case "G2S_PTE101":
				case "G2S_PTE102":
				case "G2S_PTE103":
				case "G2S_PGE102":
				case "G2S_BNE102":
				case "G2S_PRE100":
				case "G2S_VCE103":
				case "G2S_VCE106":
				case "G2S_WTE103":
				case "G2S_WTE105":
				case "G2S_GAE101":
				case "G2S_GAE107":
				case "G2S_CLE101":
				case "IGT_MDE101":
				case "GTK_COE100":
				case "IGT_SCE109":
				case "G2S_EME101":
				case "G2S_EME201":
				case "G2S_TRE103":
				case "G2S_TRE106":
				case "G2S_DFE101":
				case "G2S_SPE104":
				case "G2S_MPE103":
					return true;

				// starting events only on EGM owned devices
				case "G2S_BNE104":
				case "G2S_VCE108":
				case "G2S_WTE107":
				case "G2S_TRE110":
				case "G2S_DFE105":
				case "G2S_MPE104":
					return isEgmOwned;
					
				default:
					return false;
			}
		}
		
	}
	
	/**
	 * Holds the baseline shared by each step: the last accepted transaction ID, its message ID and
	 * its date time, plus helpers to report failures and to reset.
	 */
	abstract static class CM_COR_00081_BaseStep extends ContinuousTestCaseSkeleton.ContinuousTestCaseStep
	{
		private Calendar lastDateTime;
		private MessageIdType lastMessageId;
		private long lastTransactionId;
		
		protected CM_COR_00081_BaseStep(final ContinuousTestCaseSkeleton parent, final GUID stepId, final TestCaseDefinition tcd)
		{
			super(parent, stepId, tcd);
			// Sets the initial baseline. A subclass override of reset runs here, before that
			// subclass's own fields are initialized.
			reset();
		}

        protected Calendar getLastDateTime() { return lastDateTime; }
		protected MessageIdType getLastMessageId() { return lastMessageId; }
		protected long getLastTransactionId() { return lastTransactionId; }

		@Override
		protected void processMessage(final ContinuousTestEngineRequest request)
		{
		    infof("Processing %s", request.getQualifiedCommandName());
			if (request.isCommand(CommunicationsCommsOnLine.class))
			{
			    CommunicationsCommsOnLine commsOnLine = (CommunicationsCommsOnLine) request.getCommandGeneric();
			    // A commsOnLine flagged as device reset restores the baseline, so IDs after it are
			    // never compared with IDs before it.
			    if (commsOnLine.isDeviceReset())
			        reset();
			}
		}
		
        protected void reportFailure(final ContinuousTestEngineRequest request, final long currentTransactionId)
        {
            TranscriptableMessage transcriptableMessage = request.getTranscriptableMessage();
            // Records failure E-CM-00031 with the current and last IDs and attaches a comment to
            // the message; the baseline is left unchanged.
            addFailure("E-CM-00031", transcriptableMessage, "transactionId", currentTransactionId, "lastTransactionId", lastTransactionId);
            setComment(transcriptableMessage.getMessageId(), "The transaction ID of " + currentTransactionId + " must be greater than " + lastTransactionId + "(message ID = " + lastMessageId + ").");
        }
		
		protected void reset()
		{
			// ID -1 with the zero calendar means no transaction has been accepted yet.
			lastMessageId = MessageIdType.ZERO;
			lastTransactionId = -1;
			lastDateTime = DateUtil.ZERO_CALENDAR;
		}
		
		protected void setLastTransaction(final long transaction, final MessageIdType messageId, final Calendar dateTimeSent)
		{
			this.lastTransactionId = transaction;
			lastMessageId = messageId;
			lastDateTime = dateTimeSent;
		}
	}
}
