/*
 * Reads a TCD's metadata element into its id, its enabled and deleted flags and its process state;
 * the setters can change the flags afterwards. Only code in this package can build one, because
 * the constructor is package-private.
 */
package com.caldanix.cvt.core.types.tcd;

import com.caldanix.cvt.core.types.TestCaseId;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Identity and state of a TCD: its id, whether it is enabled or deleted, and its review state.
 */
@JaxbElement( name = "metadata", namespaceURI = TestCaseDefinition.NAMESPACE )
public final class Metadata {

	@JaxbElementAttributeAnnotation( name = "deleted", required = false, defaultValue = "false" )
	private boolean deleted;

	@JaxbElementAttributeAnnotation( name = "enabled", required = false, defaultValue = "true" )
	private boolean enabled;

	@JaxbElementAttributeAnnotation( name = "id", required = true )
	private TestCaseId id;

	@JaxbElementAttributeAnnotation( name = "process-state", required = false, defaultValue = "UNKNOWN" )
	private TcdProcessStateType processState;

	@ClassUtil.NewInstanceConstructor
	Metadata( final Element root ) {
		// Defaults are set before unmarshalling, so an absent attribute leaves enabled true and
		// the state UNKNOWN. deleted needs no line here because a boolean field starts false.
		this.enabled = true;
		this.processState = TcdProcessStateType.UNKNOWN;
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public TestCaseId getId() {
		return id;
	}

	public TcdProcessStateType getProcessState() {
		return processState;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setDeleted( final boolean deleted ) {
		// Changes only this object, not the element it was read from.
		this.deleted = deleted;
	}

	public void setEnabled( final boolean enabled ) {
		this.enabled = enabled;
	}

	@Override
	public String toString() {
		return "Metadata( id=" + id + ", enabled=" + enabled + ", deleted=" + deleted + ", processState=" + processState + " )";
	}
}
