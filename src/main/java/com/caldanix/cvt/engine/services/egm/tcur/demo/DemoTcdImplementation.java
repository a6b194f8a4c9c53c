/*
 * Runs a test case definition's procedure as a demonstration against a device under test, without
 * checking real device behaviour. doExecute walks the top-level activities. IF and WHILE
 * containers pass their direct child steps to the step handler. Each step runs its DUT actions in
 * turn: a request is built, executeDutRequest runs it, and processResponse maps the user's answer
 * to an ActionOutcome and writes a result marker to the transcript. If every action ends with
 * NO_ERROR, the step sends a device-specific G2S command to the transcript and, by random draw,
 * may fail its first assertion. The step then records a CvtResult that carries the message ID last
 * stored by sendToTranscript in currentMessageId.
 */
package com.caldanix.cvt.engine.services.egm.tcur.demo;

import com.caldanix.cvt.core.types.DutCabinetDoorOperationRequest;
import com.caldanix.cvt.core.types.DutRequest;
import com.caldanix.cvt.core.types.DutResponse;
import com.caldanix.cvt.core.types.ScopeType;
import com.caldanix.cvt.core.types.TestCaseErrors;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.tcd.Assertion;
import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.IfActivity;
import com.caldanix.cvt.core.types.tcd.OneEventOf;
import com.caldanix.cvt.core.types.tcd.ProcedureActivity;
import com.caldanix.cvt.core.types.tcd.StepActivity;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.WhileActivity;
import com.caldanix.cvt.core.types.tcd.action.Action;
import com.caldanix.cvt.core.types.tcd.action.DutAction;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutCauseDeviceFault;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutChangeHostUrlRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutClearDeviceFault;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutInsertNoteRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutInstructUserRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutPlayGameRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutSetOptionRequest;
import com.caldanix.cvt.engine.services.egm.cvt.engine.types.DutVerifyTextRequest;
import com.caldanix.cvt.engine.services.types.SendCommandToTranscript;
import com.caldanix.cvt.gsa.g2s.commands.communications.CommunicationsDutResult;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.gsa.common.transcript.TranscriptManager;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.bonus.BonusGetBonusProfile;
import com.caldanix.gsa.g2s.commands.cabinet.CabinetGetCabinetStatus;
import com.caldanix.gsa.g2s.commands.coinacceptor.CoinAcceptorGetCoinAcceptorProfile;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigGetCommConfigProfile;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsKeepAlive;
import com.caldanix.gsa.g2s.commands.download.DownloadGetDownloadProfile;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerGetEventHandlerProfile;
import com.caldanix.gsa.g2s.commands.gameplay.GamePlayGetGamePlayProfile;
import com.caldanix.gsa.g2s.commands.gat.GatGetGatProfile;
import com.caldanix.gsa.g2s.commands.idreader.IdReaderGetIdReaderProfile;
import com.caldanix.gsa.g2s.commands.meters.MetersMeterInfo;
import com.caldanix.gsa.g2s.commands.noteacceptor.NoteAcceptorGetNoteAcceptorProfile;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigGetOptionConfigProfile;
import com.caldanix.gsa.g2s.commands.player.PlayerGetPlayerProfile;
import com.caldanix.gsa.g2s.commands.printer.PrinterGetPrinterProfile;
import com.caldanix.gsa.g2s.commands.progressive.ProgressiveGetProgressiveProfile;
import com.caldanix.gsa.g2s.commands.voucher.VoucherGetVoucherProfile;
import com.caldanix.gsa.g2s.commands.wat.WatGetWatProfile;
import com.caldanix.gsa.g2s.core.enums.MeterCategory;
import com.caldanix.gsa.g2s.core.enums.MeterInfoType;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import com.caldanix.gsa.g2s.datamodel.bindings.SimpleMeter;
import com.caldanix.gsa.g2s.datamodel.bindings.SimpleMeterImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterDeviceMeter;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterDeviceMeterSkeleton;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterInfo;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterInfoSkeleton;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.BonusDevice;
import com.caldanix.gsa.g2s.devices.CabinetDevice;
import com.caldanix.gsa.g2s.devices.CoinAcceptorDevice;
import com.caldanix.gsa.g2s.devices.CommConfigDevice;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.devices.DownloadDevice;
import com.caldanix.gsa.g2s.devices.EventHandlerDevice;
import com.caldanix.gsa.g2s.devices.GATDevice;
import com.caldanix.gsa.g2s.devices.GamePlayDevice;
import com.caldanix.gsa.g2s.devices.IdReaderDevice;
import com.caldanix.gsa.g2s.devices.MetersDevice;
import com.caldanix.gsa.g2s.devices.NoteAcceptorDevice;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;
import com.caldanix.gsa.g2s.devices.PlayerDevice;
import com.caldanix.gsa.g2s.devices.PrinterDevice;
import com.caldanix.gsa.g2s.devices.ProgressiveDevice;
import com.caldanix.gsa.g2s.devices.VoucherDevice;
import com.caldanix.gsa.g2s.devices.WATDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import uber.core.utils.GroovyUtil;
import uber.prime.types.UberDuration;
import uber.prime.utils.DateUtil;
import uber.prime.utils.EclipseUtil;
import uber.prime.utils.RandomUtil;
import uber.prime.utils.TextUtil;

