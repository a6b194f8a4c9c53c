/*
 * Holds what every command assert shares: a required command name and optional request, ack and
 * response check elements. It carries no JaxbElement annotation and makes no unmarshall call. Its
 * constructor only chains to Assert and presets nothing, so request, ack and response stay null
 * unless the leaf's read assigns them.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;

/**
 * An assert on one G2S command: its name, and the checks on its request, ack and response.
 * The leaf classes read the XML; superclass fields map first, so the order of attributes and elements is as before.
 */
public abstract class AssertCommand extends Assert {

	@JaxbElementAttributeAnnotation( name = "command", required = true )
	private String command;

	@JaxbElementObjectAnnotation( name = "request", type = AssertRequest.class, required = false, ignoreIfEmpty = true, ordinal = 1 )
	private AssertRequest request;

	@JaxbElementObjectAnnotation( name = "ack", type = AssertAck.class, required = false, ignoreIfEmpty = true, ordinal = 2 )
	private AssertAck ack;

	@JaxbElementObjectAnnotation( name = "response", type = AssertResponse.class, required = false, ignoreIfEmpty = true, ordinal = 3 )
	private AssertResponse response;

	/**
	 * Protected on an abstract class, so it runs only from a leaf constructor, which must call
	 * unmarshall itself after super returns.
	 */
	@ClassUtil.NewInstanceConstructor
	protected AssertCommand( final Element root ) {
		super( root );
	}

	public String getCommand() {
		return command;
	}

	public AssertRequest getRequest() {
		return request;
	}

	public AssertAck getAck() {
		return ack;
	}

	public AssertResponse getResponse() {
		return response;
	}
}
