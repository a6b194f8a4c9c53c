/*
 * Holds the ordered actions of a step, parsed from child elements whose names choose the concrete
 * Action subclass. Callers look an action up by type with getAction, check emptiness, or strip
 * every action's unit-test-data in one pass. The list is returned live, so changes made through
 * getActions alter this object.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The actions of a step, in order.
 */
@JaxbElement( name = "actions", namespaceURI = TestCaseDefinition.NAMESPACE )
public class Actions {

	/**
	 * The element name selects the class, e.g. a send-request child becomes a SendRequestAction
	 * and a pause child becomes a PauseAction.
	 */
	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "send-request", type = SendRequestAction.class ), @JaxbElementObjectAnnotation( name = "send-notification", type = SendNotificationAction.class ), @JaxbElementObjectAnnotation( name = "send-request-from-document", type = SendRequestFromDocumentAction.class ), @JaxbElementObjectAnnotation( name = "clear-event-sub", type = ClearEventSubAction.class ), @JaxbElementObjectAnnotation( name = "set-event-sub", type = SetEventSubAction.class ), @JaxbElementObjectAnnotation( name = "set-forced-event-sub", type = SetForcedEventSubAction.class ), @JaxbElementObjectAnnotation( name = "set-option-change", type = SetOptionChangeAction.class ), @JaxbElementObjectAnnotation( name = "expect-request", type = ExpectRequestAction.class ), @JaxbElementObjectAnnotation( name = "wait-for-response", type = WaitForResponseAction.class ), @JaxbElementObjectAnnotation( name = "wait-for-comms-channel", type = WaitForCommsChannelAction.class ), @JaxbElementObjectAnnotation( name = "mark-comms-channel-lost", type = MarkCommsChannelLostAction.class ), @JaxbElementObjectAnnotation( name = "response-manager", type = ResponseManagerAction.class ), @JaxbElementObjectAnnotation( name = "dut", type = DutAction.class ), @JaxbElementObjectAnnotation( name = "instruction", type = InstructionAction.class ), @JaxbElementObjectAnnotation( name = "no-op", type = NoOpAction.class ), @JaxbElementObjectAnnotation( name = "pause", type = PauseAction.class ), @JaxbElementObjectAnnotation( name = "groovy", type = GroovyAction.class ), @JaxbElementObjectAnnotation( name = "transport", type = TransportAction.class ), @JaxbElementObjectAnnotation( name = "java-implementation", type = JavaImplementationAction.class ) }, ordinal = 0 )
	private final List<Action> actions = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public Actions( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public List<Action> getActions() {
		return actions;
	}

	public Actions() {
	}

	/**
	 * The first action of that type, or null.
	 */
	public <T extends Action> T getAction( final Class<T> type ) {
		// Scans in list order and returns the first match; isInstance also matches subclasses, so
		// getAction(CommandAction.class) can return a ClearEventSubAction, which extends
		// CommandAction.
		for( final Action action : actions ) {
			if( type.isInstance( action ) ) {
				return type.cast( action );
			}
		}
		// Null both when the list is empty and when no action has that type, so callers must
		// check.
		return null;
	}

	public boolean isEmpty() {
		return actions.isEmpty();
	}

	/**
	 * Sets each action's unitTestData to null; the actions themselves stay in the list.
	 */
	public void deleteUnitTestData() {
		for( final Action action : actions ) {
			action.deleteUnitTestData();
		}
	}

	@Override
	public String toString() {
		return "Actions( " + "" + " )";
	}
}