public final class DemoTcdImplementation extends TcdImplementation {
	/**
	 * A zero-length duration, passed as the timeout of every DUT request built in this class.
	 */
	private static final UberDuration DEFAULT_TIMEOUT = UberDuration.newInstance(0L); // TODO: What is a good timeout?
	
	/**
	 * A step whose actions all succeed fails its first assertion only when
	 * RandomUtil.nextInt(MAX_RANDOM_NUMBER) returns a value below this limit. If the draw ranges
	 * over 0 to 9, the values 0, 1 and 2 fail, so three chances in ten.
	 */
	private static final int ERROR_LIMIT = 3;
	
	private static final int MAX_RANDOM_NUMBER = 10;

	/**
	 * ID of the latest message written by sendToTranscript. Both the demo command and every
	 * DUT-result marker overwrite it, and execute(StepActivity) copies its value into the step's
	 * CvtResult, so the result points at whichever of those was sent last.
	 */
	private MessageIdType currentMessageId;

	public DemoTcdImplementation(final TestCaseDefinition tcd) {
		super(tcd);
	}

	/**
	 * Wraps the command in a SendCommandToTranscript that uses the default schema version, this
	 * EGM and host IDs, and the listener's next command ID, marked as inbound at the client end,
	 * then runs it. The thread's message ID is kept in currentMessageId, while the caller gets the
	 * ID from the returned TranscriptableMessage.
	 */
	@Override
	public MessageIdType sendToTranscript(final AbstractG2SCommand command) {
		SendCommandToTranscript thread;
		TranscriptableMessage transcriptableMessage;
		
		// getNextCommandId is called once per send, so every command written here takes a fresh
		// command ID from the listener.
		thread = new SendCommandToTranscript(G2SSchemaVersion.getDefault(), command, getEgmId(), getListener().getNextCommandId(), TranscriptManager.Direction.INBOUND, TranscriptManager.End.CLIENT, getHostId());
		transcriptableMessage = thread.execute();
		
		this.currentMessageId = thread.getMessageId();
		
		return transcriptableMessage.getMessageId();
	}
	
	@Override
	protected void doEpilog() {
		// Nothing
	}

	/**
	 * Runs the top-level activities in order and checks shouldWeStop and isCancelHit before each
	 * one. A CANCEL answer in one step therefore keeps every later activity from starting. The
	 * boolean results of the IF and WHILE handlers are not used here. An activity of any other
	 * type is logged as an error and skipped, and the loop goes on.
	 */
	@Override
	protected void doExecute() {
		for (ProcedureActivity activity : getTcd().getProcedure().getActivities()) {
			if (shouldWeStop() || isCancelHit()) {
				break;
			}
			
			if (activity instanceof IfActivity) {
				execute((IfActivity) activity);
			} else if (activity instanceof WhileActivity) {
				execute((WhileActivity) activity);
			} else if (activity instanceof StepActivity) {
				execute((StepActivity) activity);
			} else {
				// IMPORTANT: How can we get here?
				errorf("We got an activity we don't know about: %s", activity);
			}
		}
	}

	@Override
	protected void doProlog() {
		// Nothing
	}

	protected String execute(final GroovyTemplate groovyTemplate) {
		return getContext().execute(groovyTemplate);
	}

	@Override
	protected MessageIdType reportStepStarted(final StepActivity step) {
		return super.reportStepStarted(step);
	}
	
	@Override
	protected void reportStepStopped(final StepActivity step) {
		super.reportStepStopped(step);
	}
	
