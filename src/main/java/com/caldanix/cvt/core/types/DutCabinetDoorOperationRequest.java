/*
 * A DutRequest that adds the door operation to perform and the door's name. It is built either by
 * CVT through the long constructor, which draws a fresh ticket, or from the XML that toXml
 * produced, through getInstance or the Element constructor, which keeps the ticket it reads.
 */
package com.caldanix.cvt.core.types;

import com.caldanix.cvt.core.types.tcd.OneEventOf;
import com.caldanix.cvt.core.types.tcd.action.DutAction;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.types.UberDuration;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;

/**
 * Asks the operator to open or close a cabinet door.
 */
@JaxbElement( name = DutCabinetDoorOperationRequest.ELEMENT_NAME )
public final class DutCabinetDoorOperationRequest extends DutRequest {

	public static final String ELEMENT_NAME = "dut-cabinet-door-operation";

	/**
	 * These fields have no initializers because Java runs field initializers after super(root)
	 * returns. An initializer here would overwrite whatever unmarshalling stored while the
	 * DutRequest constructor ran.
	 */
	@JaxbElementAttributeAnnotation( name = "operation", required = false, defaultValue = "" )
	private String operation;
	@JaxbElementAttributeAnnotation( name = "door-name", required = false, defaultValue = "" )
	private String doorName;

	@ClassUtil.InvokedByReflection
	public static DutCabinetDoorOperationRequest getInstance( final XmlContent content ) throws DutRequestException {
		try {
			// Only parse failures become a DutRequestException; anything thrown while
			// unmarshalling propagates unchanged.
			final Document document = W3CUtils.parse( content );
			return new DutCabinetDoorOperationRequest( document.getDocumentElement() );
		} catch ( final W3CUtils.W3CUtilsException e ) {
			throw new DutRequestException( e );
		}
	}

	public DutCabinetDoorOperationRequest( final Element root ) {
		super( root );
	}

	public DutCabinetDoorOperationRequest( final UberDuration timeout, final String name,
			final MessageIdType startTestCaseMessageId, final Collection<OneEventOf> events,
			final DutAction.WaitForRequest waitForRequest, final String operation, final String doorName ) {
		super( timeout, name, startTestCaseMessageId, events, waitForRequest );
		// A null operation or door name is stored as empty text, matching the XML default.
		this.operation = operation == null ? "" : operation;
		this.doorName = doorName == null ? "" : doorName;
	}

	public String getOperation() {
		return operation;
	}

	public String getDoorName() {
		return doorName;
	}
}
