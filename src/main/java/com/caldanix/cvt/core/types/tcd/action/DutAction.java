/*
 * Models a DUT step read from a dut element: a name, a list of method children of which only the
 * first is used, the expected one-event-of groups, and an optional wait-for-request. Each method
 * child is parsed into a nested DutMethod subclass chosen by element name, and each subclass
 * reports a fixed DutMethodType, so callers can switch on the kind instead of testing classes.
 * Mutable state lives only in DutMethod's success flag; everything else comes from attributes,
 * with templates for values that depend on run-time variables such as the device under test.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.OneEventOf;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Something a person at the device under test must do (insert a note, open a door, ...), the
 * events it should cause and the request the EGM should then send.
 */
@JaxbElement( name = "dut", namespaceURI = TestCaseDefinition.NAMESPACE )
public class DutAction extends Action {

	/**
	 * One constant per concrete method class; each getActionType returns its own constant, e.g.
	 * InsertNoteMethod gives INSERT_NOTE, so a new method needs both a constant and a class.
	 */
	public enum DutMethodType {
		CABINET_DOOR_ACTION,
		CANCEL_CANCEL_CREDIT_HANDPAY,
		CANCEL_CREDIT_HANDPAY,
		CASH_OUT,
		CASH_OUT_EGM,
		CAUSE_DEVICE_FAULT,
		CLEAR_DEVICE_FAULT,
		CHANGE_HOST_URL,
		FUND_EGM,
		INSERT_NOTE,
		INSTRUCT_USER,
		KEY_OFF,
		PLAY_GAME,
		SET_OPTION,
		VERIFY_TEXT,
	}

	/**
	 * Required label for this DUT step; it appears first in toString.
	 */
	@JaxbElementAttributeAnnotation( name = "name", required = true )
	private String name;