	/**
	 * Runs only the direct StepActivity children and ANDs their results. Nested IF or WHILE
	 * activities and unknown types are logged as errors and skipped. The method returns true for
	 * an empty list or when every step passes; for example, steps that pass, fail, pass give
	 * false. Only shouldWeStop ends the loop early here, since the cancel flag is checked inside
	 * each step.
	 */
	private boolean execute(final IfActivity activity) {
		boolean result;
		
		result = true;
		
		for (ProcedureActivity ifActivity : activity.getSteps()) {
			if (shouldWeStop()) {
				break;
			}
			
			if (ifActivity instanceof IfActivity) {
				errorf("We do not support IFs inside of IFs.");
			} else if (ifActivity instanceof WhileActivity) {
				errorf("We do not support WHILEs inside of IFs.");
			} else if (ifActivity instanceof StepActivity) {
				// The non-short-circuit &= still runs each later step after a failure; it only
				// clears the combined result.
				result &= this.execute((StepActivity) ifActivity);
			} else {
				// IMPORTANT: How can we get here?
				errorf("We got an IF activity we don't know about: %s", activity);
			}
		}
		
		return result;
	}
	
	/**
	 * Executes one step in three phases: its DUT actions, then (only if they all ended with
	 * NO_ERROR) the demo command and the random assertion check, then recording a CvtResult
	 * between reportStepStarted and reportStepStopped. It returns true when the recorded result is
	 * not failed. failed and errorCode are set only in the assertion branch, so an action outcome
	 * alone never marks the result failed.
	 */
	private boolean execute(final StepActivity activity) {
		CvtResult result;
		Iterator<Assertion> iterator;
		Assertion assertion;
		String errorText = "";
		ErrorCode errorCode = ErrorCode.EMPTY;
		ActionOutcome actionOutcome;
		boolean failed;
		
		// Starting at NO_ERROR lets a step with no actions, or with no DUT actions, go straight on
		// to the command and assertion phase.
		actionOutcome = ActionOutcome.NO_ERROR;
		failed = false;
		
		debugf("Execute Step %s", activity);
		
		// ==================================================================
		// Interact with user.
		// Wait to see if they cancel
		// ==================================================================
		this.reportStepStarted(activity);
		
		// Stop and cancel are checked before each action. Leaving on either one keeps the current
		// outcome, which is NO_ERROR at that point, so the command and assertion phase below still
		// runs.
		for (Action action : activity.getActions().getActions()) {
			if (shouldWeStop()) {
				break;			
			}
			
			if (isCancelHit()) {
				infof("    CANCEL has been hit.  This demo TCD will now terminate.");
				break;
			}
			
			if (action instanceof DutAction) {
				// Only DUT actions change actionOutcome. Other actions leave the previous value,
				// which is always NO_ERROR at this point, because any other value would already
				// have ended the loop.
				actionOutcome = this.execute(activity, (DutAction) action);
				
				// Every branch of this switch only leaves the switch; the check after it decides
				// whether the action loop ends.
				switch (actionOutcome) {
					case FATAL_ERROR :
						// What should we do here?
						break;

					case NO_ERROR :
						// Nothing to do
						break;
						
					default :
						break;
				}
			}
			
			// Any outcome other than NO_ERROR, including the NON_FATAL_ERROR from a NO answer,
			// skips the step's remaining actions and the command and assertion phase.
			if (actionOutcome != ActionOutcome.NO_ERROR) {
				break;				
			}
		}
		
		if (actionOutcome == ActionOutcome.NO_ERROR) {
			// ==================================================================
			// Now that the user is done, generate a message to the host
			// ==================================================================
			generateCommand();
			
			// ==================================================================
			// Now lets check for assertions
			// ==================================================================
			if (RandomUtil.nextInt(MAX_RANDOM_NUMBER) < ERROR_LIMIT) {
				// Only the first assertion is looked at. A step with no assertions cannot fail
				// here, even when the random draw selects it.
				iterator = activity.getAssertions().getAssertions().iterator();
				
				if (iterator.hasNext()) {
					assertion = iterator.next();
					
					// If a stop is requested at this point, the assertion is not failed and the
					// step is recorded as passing.
					if (shouldWeStop()) {
						// Punt on checking assertion
					} else {
						failed = true;

						/*
						 * Let's fake it for a bit
						 */
						
						errorCode = assertion.getErrorCode();
						// Fallback text built from the code's value plus a fixed suffix; it is
						// replaced by the catalogue text from TestCaseErrors when that code is
						// registered there.
						errorText = errorCode.getValue() + " error message";
						
						TestCaseErrors.TestCaseError testCaseError = TestCaseErrors.getInstance().getError(errorCode);
						
						if (testCaseError != null) {
							errorText = testCaseError.getText();
						}
						
						getEgmId();
					}
				}
			}
		}
		
		// Runs on every step, including the empty text of a passing step; substitute returns any
		// text without a "$" unchanged.
		errorText = this.substitute(errorText);
		
		// The message ID comes from currentMessageId, and the last argument is true only for a
		// test case whose requirements have CONTINUOUS scope.
		result = new CvtResult(
				getTcd().getFunctionalGroupCode(), 
				"N/A", // Prefix is N/A
				getTcd().getGsaClass(), 
				getTestCaseId(), 
				getDeviceUnderTest().getDeviceId(), 
				this.currentMessageId.getValue(), 
				failed, 
				activity.getId(), 
				errorCode, 
				errorText, 
				false, 
				false,
				getTcd().getRequirements().getScope() == ScopeType.CONTINUOUS);
		
		// The result is inserted before the step is reported as stopped, so the result exists when
		// the stop is reported.
		insertResult(result);
		
		this.reportStepStopped(activity);
		
		return !result.isFailed();
	}

