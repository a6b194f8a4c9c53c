/*
 * Holds a response-manager step: a list of command children, each read into a
 * ResponseManagerCommand. Each one names a command, the way to answer it (a
 * ResponseManagerCommandType) and the extra values that answer may use. The outer constructor
 * passes the element to Action and runs XmlUnmarshaller, which fills the list, and each child is
 * built through its own element constructor. getCommands returns the live list, so a caller that
 * changes it changes this action.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.G2sClassAndCommand;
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
 * Tells the response manager how to answer chosen commands (errors, faults, no answer, ...).
 */
@JaxbElement( name = "response-manager", namespaceURI = TestCaseDefinition.NAMESPACE )
public class ResponseManagerAction extends Action {

	@JaxbListAnnotation( compositeTypes = { @JaxbElementObjectAnnotation( name = "command", type = ResponseManagerAction.ResponseManagerCommand.class ) }, ordinal = 1 )
	private final List<ResponseManagerAction.ResponseManagerCommand> commands = new ArrayList<>();

	@ClassUtil.NewInstanceConstructor
	public ResponseManagerAction( final Element root ) {
		super( root );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public List<ResponseManagerAction.ResponseManagerCommand> getCommands() {
		return commands;
	}

	/**
	 * The answer kinds a ResponseManagerCommand can ask for; its type attribute selects one.
	 */
	public enum ResponseManagerCommandType {
		APPLICATION_ERROR,
		CUSTOM_ERROR,
		MESSAGE_ERROR,
		REORDER_G2SACK,
		REPLACE_SESSION_ID,
		RETURN_HTTP_ERROR_CODE,
		SEND_RESPONSE,
		SOAP_FAULT,
		SUPPRESS_G2S_ACK,
		SUPPRESS_RESPONSE,
	}

	@JaxbElement( name = "command", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static class ResponseManagerCommand {

		@JaxbElementAttributeAnnotation( name = "type", required = true )
		private ResponseManagerCommandType type;

		@JaxbElementAttributeAnnotation( name = "command", required = true )
		private String command;

		/**
		 * code, eventCode, replacementSessionId, httpErrorCode and g2sClassAndCommand are all
		 * optional; which of them a given type uses is left to the code that reads this command.
		 */
		@JaxbElementAttributeAnnotation( name = "code", required = false, defaultValue = "" )
		private String code;

		@JaxbElementAttributeAnnotation( name = "event-code", required = false, defaultValue = "" )
		private String eventCode;

		@JaxbElementAttributeAnnotation( name = "replacement-session-id", required = false, defaultValue = "0" )
		private long replacementSessionId;

		@JaxbElementAttributeAnnotation( name = "http-error-code", required = false, defaultValue = "500" )
		private int httpErrorCode;

		@JaxbElementAttributeAnnotation( name = "forward-to-session-manager", required = false, defaultValue = "false" )
		private boolean forwardToSessionManager;

		@JaxbElementObjectAnnotation( name = "g2s-class-and-command", type = G2sClassAndCommand.class, required = false, ignoreIfEmpty = true )
		private G2sClassAndCommand g2sClassAndCommand;

		@ClassUtil.NewInstanceConstructor
		public ResponseManagerCommand( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public String getCode() {
			return code;
		}

		public String getCommand() {
			return command;
		}

		public String getEventCode() {
			return eventCode;
		}

		public G2sClassAndCommand getG2sClassAndCommand() {
			return g2sClassAndCommand;
		}

		public int getHttpErrorCode() {
			return httpErrorCode;
		}

		public long getReplacementSessionId() {
			return replacementSessionId;
		}

		public ResponseManagerCommandType getType() {
			return type;
		}

		public boolean isForwardToSessionManager() {
			return forwardToSessionManager;
		}

		@Override
		public String toString() {
			// Prints only type and command, so two commands that differ only in their codes look
			// alike in logs.
			return "ResponseManagerCommand( " + type + " " + command + " )";
		}
	}

	@Override
	public String toString() {
		return "ResponseManagerAction( " + "" + " )";
	}
}