	/**
	 * The element name picks the nested class, e.g. insert-note becomes InsertNoteMethod; more
	 * than one child parses, but getDutMethod reads only index 0.
	 */
	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "cabinet-door-action", type = DutAction.CabinetDoorActionMethod.class ), @JaxbElementObjectAnnotation( name = "cancel-cancel-credit-handpay", type = DutAction.CancelCancelCreditHandpayMethod.class ), @JaxbElementObjectAnnotation( name = "cancel-credit-handpay", type = DutAction.CancelCreditHandpayMethod.class ), @JaxbElementObjectAnnotation( name = "cash-out", type = DutAction.CashOutMethod.class ), @JaxbElementObjectAnnotation( name = "cash-out-egm", type = DutAction.CashOutEgmMethod.class ), @JaxbElementObjectAnnotation( name = "cause-device-fault", type = DutAction.CauseDeviceFaultMethod.class ), @JaxbElementObjectAnnotation( name = "clear-device-fault", type = DutAction.ClearDeviceFaultMethod.class ), @JaxbElementObjectAnnotation( name = "change-host-url", type = DutAction.ChangeHostUrlMethod.class ), @JaxbElementObjectAnnotation( name = "fund-egm", type = DutAction.FundEgmMethod.class ), @JaxbElementObjectAnnotation( name = "insert-note", type = DutAction.InsertNoteMethod.class ), @JaxbElementObjectAnnotation( name = "instruct-user", type = DutAction.InstructUserMethod.class ), @JaxbElementObjectAnnotation( name = "key-off", type = DutAction.KeyOffMethod.class ), @JaxbElementObjectAnnotation( name = "play-game", type = DutAction.PlayGameMethod.class ), @JaxbElementObjectAnnotation( name = "set-option", type = DutAction.SetOptionMethod.class ), @JaxbElementObjectAnnotation( name = "verify-text", type = DutAction.VerifyTextMethod.class ) }, ordinal = 1 )
	private final List<DutMethod> dutMethods = new ArrayList<>();

	/**
	 * Each one-event-of child becomes one entry; toString reports only how many there are, not
	 * their content.
	 */
	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "one-event-of", type = OneEventOf.class ) }, ordinal = 2 )
	private final List<OneEventOf> events = new ArrayList<>();

	/**
	 * Optional; when absent, the default set in the constructor remains.
	 */
	@JaxbElementObjectAnnotation( name = "wait-for-request", type = WaitForRequest.class, required = false, ordinal = 3 )
	private WaitForRequest waitForRequest;

	@ClassUtil.NewInstanceConstructor
	public DutAction( final Element root ) {
		super( root );
		// Set before unmarshalling, so a dut element without wait-for-request still has an object
		// whose command is empty, and isObjectEmpty returns true for it.
		this.waitForRequest = new WaitForRequest();
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public DutMethod getDutMethod() {
		// Null when no method child was given; otherwise the first, with later ones ignored.
		return dutMethods.isEmpty() ? null : dutMethods.get( 0 );
	}

	public List<OneEventOf> getEvents() {
		return events;
	}

	public String getName() {
		return name;
	}

	public WaitForRequest getWaitForRequest() {
		return waitForRequest;
	}

	@Override
	public String toString() {
		// Uses getDutMethod, so only the first method appears, or null when there is none.
		return "DutAction( name=" + name + ", method=" + getDutMethod() + ", events=" + events.size() + " )";
	}

	/**
	 * The request the EGM is expected to send once the person has acted; an empty command means none.
	 */
	@JaxbElement( name = "wait-for-request", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static final class WaitForRequest {

		/**
		 * Empty by default, which isObjectEmpty reads as no request to wait for.
		 */
		@JaxbElementAttributeAnnotation( name = "command", required = false, defaultValue = "" )
		private String command;

		/**
		 * Empty by default, meaning any device, per the constructor's documentation.
		 */
		@JaxbElementAttributeAnnotation( name = "target-device", required = false, defaultValue = "" )
		private String targetDevice;

		public WaitForRequest() {
			// Both fields start empty, so isObjectEmpty is true for an instance built without XML.
			this( "", "" );
		}

		/**
		 * @param command the qualified command name, e.g. cabinet.setCabinetState
		 * @param targetDevice a device id, a binding variable naming a device, or empty for any
		 */
		public WaitForRequest( final String command, final String targetDevice ) {
			this.command = command;
			this.targetDevice = targetDevice;
		}

		@ClassUtil.NewInstanceConstructor
		public WaitForRequest( final Element root ) {
			// Delegating to the no-argument constructor first gives empty defaults that the
			// unmarshaller then replaces for any attribute present.
			this();
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public String getCommand() {
			return command;
		}

		public String getTargetDevice() {
			return targetDevice;
		}

		/**
		 * True when no request is awaited.
		 */
		public boolean isObjectEmpty() {
			// Only command is checked, so a target device alone still counts as empty. The command
			// must not be null, or this call throws NullPointerException.
			return command.isEmpty();
		}

		@Override
		public String toString() {
			return "WaitForRequest( command=" + command + ", targetDevice=" + targetDevice + " )";
		}
	}

	/**
	 * One kind of DUT request; it records whether the person did it.
	 */
	public abstract static class DutMethod {

		/**
		 * Not annotated for XML; it starts false and is changed only through setSuccess.
		 */
		private boolean success;

		/**
		 * Protected and empty: each subclass parses its own element after this runs, and success
		 * is left false.
		 */
		protected DutMethod() {
		}

		/**
		 * Each concrete class returns one fixed constant, independent of its attribute values.
		 */
		public abstract DutMethodType getActionType();

		/**
		 * The method and its settings, for the transcript.
		 */
		public String getSummary() {
			// Defaults to toString, so each subclass's toString text, e.g. InstructUserMethod(
			// instructUserText=Open door ), is what the transcript shows.
			return toString();
		}

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess( final boolean success ) {
			this.success = success;
		}
	}

	/**
	 * A fault on a device: its class, id, event code and (for game play) denomination.
	 */
	public abstract static class DeviceFaultMethod extends DutMethod {

		/**
		 * Kept as a template rather than a DeviceClass, so the class can come from a run-time
		 * variable.
		 */
		@JaxbElementAttributeAnnotation( name = "device-class", required = true )
		private GroovyTemplate deviceClass;

		/**
		 * When left out, it is the device under test's id template.
		 */
		@JaxbElementAttributeAnnotation( name = "device-id", required = false, defaultValue = "${deviceUnderTest.deviceId}" )
		private GroovyTemplate deviceId;

		/**
		 * Empty when left out; this is the same default as PlayGameMethod's denom-id.
		 */
		@JaxbElementAttributeAnnotation( name = "denom-id", required = false, defaultValue = "" )
		private GroovyTemplate denomId;

		/**
		 * Required and a template, like the device class, so the code can come from a variable.
		 */
		@JaxbElementAttributeAnnotation( name = "event-code", required = true )
		private GroovyTemplate eventCode;

		/**
		 * The root is not read here; concrete subclasses run the unmarshaller after this call,
		 * which fills these four fields.
		 */
		protected DeviceFaultMethod( final Element root ) {
		}

		public GroovyTemplate getDenomId() {
			return denomId;
		}

		public GroovyTemplate getDeviceClass() {
			return deviceClass;
		}

		public GroovyTemplate getDeviceId() {
			return deviceId;
		}

		public GroovyTemplate getEventCode() {
			return eventCode;
		}
	}

	/**
	 * Describes a cabinet door step through a required operation text and an optional door name.
	 */
	@JaxbElement( name = "cabinet-door-action", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static final class CabinetDoorActionMethod extends DutMethod {

		/**
		 * Required and stored as given; no check against allowed values happens here.
		 */
		@JaxbElementAttributeAnnotation( name = "operation", required = true )
		private String operation;

		/**
		 * Empty when left out; toString then prints doorName= with nothing after it.
		 */
		@JaxbElementAttributeAnnotation( name = "door-name", required = false, defaultValue = "" )
		private String doorName;

		@ClassUtil.NewInstanceConstructor
		public CabinetDoorActionMethod( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		@Override
		public DutMethodType getActionType() {
			return DutMethodType.CABINET_DOOR_ACTION;
		}

		public String getOperation() {
			return operation;
		}

		public String getDoorName() {
			return doorName;
		}

		@Override
		public String toString() {
			return "CabinetDoorActionMethod( operation=" + operation + " doorName=" + doorName + " )";
		}
	}

	/**
	 * Carries no attributes; only its getActionType constant tells it apart from the other handpay
	 * method.
	 */
	@JaxbElement( name = "cancel-cancel-credit-handpay", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static final class CancelCancelCreditHandpayMethod extends DutMethod {

		@ClassUtil.NewInstanceConstructor
		public CancelCancelCreditHandpayMethod( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		@Override
		public DutMethodType getActionType() {
			return DutMethodType.CANCEL_CANCEL_CREDIT_HANDPAY;
		}

		@Override
		public String toString() {
			return "CancelCancelCreditHandpayMethod( )";
		}
	}

	/**
	 * No attributes either; CANCEL_CREDIT_HANDPAY is its only distinguishing value.
	 */
	@JaxbElement( name = "cancel-credit-handpay", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static final class CancelCreditHandpayMethod extends DutMethod {

		@ClassUtil.NewInstanceConstructor
		public CancelCreditHandpayMethod( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		@Override
		public DutMethodType getActionType() {
			return DutMethodType.CANCEL_CREDIT_HANDPAY;
		}

		@Override
		public String toString() {
			return "CancelCreditHandpayMethod( )";
		}
	}

	/**
	 * A cash-out step with no settings of its own.
	 */
	@JaxbElement( name = "cash-out", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static final class CashOutMethod extends DutMethod {

		@ClassUtil.NewInstanceConstructor
		public CashOutMethod( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		@Override
		public DutMethodType getActionType() {
			return DutMethodType.CASH_OUT;
		}

		@Override
		public String toString() {
			return "CashOutMethod( )";
		}
	}

	/**
	 * A cash-out variant that adds only an optional action id, kept as plain text.
	 */
	@JaxbElement( name = "cash-out-egm", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static final class CashOutEgmMethod extends DutMethod {

		/**
		 * Empty when the attribute is left out.
		 */
		@JaxbElementAttributeAnnotation( name = "action-id", required = false, defaultValue = "" )
		private String actionId;

		@ClassUtil.NewInstanceConstructor
		public CashOutEgmMethod( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		@Override
		public DutMethodType getActionType() {
			return DutMethodType.CASH_OUT_EGM;
		}

		public String getActionId() {
			return actionId;
		}

		@Override
		public String toString() {
			return "CashOutEgmMethod( actionId=" + actionId + " )";
		}
	}

	/**
	 * Adds an optional fault id to the four inherited fault fields.
	 */
	@JaxbElement( name = "cause-device-fault", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static final class CauseDeviceFaultMethod extends DeviceFaultMethod {

		/**
		 * Empty when left out; this is the only field the subclass adds to the DeviceFaultMethod
		 * fields.
		 */
		@JaxbElementAttributeAnnotation( name = "fault-id", required = false, defaultValue = "" )
		private String faultId;

		@ClassUtil.NewInstanceConstructor
		public CauseDeviceFaultMethod( final Element root ) {
			super( root );
			new XmlUnmarshaller().unmarshall( this, root );
		}

		@Override
		public DutMethodType getActionType() {
			return DutMethodType.CAUSE_DEVICE_FAULT;
		}

		public String getFaultId() {
			return faultId;
		}

		@Override
		public String toString() {
			// Prints only faultId; the inherited fault fields are not shown.
			return "CauseDeviceFaultMethod( faultId=" + faultId + " )";
		}
	}

	/**
	 * Adds nothing to DeviceFaultMethod; it differs from CauseDeviceFaultMethod only in its type
	 * constant and in having no fault id.
	 */
	@JaxbElement( name = "clear-device-fault", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static final class ClearDeviceFaultMethod extends DeviceFaultMethod {

		@ClassUtil.NewInstanceConstructor
		public ClearDeviceFaultMethod( final Element root ) {
			// Reads the inherited device, denomination and event-code fields; this class declares
			// none of its own.
			super( root );
			new XmlUnmarshaller().unmarshall( this, root );
		}

		@Override
		public DutMethodType getActionType() {
			return DutMethodType.CLEAR_DEVICE_FAULT;
		}

		@Override
		public String toString() {
			return "ClearDeviceFaultMethod( )";
		}
	}

	/**
	 * Holds a host id and a host URL, both required.
	 */
	@JaxbElement( name = "change-host-url", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static final class ChangeHostUrlMethod extends DutMethod {

		/**
		 * Templates rather than plain text, so either value can come from a variable.
		 */
		@JaxbElementAttributeAnnotation( name = "host-id", required = true )
		private GroovyTemplate hostId;

		@JaxbElementAttributeAnnotation( name = "host-url", required = true )
		private GroovyTemplate hostUrl;

		@ClassUtil.NewInstanceConstructor
		public ChangeHostUrlMethod( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		@Override
		public DutMethodType getActionType() {
			return DutMethodType.CHANGE_HOST_URL;
		}

		public GroovyTemplate getHostId() {
			return hostId;
		}

		public GroovyTemplate getHostUrl() {
			return hostUrl;
		}

		@Override
		public String toString() {
			return "ChangeHostUrlMethod( hostId=" + hostId + " hostUrl=" + hostUrl + " )";
		}
	}

	/**
	 * A funding step with a required amount, a currency that defaults to USD and an optional
	 * action id.
	 */
	@JaxbElement( name = "fund-egm", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static final class FundEgmMethod extends DutMethod {

		/**
		 * Optional and plain text, unlike amount and currency, which are templates.
		 */
		@JaxbElementAttributeAnnotation( name = "action-id", required = false, defaultValue = "" )
		private String actionId;

		/**
		 * Required and without a default, unlike the other two attributes.
		 */
		@JaxbElementAttributeAnnotation( name = "amount", required = true )
		private GroovyTemplate amount;

		/**
		 * Defaults to the currency text USD when left out.
		 */
		@JaxbElementAttributeAnnotation( name = "currency-id", required = false, defaultValue = "USD" )
		private GroovyTemplate currencyId;

		@ClassUtil.NewInstanceConstructor
		public FundEgmMethod( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		@Override
		public DutMethodType getActionType() {
			return DutMethodType.FUND_EGM;
		}

		public String getActionId() {
			return actionId;
		}

		public GroovyTemplate getAmount() {
			return amount;
		}

		public GroovyTemplate getCurrencyId() {
			return currencyId;
		}

		@Override
		public String toString() {
			return "FundEgmMethod( actionId=" + actionId + " amount=" + amount + " currencyId=" + currencyId + " )";
		}
	}

	/**
	 * A note insertion, read from XML or, through getInstance, built by the engine from known
	 * values.
	 */
	@JaxbElement( name = "insert-note", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static final class InsertNoteMethod extends DutMethod {

		/**
		 * Defaults to the device under test's id template.
		 */
		@JaxbElementAttributeAnnotation( name = "device-id", required = false, defaultValue = "${deviceUnderTest.deviceId}" )
		private GroovyTemplate deviceId;

		@JaxbElementAttributeAnnotation( name = "currency-id", required = false, defaultValue = "USD" )
		private GroovyTemplate currencyId;

		/**
		 * The only required attribute of the three; device and currency have defaults.
		 */
		@JaxbElementAttributeAnnotation( name = "denom-id", required = true )
		private GroovyTemplate denomId;

		@ClassUtil.NewInstanceConstructor
		public InsertNoteMethod( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		/**
		 * Private: outside the XML path, instances come only from getInstance, which wraps each
		 * value as template text.
		 */
		private InsertNoteMethod( final String deviceId, final String currencyId, final String denomId ) {
			this.deviceId = new GroovyTemplate( deviceId );
			this.currencyId = new GroovyTemplate( currencyId );
			this.denomId = new GroovyTemplate( denomId );
		}

		/**
		 * A method built by the engine (not read from a TCD), from the note's device, currency and denomination.
		 */
		public static InsertNoteMethod getInstance( final Object deviceId, final Object currencyId, final Object denomId ) {
			// String.valueOf turns each argument into text, so the number 100 becomes the template
			// 100, and a null argument becomes the text null rather than a null field.
			return new InsertNoteMethod( String.valueOf( deviceId ), String.valueOf( currencyId ), String.valueOf( denomId ) );
		}

		@Override
		public DutMethodType getActionType() {
			return DutMethodType.INSERT_NOTE;
		}

		public GroovyTemplate getDeviceId() {
			return deviceId;
		}

		public GroovyTemplate getCurrencyId() {
			return currencyId;
		}

		public GroovyTemplate getDenomId() {
			return denomId;
		}

		@Override
		public String toString() {
			return "InsertNoteMethod( deviceId=" + deviceId + " currencyId=" + currencyId + " denomId=" + denomId + " )";
		}
	}

	/**
	 * A free-text instruction for the person at the device.
	 */
	@JaxbElement( name = "instruct-user", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static final class InstructUserMethod extends DutMethod {

		/**
		 * Empty when left out, so an instruction may carry no text.
		 */
		@JaxbElementAttributeAnnotation( name = "text", required = false, defaultValue = "" )
		private String instructUserText;

		@ClassUtil.NewInstanceConstructor
		public InstructUserMethod( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		@Override
		public DutMethodType getActionType() {
			return DutMethodType.INSTRUCT_USER;
		}

		public String getInstructUserText() {
			return instructUserText;
		}

		@Override
		public String toString() {
			return "InstructUserMethod( instructUserText=" + instructUserText + " )";
		}
	}

	/**
	 * A key-off step whose kind is a required plain-text attribute.
	 */
	@JaxbElement( name = "key-off", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static final class KeyOffMethod extends DutMethod {

		@JaxbElementAttributeAnnotation( name = "key-off-type", required = true )
		private String keyOffType;

		@ClassUtil.NewInstanceConstructor
		public KeyOffMethod( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		@Override
		public DutMethodType getActionType() {
			return DutMethodType.KEY_OFF;
		}

		public String getKeyOffType() {
			return keyOffType;
		}

		@Override
		public String toString() {
			return "KeyOffMethod( keyOffType=" + keyOffType + " )";
		}
	}

	/**
	 * A game-play step on a device, by default the device under test, with an optional
	 * denomination.
	 */
	@JaxbElement( name = "play-game", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static final class PlayGameMethod extends DutMethod {

		@JaxbElementAttributeAnnotation( name = "device-id", required = false, defaultValue = "${deviceUnderTest.deviceId}" )
		private GroovyTemplate deviceId;

		/**
		 * Empty when left out, so the denomination is optional.
		 */
		@JaxbElementAttributeAnnotation( name = "denom-id", required = false, defaultValue = "" )
		private GroovyTemplate denomId;

		@ClassUtil.NewInstanceConstructor
		public PlayGameMethod( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		@Override
		public DutMethodType getActionType() {
			return DutMethodType.PLAY_GAME;
		}

		public GroovyTemplate getDeviceId() {
			return deviceId;
		}

		public GroovyTemplate getDenomId() {
			return denomId;
		}

		@Override
		public String toString() {
			return "PlayGameMethod( deviceId=" + deviceId + " denomId=" + denomId + " )";
		}
	}

	/**
	 * Sets one named option to a text value, both plain strings.
	 */
	@JaxbElement( name = "set-option", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static final class SetOptionMethod extends DutMethod {

		@JaxbElementAttributeAnnotation( name = "option", required = true )
		private String option;

		/**
		 * Empty when left out, so only option must be given.
		 */
		@JaxbElementAttributeAnnotation( name = "value", required = false, defaultValue = "" )
		private String value;

		@ClassUtil.NewInstanceConstructor
		public SetOptionMethod( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		@Override
		public DutMethodType getActionType() {
			return DutMethodType.SET_OPTION;
		}

		public String getOption() {
			return option;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return "SetOptionMethod( option=" + option + " value=" + value + " )";
		}
	}

	/**
	 * Checks a text at the device, with a flag for whether it should appear.
	 */
	@JaxbElement( name = "verify-text", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static final class VerifyTextMethod extends DutMethod {

		/**
		 * Required; kept as plain text, not a template.
		 */
		@JaxbElementAttributeAnnotation( name = "text", required = true )
		private String verifyText;

		/**
		 * Converted from the attribute text into a boolean; when left out it is true, so a check
		 * expects the text to be shown unless shown is set to false.
		 */
		@JaxbElementAttributeAnnotation( name = "shown", required = false, defaultValue = "true" )
		private boolean shown;

		@ClassUtil.NewInstanceConstructor
		public VerifyTextMethod( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		@Override
		public DutMethodType getActionType() {
			return DutMethodType.VERIFY_TEXT;
		}

		public String getVerifyText() {
			return verifyText;
		}

		public boolean isShown() {
			return shown;
		}

		@Override
		public String toString() {
			return "VerifyTextMethod( verifyText=" + verifyText + " shown=" + shown + " )";
		}
	}
}