	/**
	 * Dispatches on the concrete DutMethod type to one of nine handlers. When a stop is requested,
	 * it returns NO_ERROR without sending anything. An unsupported method is logged and returns
	 * FATAL_ERROR, which ends the calling step's action loop.
	 */
	private ActionOutcome execute(final StepActivity step, final DutAction action) {
		ActionOutcome actionOutcome;
		DutAction.DutMethod dutMethod;
		
		dutMethod = action.getDutMethod();
		
		if (shouldWeStop()) {
			actionOutcome = ActionOutcome.NO_ERROR;						
		} else if (dutMethod instanceof DutAction.ChangeHostUrlMethod) {
			actionOutcome = this.execute(step, action, (DutAction.ChangeHostUrlMethod) dutMethod);
		} else if (dutMethod instanceof DutAction.InsertNoteMethod) {
			actionOutcome = this.execute(step, action, (DutAction.InsertNoteMethod) dutMethod);
		} else if (dutMethod instanceof DutAction.InstructUserMethod) {
			actionOutcome = this.execute(step, action, (DutAction.InstructUserMethod) dutMethod);
		} else if (dutMethod instanceof DutAction.PlayGameMethod) {
			actionOutcome = this.execute(step, action, (DutAction.PlayGameMethod) dutMethod);
		} else if (dutMethod instanceof DutAction.SetOptionMethod) {
			actionOutcome = this.execute(step, action, (DutAction.SetOptionMethod) dutMethod);			
		} else if (dutMethod instanceof DutAction.VerifyTextMethod) {
			actionOutcome = this.execute(step, action, (DutAction.VerifyTextMethod) dutMethod);			
		} else if (dutMethod instanceof DutAction.CabinetDoorActionMethod) {
			actionOutcome = this.execute(step, action, (DutAction.CabinetDoorActionMethod) dutMethod);
		} else if (dutMethod instanceof DutAction.CauseDeviceFaultMethod) {
			actionOutcome = this.execute(step, action, (DutAction.CauseDeviceFaultMethod) dutMethod);
		} else if (dutMethod instanceof DutAction.ClearDeviceFaultMethod) {
			actionOutcome = this.execute(step, action, (DutAction.ClearDeviceFaultMethod) dutMethod);
		} else {
			warnf("Oooops!  We got a DUT Method that we don't support: %s", dutMethod);
			actionOutcome = ActionOutcome.FATAL_ERROR;
		}
		
		return actionOutcome;
	}
	
	/**
	 * Passes the operation and door name straight through. Like every request in this class, it
	 * uses DEFAULT_TIMEOUT, the action's name, MessageIdType.ZERO, an empty event list and a new
	 * WaitForRequest. executeDutRequest sends it, and processResponse turns the answer into the
	 * outcome.
	 */
	private ActionOutcome execute(final StepActivity step, final DutAction action, final DutAction.CabinetDoorActionMethod dutMethod) {
		DutCabinetDoorOperationRequest request;
		DutResponse response;
		
		request = new DutCabinetDoorOperationRequest(
				DEFAULT_TIMEOUT,
				action.getName(),
				MessageIdType.ZERO,
				new ArrayList<>(),
				new DutAction.WaitForRequest(),
				dutMethod.getOperation(),
				dutMethod.getDoorName());
		
		response = this.executeDutRequest(request);
		
		return this.processResponse(step, action, response);
	}
	
