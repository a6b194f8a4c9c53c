/*
 * Survey copy of one functional group of a device: its code, optional display name, enabled flag
 * and minor group names. It is filled either from XML or by copying a live G2S functional group.
 * The parent back-link is transient and is set only by AbstractSurveyDevice, so getParent returns
 * null until the owning device has linked the group.
 */
package com.caldanix.cvt.core.types.egmsurvey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbSimpleListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * A functional group a surveyed device reported, and whether it is enabled.
 */
@JaxbElement( name = "functional-group" )
public class FunctionalGroup {

	@JaxbElementAttributeAnnotation( name = "code", required = true )
	private String code;
	@JaxbElementAttributeAnnotation( name = "name", required = false, defaultValue = "" )
	private String name = "";
	@JaxbElementAttributeAnnotation( name = "enabled", required = false, defaultValue = "true" )
	private boolean enabled = true;
	@JaxbSimpleListAnnotation( name = "minor-functional-group" )
	private final List<String> minorFunctionalGroups = new ArrayList<>();

	/**
	 * Not written to XML and not set by the XML constructor; AbstractSurveyDevice sets it when it
	 * hands out or copies groups.
	 */
	private transient AbstractSurveyDevice parent;

	@ClassUtil.NewInstanceConstructor
	public FunctionalGroup( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	FunctionalGroup( final com.caldanix.gsa.g2s.devices.FunctionalGroup source ) {
		this.code = source.getCode();
		// A null source name is stored as empty, so getShortName can call isEmpty without a null
		// check.
		this.name = source.getName() == null ? "" : source.getName();
		this.enabled = source.isEnabled();
		for ( final com.caldanix.gsa.g2s.devices.MinorFunctionalGroup minor : source.getMinorFunctionalGroups() ) {
			// Only the names of the minor groups are kept, not the source objects.
			minorFunctionalGroups.add( minor.getName() );
		}
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		// Falls back to the code; for example, name "" with code "ABC" gives "ABC".
		return name.isEmpty() ? code : name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Collection<String> getMinorFunctionalGroups() {
		// Returns the live list, so changes a caller makes alter this group.
		return minorFunctionalGroups;
	}

	/** @return the device that reported the group. */
	public AbstractSurveyDevice getParent() {
		return parent;
	}

	void setParent( final AbstractSurveyDevice parent ) {
		this.parent = parent;
	}

	@Override
	public String toString() {
		return code + ( enabled ? "" : "(Disabled)" );
	}
}
