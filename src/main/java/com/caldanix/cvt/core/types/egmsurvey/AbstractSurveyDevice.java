/*
 * Keeps the identity and functional groups shared by every surveyed device. The class and id are
 * stored as a facet string and an int so the XML binding can write them, and typed DeviceClass and
 * DeviceId values are rebuilt on demand. Functional groups live in a list guarded by the instance
 * lock. replaceFunctionalGroups copies incoming G2S groups into survey form, and
 * getFunctionalGroups hands out a snapshot after linking every group back to this device.
 */
package com.caldanix.cvt.core.types.egmsurvey;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;

/**
 * A device the EGM reported: its class, id, whether it is enabled, and its functional groups.
 */
public abstract class AbstractSurveyDevice {

	/**
	 * Holds the facet string, not the enum; toDeviceClass and is both work from this string.
	 */
	@JaxbElementAttributeAnnotation( name = "device-class", required = true )
	private String deviceClass;
	@JaxbElementAttributeAnnotation( name = "device-id", required = true )
	private int deviceId;
	/**
	 * Both the field initialiser and the binding default are true, so a device built with the
	 * no-arg constructor, or read from XML without the attribute, counts as enabled.
	 */
	@JaxbElementAttributeAnnotation( name = "enabled", required = false, defaultValue = "true" )
	private boolean enabled = true;
	@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "functional-group", type = FunctionalGroup.class ) )
	private final List<FunctionalGroup> functionalGroups = new ArrayList<>();

	/**
	 * Leaves every field at its default; the subclass XML constructors rely on this and let the
	 * unmarshaller fill the fields afterwards.
	 */
	protected AbstractSurveyDevice() {
	}

	/**
	 * Both deviceClass and deviceId must be non-null, because their facet and value are read
	 * straight away.
	 */
	protected AbstractSurveyDevice( final DeviceClass deviceClass, final DeviceId deviceId, final boolean enabled ) {
		this.deviceClass = deviceClass.getFacet();
		this.deviceId = deviceId.getValue();
		this.enabled = enabled;
	}

	/** @return the device class facet, for example "G2S_cabinet". */
	public String getDeviceClass() {
		return deviceClass;
	}

	public DeviceClass toDeviceClass() {
		return DeviceClass.getInstance( deviceClass );
	}

	public int getDeviceId() {
		return deviceId;
	}

	public DeviceId toDeviceId() {
		return DeviceId.getInstance( deviceId );
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Groups read from XML come with no parent link, so every read sets it again first. The
	 * returned list is a copy, but it holds the same group objects.
	 */
	public synchronized Collection<FunctionalGroup> getFunctionalGroups() {
		for ( final FunctionalGroup group : functionalGroups ) {
			group.setParent( this );
		}
		return new ArrayList<>( functionalGroups );
	}

	/** Replaces the functional groups with those the device reports. */
	public synchronized void replaceFunctionalGroups( final Collection<com.caldanix.gsa.g2s.devices.FunctionalGroup> groups ) {
		// Clearing first means a null or empty argument leaves the device with no groups at all.
		functionalGroups.clear();
		if ( groups != null ) {
			for ( final com.caldanix.gsa.g2s.devices.FunctionalGroup group : groups ) {
				// The copy keeps the code, name, enabled flag and minor group names; the source
				// object is never stored.
				final FunctionalGroup copy = new FunctionalGroup( group );
				copy.setParent( this );
				functionalGroups.add( copy );
			}
		}
	}

	/**
	 * Matches on the facet string and the int id, and is used by survey lookups and by duplicate
	 * replacement. Both arguments must be non-null.
	 */
	boolean is( final DeviceClass otherClass, final DeviceId otherId ) {
		return deviceClass.equals( otherClass.getFacet() ) && deviceId == otherId.getValue();
	}

	@Override
	public String toString() {
		// For example, a disabled device of class "G2S_cabinet" with id 1 prints as
		// "G2S_cabinet[1] (disabled)".
		return deviceClass + "[" + deviceId + "]" + ( enabled ? "" : " (disabled)" );
	}
}