	/**
	 * Reads nothing from dutMethod. Each request carries the same fixed title, device class,
	 * device ID, theme, paytable, denomination and event code.
	 */
	private ActionOutcome execute(final StepActivity step, final DutAction action, final DutAction.CauseDeviceFaultMethod dutMethod) {
		DutCauseDeviceFault request;
		DutResponse response;
		String title;
		String deviceClass;
		String deviceId;
		String themeId;
		String paytableId;
		String denomId;
		String eventCode;

		// TODO: How do we turn DUt Method into these parameters?
		title = "Cause Device Fault";
		deviceClass = "G2S_cvtDemo";
		deviceId = "9999";
		themeId = "G2S_themeId";
		paytableId = "G2S_paytableId";
		denomId = "G2S_denomId";
		eventCode = "G2S_none";
		
		request = new DutCauseDeviceFault(
				DEFAULT_TIMEOUT,
				action.getName(),
				MessageIdType.ZERO,
				new ArrayList<>(),
				new DutAction.WaitForRequest(),
				title,
				deviceClass,
				deviceId,
				themeId,
				paytableId,
				denomId,
				eventCode);
		
		response = this.executeDutRequest(request);
		
		return this.processResponse(step, action, response);
	}
	
	/**
	 * Host ID and URL values pass through substitute, so "$" tokens are filled from the token
	 * table before the request is built.
	 */
	private ActionOutcome execute(final StepActivity step, final DutAction action, final DutAction.ChangeHostUrlMethod dutMethod) {
		DutChangeHostUrlRequest request;
		DutResponse response;
		
		request = new DutChangeHostUrlRequest(
				DEFAULT_TIMEOUT,
				action.getName(),
				MessageIdType.ZERO,
				new ArrayList<>(),
				new DutAction.WaitForRequest(),
				this.substitute(dutMethod.getHostId().getValue()),		// TODO: Parsing of G2S Tokens  
				this.substitute(dutMethod.getHostUrl().getValue()));	// TODO: Parsing of G2S Tokens 
		
		response = this.executeDutRequest(request);
		
		return this.processResponse(step, action, response);
		
	}
	
	/**
	 * Mirrors the cause-fault handler with a different title. dutMethod is not read, and the
	 * device fields are the same fixed values.
	 */
	private ActionOutcome execute(final StepActivity step, final DutAction action, final DutAction.ClearDeviceFaultMethod dutMethod) {
		DutClearDeviceFault request;
		DutResponse response;
		String title;
		String deviceClass;
		String deviceId;
		String themeId;
		String paytableId;
		String denomId;
		String eventCode;

		// TODO: How do we turn DUt Method into these parameters?
		title = "Clear Device Fault";
		deviceClass = "G2S_cvtDemo";
		deviceId = "9999";
		themeId = "G2S_themeId";
		paytableId = "G2S_paytableId";
		denomId = "G2S_denomId";
		eventCode = "G2S_none";
		
		request = new DutClearDeviceFault(
				DEFAULT_TIMEOUT,
				action.getName(),
				MessageIdType.ZERO,
				new ArrayList<>(),
				new DutAction.WaitForRequest(),
				title,
				deviceClass,
				deviceId,
				themeId,
				paytableId,
				denomId,
				eventCode);
		
		response = this.executeDutRequest(request);
		
		return this.processResponse(step, action, response);
	}
	
	/**
	 * dutMethod is not read, so every note insertion asks for the same device, currency and
	 * denomination values.
	 */
	private ActionOutcome execute(final StepActivity step, final DutAction action, final DutAction.InsertNoteMethod dutMethod) {
		DutRequest request;
		DutResponse response;
		String deviceId;
		String currencyId;
		String denomId;
		
		// TODO: A real implementation would do lookups into the device profile
		// TODO: How do we turn DUt Method into these parameters?
		deviceId = "1";
		currencyId = "RBG_currencyId";
		denomId = "100000";
		
		request = new DutInsertNoteRequest(
				DEFAULT_TIMEOUT,
				action.getName(),
				MessageIdType.ZERO,
				new ArrayList<>(),
				new DutAction.WaitForRequest(),
				deviceId,
				currencyId,
				denomId);
		
		response = this.executeDutRequest(request);
		
		return this.processResponse(step, action, response);		
	}

	/**
	 * An empty instruction only logs a warning; the request is still sent, with the text after
	 * token substitution.
	 */
	private ActionOutcome execute(final StepActivity step, final DutAction action, final DutAction.InstructUserMethod dutMethod) {
		List<OneEventOf> events;
		DutRequest request;
		DutResponse response;
		
		if (dutMethod.getInstructUserText().isEmpty()) {
			warnf("We have a DUT Method with an empty instruction text: %s", dutMethod);
		}
		
		events = new ArrayList<OneEventOf>();
		
		request = new DutInstructUserRequest(
				DEFAULT_TIMEOUT,
				action.getName(),
				MessageIdType.ZERO,
				events,
				new DutAction.WaitForRequest(),
				this.substitute(dutMethod.getInstructUserText()));
		
		response = this.executeDutRequest(request);
		
		return this.processResponse(step, action, response);
	}

