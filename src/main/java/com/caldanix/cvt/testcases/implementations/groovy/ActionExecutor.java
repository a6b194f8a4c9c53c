/*
 * Base for the executors that each carry out one Groovy-defined action inside a GroovyStep. Each
 * subclass implements execute(), and almost every helper forwards to the parent step or its
 * context, so all executors of a step share its binding, devices, EGM and result reporting. The
 * class itself adds the conversion of GroovyTemplate values for send timing: each template is
 * evaluated through the parent, its text is parsed as a number, and the numbers are passed on to
 * the parent's sendRequest. It also limits the logging of unit test data to runs inside Eclipse.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.engineresults.CvtResult;
import com.caldanix.cvt.core.types.tcd.DeviceIdReference;
import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.core.types.tcd.action.CommandAction;
import com.caldanix.cvt.core.types.tcd.action.DutAction;
import com.caldanix.cvt.core.types.tcd.action.ExpectRequestAction;
import com.caldanix.cvt.core.types.tcd.action.NoOpAction;
import com.caldanix.cvt.core.types.tcd.action.ResponseManagerAction;
import com.caldanix.cvt.core.types.tcd.action.SendNotificationAction;
import com.caldanix.cvt.core.types.tcd.action.SendRequestAction;
import com.caldanix.cvt.core.types.tcd.action.SendRequestFromDocumentAction;
import com.caldanix.cvt.core.types.tcd.action.WaitForResponseAction;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.cvt.testcases.TcdImplementationContext;
import com.caldanix.cvt.testcases.implementations.custom.T3;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManagerConfig;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.OptionConfigDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManagerConfig;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import java.util.Map;

import uber.prime.logger.LoggerProvider;
import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.utils.EclipseUtil;

abstract class ActionExecutor extends LoggerProvider {
	/**
	 * The step this executor works for; it is set at construction and is the target of nearly
	 * every delegating call below.
	 */
	private final GroovyStep parent;

	ActionExecutor(final GroovyStep parent) {
		super(parent);
		this.parent = parent;

		parent.getEgmId();
	}

	public CvtEgm.EnterOptionConfigModeResult enterOptionConfigMode(final OptionConfigDevice optionConfigDevice, final boolean enable, final String disableText, final String comment) {
		return parent.enterOptionConfigMode(optionConfigDevice, enable, disableText, comment);
	}

	/**
	 * Two addFailure overloads: this one takes named arguments as a map and returns the CvtResult
	 * the parent creates, and the next takes positional strings and returns nothing.
	 */
	protected CvtResult addFailure(final String errorCode, final MessageIdType messageId, final Map<String, Object> args) {
		return parent.addFailure(errorCode, messageId, args);
	}

	protected void addFailure(final String errorCode, final MessageIdType messageId, final String... args) {
		parent.addFailure(errorCode, messageId, args);
	}

	/** Compute the timeout. */
	protected UberDuration computeTimeOut(final GroovyTemplate timeout) {
		// Configurable values are pushed into the binding before the template is evaluated, so the
		// timeout expression can refer to them.
		getConfigurableValues().pushToBinding(getBinding());

		// This default is kept when the template's text is not a whole number. For example, a
		// result of "abc" makes Long.parseLong throw, the exception is logged and 30 seconds are
		// returned, while a result of "5000" gives UberDuration.newInstance(5000).
		UberDuration timeoutDuration = UberDuration.C_30_SECONDS;

		try {
			final String result = execute(timeout);
			timeoutDuration = UberDuration.newInstance(Long.parseLong(result));

		} catch (NumberFormatException e) {
			errorf(e, "Unable to execute the timeout");
		}

		infof("        Mapped timeout           : '%s' to %s", timeout, timeoutDuration);
		return timeoutDuration;
	}

	protected void configG2sAckResponseManager(final G2sAckResponseManagerConfig config, final UnitTestData unitTestData) {
		parent.configG2sAckResponseManager(config, unitTestData);
	}

	protected void configResponseManager(final ResponseManagerConfig config, final UnitTestData unitTestData) {
		parent.configResponseManager(config, unitTestData);
	}

	protected T3 createT3() {
		return parent.createT3();
	}

	protected void dump(final T3 t3) {
		parent.dump(t3);
	}

	protected void dump(final T3 t3, final String indent) {
		parent.dump(t3, indent);
	}

	/**
	 * Each subclass performs its action here, reading whatever it needs through the helpers of
	 * this class.
	 */
	abstract void execute();

	/**
	 * Evaluates a template through the parent and returns its text; the send-timing helpers parse
	 * this text as numbers.
	 */
	protected String execute(final GroovyTemplate groovyTemplate) {
		return parent.execute(groovyTemplate);
	}

	protected void expectRequest(final String command, final CaldaNixBinding binding, final UnitTestData unitTestData) {
		parent.expectRequest(command, binding, unitTestData);
	}

	protected TranscriptableMessage.Transcript2MessageEnd farEnd() {
		return parent.farEnd();
	}

	/**
	 * The binding and the configurable values are looked up in the parent's context on every call
	 * and are not kept here.
	 */
	protected CaldaNixBinding getBinding() {
		return getContext().getBinding();
	}

	protected CvtConfigurableValues getConfigurableValues() {
		return getContext().getConfigurableValues();
	}

	protected TcdImplementationContext getContext() {
		return parent.getContext();
	}

	protected <T extends AbstractDevice> T getDevice(final Class<T> clazz, final DeviceId deviceId) {
		return parent.getDevice(clazz, deviceId);
	}

	protected <T extends AbstractDevice> T getDevice(final Class<T> clazz, final HostId hostId) {
		return parent.getDevice(clazz, hostId);
	}

	/**
	 * These two overloads ask the parent's context directly, while the class-typed overloads above
	 * go through the parent itself.
	 */
	protected AbstractDevice getDevice(final DeviceIdReference deviceIdRef) {
		return parent.getContext().getDevice(deviceIdRef);
	}

	protected AbstractDevice getDevice(final G2sDeviceIdentifier targetDevice) {
		return parent.getContext().getDevice(targetDevice);
	}

	protected G2sDeviceIdentifier getDeviceUnderTest() {
		return parent.getDeviceUnderTest();
	}

	protected CvtEgm getEgm() {
		return parent.getEgm();
	}

	protected HostId getHostId(final HostType hostType) {
		return parent.getHostId(hostType);
	}

	protected G2SSchemaVersion getSchemaVersion() {
		return parent.getSchemaVersion();
	}

	protected MessageIdType getStartStepMessageId() {
		return parent.getStartStepMessageId();
	}

	protected GUID getStepId() {
		return parent.getStepId();
	}

	protected TestCaseId getTestCaseId() {
		return parent.getTestCaseId();
	}

	protected TestSessionId getTestSessionId() {
		return parent.getTestSessionId();
	}

	/**
	 * There is one final overload per action type, so subclasses cannot change how unit test data
	 * is found. Each forwards to the matching parent overload, chosen at compile time by the
	 * argument's static type.
	 */
	protected final UnitTestData getUnitTestData(final CommandAction action) {
		return parent.getUnitTestData(action);
	}

	protected final UnitTestData getUnitTestData(final DutAction action) {
		return parent.getUnitTestData(action);
	}

	protected final UnitTestData getUnitTestData(final ExpectRequestAction action) {
		return parent.getUnitTestData(action);
	}

	protected final UnitTestData getUnitTestData(final NoOpAction action) {
		return parent.getUnitTestData(action);
	}

	protected final UnitTestData getUnitTestData(final ResponseManagerAction action) {
		return parent.getUnitTestData(action);
	}

	protected final UnitTestData getUnitTestData(final SendNotificationAction action) {
		return parent.getUnitTestData(action);
	}

	protected final UnitTestData getUnitTestData(final SendRequestAction action) {
		return parent.getUnitTestData(action);
	}

	protected final UnitTestData getUnitTestData(final SendRequestFromDocumentAction action) {
		return parent.getUnitTestData(action);
	}

	protected final UnitTestData getUnitTestData(final WaitForResponseAction action) {
		return parent.getUnitTestData(action);
	}

	/**
	 * Logs the unit test data only when EclipseUtil reports that the code runs inside Eclipse;
	 * elsewhere the call does nothing. Because this signature is more specific than a varargs
	 * form, any infof call whose second argument has static type UnitTestData lands here.
	 */
	protected void infof(final String msg, final UnitTestData unitTestData) {
		if (EclipseUtil.isInsideOfEclipse()) {
			super.infof(msg, unitTestData);
		}
	}

	/**
	 * Subclasses that track their own outcome override this for their action id and fall back here
	 * for any other id.
	 */
	protected boolean isActionSuccessful(final String actionId) {
		return parent.isActionSuccessful(actionId);
	}

	protected boolean isStopRequested() {
		return parent.isStopRequested();
	}

	/**
	 * Evaluates all three templates before sending, starting with the timeout, which is the only
	 * one of the three that pushes configurable values into the binding. A non-numeric timeout
	 * result falls back to 30 seconds, but a non-numeric time-to-live or delivery-attempts result
	 * throws NumberFormatException out of this method and nothing is sent.
	 */
	protected SendRequestResult sendRequest(final HostId targetHostId, final TransportMessageOutbound command, final GroovyTemplate timeoutV, final GroovyTemplate timeToLiveV, final GroovyTemplate maxDeliveryAttemptsV, final boolean forceThroughChannel, final boolean directSend, final UnitTestData unitTestData) {
		final UberDuration timeout = computeTimeOut(timeoutV);
		final UberDuration timeToLive = computeTimeToLive(timeToLiveV);
		final int maxDeliveryAttempts = computeMaxDeliveryAttempts(maxDeliveryAttemptsV);

		return sendRequest(targetHostId, command, timeout, timeToLive, maxDeliveryAttempts, forceThroughChannel, directSend, unitTestData);
	}

	/**
	 * Convenience form that passes directSend as false.
	 */
	protected SendRequestResult sendRequest(final HostId targetHostId, final TransportMessageOutbound command, final GroovyTemplate timeoutV, final GroovyTemplate timeToLiveV, final GroovyTemplate maxDeliveryAttemptsV, final boolean forceThroughChannel, final UnitTestData unitTestData) {
		return sendRequest(targetHostId, command, timeoutV, timeToLiveV, maxDeliveryAttemptsV, forceThroughChannel, false, unitTestData);
	}

	protected void sendToEventChecker(final AbstractG2SCommand command) {
		parent.sendToEventChecker(command);
	}

	protected MessageIdType sendToTranscript(final AbstractG2SCommand command) {
		return parent.sendToTranscript(command);
	}

	protected void setComment(final MessageIdType messageId, final String msg, final Object... args) {
		parent.setComment(messageId, msg, args);
	}

	protected CvtEgm.SetOptionChangeResult setOptionChange(final OptionConfigDevice optionConfigDevice, final CvtEgm.SetOptionChangeParams params, final CaldaNixBinding binding, final UnitTestData unitTestData) {
		return parent.setOptionChange(optionConfigDevice, params, binding, unitTestData);
	}

	protected void stepUpdate(final String msg, final Object... args) {
		parent.stepUpdate(msg, args);
	}

	protected TranscriptableMessage.Transcript2MessageEnd thisEnd() {
		return parent.thisEnd();
	}

	protected void waitForResponse(final TransportMessageOutbound request, final String command, final UnitTestData unitTestData) {
		parent.waitForResponse(request, command, unitTestData);
	}

	/**
	 * Has no fallback: Integer.parseInt throws NumberFormatException for text such as "3.5" or
	 * "three", and for values outside the int range.
	 */
	private int computeMaxDeliveryAttempts(final GroovyTemplate maxDeliveryAttempts) {
		final String result = execute(maxDeliveryAttempts);
		return Integer.parseInt(result);
	}

	/** Compute the timetolive. */
	private UberDuration computeTimeToLive(final GroovyTemplate timeToLive) {
		// Unlike computeTimeOut, this has no default and does not push configurable values. A
		// result of "60000" becomes UberDuration.newInstance(60000), and non-numeric text throws.
		final String result = execute(timeToLive);
		return UberDuration.newInstance(Long.parseLong(result));
	}

	/**
	 * This is private, so subclasses always go through the template overloads; the computed values
	 * are passed to the parent unchanged.
	 */
	private SendRequestResult sendRequest(final HostId targetHostId, final TransportMessageOutbound command, final UberDuration timeout, final UberDuration timeToLive, final int maxDeliveryAttempts, final boolean forceThroughChannel, final boolean directSend, final UnitTestData unitTestData) {
		return parent.sendRequest(targetHostId, command, timeout, timeToLive, maxDeliveryAttempts, forceThroughChannel, directSend, unitTestData);
	}
}