	/**
	 * dutMethod is not read; every game request uses the same fixed theme, paytable, device and
	 * denomination values.
	 */
	private ActionOutcome execute(final StepActivity step, final DutAction action, final DutAction.PlayGameMethod dutMethod) {
		DutRequest request;
		DutResponse response;
		String themeId;
		String paytableId;
		String deviceId;
		String denomId;
		
		themeId = "G2S_themeId";
		paytableId = "G2S_paytableId";
		deviceId = "1";
		denomId = "10000";
		
		request = new DutPlayGameRequest(
				DEFAULT_TIMEOUT,
				action.getName(),
				MessageIdType.ZERO,
				new ArrayList<>(),
				new DutAction.WaitForRequest(),
				themeId,
				paytableId,
				deviceId,
				denomId);
		
		response = this.executeDutRequest(request);
		
		return this.processResponse(step, action, response);
	}

	/**
	 * Option and value go into the request as given, with no token substitution, unlike the host
	 * URL and instruction handlers.
	 */
	private ActionOutcome execute(final StepActivity step, final DutAction action, final DutAction.SetOptionMethod dutMethod) {
		DutRequest request;
		DutResponse response;
		
		request = new DutSetOptionRequest(
				DEFAULT_TIMEOUT,
				action.getName(),
				MessageIdType.ZERO,
				new ArrayList<>(),
				new DutAction.WaitForRequest(),
				dutMethod.getOption(),
				dutMethod.getValue());
		
		response = this.executeDutRequest(request);
		
		return this.processResponse(step, action, response);
	}

	/**
	 * The prompt comes from translateUserText, which builds a sentence from the verify text and
	 * then expands it as a Groovy template.
	 */
	private ActionOutcome execute(final StepActivity step, final DutAction action, final DutAction.VerifyTextMethod dutMethod) {
		DutRequest request;
		DutResponse response;
		
		request = new DutVerifyTextRequest(
				DEFAULT_TIMEOUT,
				action.getName(),
				MessageIdType.ZERO,
				new ArrayList<>(),
				new DutAction.WaitForRequest(),
				translateUserText(dutMethod));								// Do we need to do any work?
		
		response = this.executeDutRequest(request);
		
		return this.processResponse(step, action, response);
	}

	/**
	 * Follows the same rules as the IF handler. The child steps are run in one pass, and no loop
	 * condition is evaluated here.
	 */
	private boolean execute(final WhileActivity activity) {
		boolean result;
		
		result = true;
		
		for (ProcedureActivity ifActivity : activity.getSteps()) {
			if (shouldWeStop()) {
				break;
			}
			
			if (ifActivity instanceof IfActivity) {
				errorf("We do not support IFs inside of WHILEs.");
			} else if (ifActivity instanceof WhileActivity) {
				errorf("We do not support WHILEs inside of WHILEs.");
			} else if (ifActivity instanceof StepActivity) {
				result &= this.execute((StepActivity) ifActivity);
			} else {
				// IMPORTANT: How can we get here?
				errorf("We got an WHILE activity we don't know about: %s", activity);
			}
		}
		
		return result;		
	}
	
	/**
	 * Picks a read-only profile, status or meter command that matches the class of the device
	 * under test; the first instanceof branch that matches wins. When no branch matches, including
	 * when getDevice returns null, it falls back to a keep-alive on the host's communications
	 * device. If that device is also missing, it logs the error and sends nothing, and
	 * currentMessageId keeps its previous value.
	 */
	private void generateCommand() {
		AbstractG2SCommand g2sCommand;
		AbstractDevice device;
		
		g2sCommand = null;
		
		device = this.getDevice(getDeviceUnderTest());
		
		if (device instanceof BonusDevice) {
			g2sCommand = new BonusGetBonusProfile(device);			
		} else if (device instanceof CabinetDevice) {
			g2sCommand = new CabinetGetCabinetStatus(device);			
		} else if (device instanceof CoinAcceptorDevice) {
			g2sCommand = new CoinAcceptorGetCoinAcceptorProfile(device);			
		} else if (device instanceof CommConfigDevice) {
			g2sCommand = new CommConfigGetCommConfigProfile(device);			
		} else if (device instanceof DownloadDevice) {
			g2sCommand = new DownloadGetDownloadProfile(device);			
		} else if (device instanceof EventHandlerDevice) {
			g2sCommand = new EventHandlerGetEventHandlerProfile(device);
			
			// When this environment check returns true, the event-handler profile request is
			// replaced by a meter-info command that carries the fake meters from toMeterInfo.
			if (EclipseUtil.isInsideOfEclipse()) {
				g2sCommand = new MetersMeterInfo(device, toMeterInfo());				
			}
		} else if (device instanceof GamePlayDevice) {
			g2sCommand = new GamePlayGetGamePlayProfile(device);			
		} else if (device instanceof GATDevice) {
			g2sCommand = new GatGetGatProfile(device);			
		} else if (device instanceof IdReaderDevice) {
			g2sCommand = new IdReaderGetIdReaderProfile(device);			
		} else if (device instanceof MetersDevice) {
			g2sCommand = new MetersMeterInfo(device, toMeterInfo());
		} else if (device instanceof NoteAcceptorDevice) {
			g2sCommand = new NoteAcceptorGetNoteAcceptorProfile(device);			
		} else if (device instanceof OptionConfigDevice) {
			g2sCommand = new OptionConfigGetOptionConfigProfile(device);
		} else if (device instanceof PlayerDevice) {
			g2sCommand = new PlayerGetPlayerProfile(device);			
		} else if (device instanceof PrinterDevice) {
			g2sCommand = new PrinterGetPrinterProfile (device);			
		} else if (device instanceof ProgressiveDevice) {
			g2sCommand = new ProgressiveGetProgressiveProfile (device);			
		} else if (device instanceof VoucherDevice) {
			g2sCommand = new VoucherGetVoucherProfile(device);			
		} else if (device instanceof WATDevice) {
			g2sCommand = new WatGetWatProfile(device);
		}
		
		if (g2sCommand == null) {
			CommunicationsDevice communicationsDevice = this.getDevice(CommunicationsDevice.class, getHostId());
			
			if (communicationsDevice == null) {
				errorf("Unable to find communications device #17"); 					
			} else {
				g2sCommand = new CommunicationsKeepAlive(communicationsDevice);					
			}
		}
		
		// Each command sent from here is labelled "Demo Command" before it goes to the transcript.
		if (g2sCommand != null) {
			g2sCommand.setComment("Demo Command");
			
			sendToTranscript(g2sCommand);
		}			
	}

	/**
	 * Maps the response outcome to an ActionOutcome. TRUE gives NO_ERROR. FALSE gives
	 * NON_FATAL_ERROR unless the code built for it is empty. CANCEL gives FATAL_ERROR and sets the
	 * cancel flag. INTERRUPTED and TIMEOUT give FATAL_ERROR. Any other outcome keeps the initial
	 * NO_ERROR. Whatever the outcome, a marker is then sent to the transcript.
	 */
	private ActionOutcome processResponse(final StepActivity step, final DutAction action, final DutResponse response) {
		CommunicationsDutResult transcriptMarker;
		CommunicationsDevice commsDevice;
		ActionOutcome actionOutcome;
		ErrorCode errorCode;
		
		infof("We got a response!  %s", response);
		
		actionOutcome = ActionOutcome.NO_ERROR;
		errorCode = ErrorCode.EMPTY;
		
		switch (response.getOutcome()) {
			case TRUE :
				// User pressed YES
				errorCode = ErrorCode.EMPTY;
				// A YES is a pass, so the calling step goes on with its remaining actions.
				actionOutcome = ActionOutcome.NO_ERROR;
				break;

			case FALSE :
				// User pressed NO
				// IMPORTANT: How do we know the error code?
				errorCode = new ErrorCode("E-XX-99999");
				// NO yields NO_ERROR only if the code just built reports isEmpty(); otherwise it
				// yields NON_FATAL_ERROR, which ends the step's action loop without ending the
				// run.
				actionOutcome = (errorCode.isEmpty() ? ActionOutcome.NO_ERROR : ActionOutcome.NON_FATAL_ERROR);
				break;

			case CANCEL :
				// User pressed CANECL
				errorCode = new ErrorCode("E-XX-99999");				// IMPORTANT: How do we know the error code?
				actionOutcome = ActionOutcome.FATAL_ERROR;					// ??? TODO: Do we need to policy this somehow ???
				setCancelHit(true);										// When the user cancels, we are effectively terminating the simulation
				break;
				
			case INTERRUPTED :
				// Some other sort of runtime exception occurred.
				errorCode = new ErrorCode("X-9998");					// IMPORTANT: What should the error code be in this case?
				actionOutcome = ActionOutcome.FATAL_ERROR;					// ??? TODO: Do we need to policy this somehow ???
				break;
				
			case TIMEOUT :
				// The timeout expired before we got a response from the user.
				errorCode = new ErrorCode("X-9999");					// IMPORTANT: What should the error code be in this case?
				actionOutcome = ActionOutcome.FATAL_ERROR;					// ??? TODO: Do we need to policy this somehow ???
				break;

			// Outcomes without a case fall through with the initial NO_ERROR.
			default :
				break;
		}
		
		// The marker is written even after CANCEL, INTERRUPTED or TIMEOUT. It carries the session,
		// test case and step IDs with the raw outcome, and it updates currentMessageId through
		// sendToTranscript.
		commsDevice = getDevice(CommunicationsDevice.class, getHostId());
		transcriptMarker = new CommunicationsDutResult(
				commsDevice, 
				getTestSessionId(), 
				getTestCaseId(), 
				step.getId(), 
				"Demo", 
				"alpha", 
				response.getOutcome());
		
		sendToTranscript(transcriptMarker);
		
		return actionOutcome;
	}
	
	/**
	 * Only text containing "$" is substituted: the TokenTable singleton is converted to Properties
	 * and handed to TextUtil.substitute. If the table cannot be loaded, the error is logged and
	 * the original text is returned. The text must not be null, because contains is called on it
	 * first.
	 */
	private String substitute(final String text) {
		if (text.contains("$")) {
			try {
				TokenTable tokenTable;
				Properties props;
				
				tokenTable = TokenTable.getInstance();
				props = tokenTable.toProperties();
				
				return TextUtil.substitute(text, props);
			} catch (TokenTable.TokenTableException e) {
				errorf(e, "Unable to load token table.");
			}			
		}
		
		return text;
	}
	
	// Builds fake on-demand meter info for the device under test
	private MeterInfo toMeterInfo() {
		// Each call to getDeviceMeters builds a new list with a single device-category entry for
		// the device under test.
		return new MeterInfoSkeleton() {
			@Override
			public Collection<? extends MeterDeviceMeter> getDeviceMeters() {
				List<MeterDeviceMeter> result;

				result = new ArrayList<MeterDeviceMeter>();
				
				result.add(new MeterDeviceMeterSkeleton() {
					public MeterCategory getCategory() {
						return MeterCategory.DEVICE;
					}

					public G2sDeviceIdentifier getDevice() {
						return getDeviceUnderTest();
					}
					
					// meterNames is ignored; every call returns the same three meters, with the
					// cashable amount at one dollar and the promo and non-cash amounts at zero.
					public Collection<? extends SimpleMeter> getSimpleMeters(final Set<String> meterNames) {
						List<SimpleMeter> meters;
						
						meters = new ArrayList<SimpleMeter>();
						
						meters.add(SimpleMeterImpl.getInstance("G2S_playerCashableAmt", G2sMeterValue.ONE_DOLLAR));
						meters.add(SimpleMeterImpl.getInstance("G2S_playerPromoAmt", G2sMeterValue.ZERO));
						meters.add(SimpleMeterImpl.getInstance("G2S_playerNonCashAmt", G2sMeterValue.ZERO));
						
						return meters;
					}
				});
				
				return result;
			}

			// A new Calendar comes from DateUtil.newInstance() on every call rather than being
			// fixed when the object is built.
			public Calendar getMeterDateTime() {
				return DateUtil.newInstance();
			}

			@Override
			public MeterInfoType getMeterInfoType() {
				return MeterInfoType.ON_DEMAND;
			}
		};
	}

	/**
	 * Builds a prompt sentence and then runs it as a Groovy template against the binding. For
	 * example, an isShown method with the verify text Welcome gives "Verify that text 'Welcome'
	 * appears onscreen." If template execution fails, the error is logged and the sentence is
	 * returned without template expansion.
	 */
	private String translateUserText(final DutAction.VerifyTextMethod method) {
		String subText;
		String text;
		
		subText = (method.isShown() ? "appears" : "does NOT appear");
		text = TextUtil.format("Verify that text '%s' %s onscreen.", method.getVerifyText(), subText);
		
		try {
			// IMPORTANT: What if we want to test without Groovy?
			return GroovyUtil.executeTemplate(getBinding().getBinding(), text);
		} catch (GroovyUtil.GroovyUtilException e) {
			errorf(e, "Unable to translate Instruction: '%s'", text);
		}
			
		return text;
	}
	
	/**
	 * Only NO_ERROR lets a step continue with its next action and reach the command and assertion
	 * phase. This class handles NON_FATAL_ERROR and FATAL_ERROR the same way: both end the step's
	 * action loop. Only a CANCEL answer also sets the cancel flag, which stops later activities.
	 */
	private enum ActionOutcome {
		FATAL_ERROR,
		NO_ERROR,
		NON_FATAL_ERROR
	}
}
