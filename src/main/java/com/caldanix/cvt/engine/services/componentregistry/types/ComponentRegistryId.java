/*
 * Immutable key for a registry entry, made of an EGM id, a device class other than ALL and a
 * non-empty component name, whose string form "egm:deviceClass:name" is also the filing cabinet
 * key. Both factories report bad input as an empty optional. One builds an id from its parts and
 * catches validation errors; the other parses the string form with a regex. Equality and hashing
 * use all three parts. Ordering goes by EGM first, with the all-EGM first, then by device class,
 * then by name.
 */
package com.caldanix.cvt.engine.services.componentregistry.types;

import static uber.prime.utils.TextUtil.format;

import com.caldanix.gsa.common.services.filingcabinet.FilingCabinetId;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.EgmId;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.logger.LoggerFacade;
import uber.prime.types.Displayable;
import uber.prime.utils.ClassUtil.InvokedByReflection;
import uber.prime.utils.HashUtil;
import uber.prime.utils.UberOptional;
import uber.prime.utils.ValidateUtils;

@SuppressWarnings( "squid:S2160" )
public final class ComponentRegistryId implements Comparable<ComponentRegistryId>, Displayable {
	/**
	 * Group 1 is the EGM id and may contain colons, because its greedy ".*" leaves only the last
	 * two colons as separators. Group 2 is a device class with no colon, and group 3 is a name
	 * with no colon. For example, "ABC_1:G2S_cab:door" gives "ABC_1", "G2S_cab" and "door", while
	 * a name that contains a colon does not parse back.
	 */
	private static Pattern COMPONENT_REGISTRY_PATTERN = Pattern.compile( "^([A-Z0-9]{3}_.*):([A-Z0-9]{3}_[^:]*):([^:]*)$" );

	private final DeviceClass deviceClass;
	private final EgmId egmId;
	private final String name;

	public static UberOptional<ComponentRegistryId> newInstance(	final EgmId egmId,
																	final DeviceClass deviceClass,
																	final String componentName) {
		try {
			return UberOptional.of( new ComponentRegistryId( egmId, deviceClass, componentName ) );
		}
		catch ( UberRuntimeException e ) {// NOSONAR
			LoggerFacade.getInstanceByClassName( ComponentRegistryId.class ).errorf(
					"Error creating componentRegistryId for (%s, %s, %s)",
					egmId, deviceClass, componentName );

			return UberOptional.empty();
		}
	}

	public static UberOptional<ComponentRegistryId> newInstance(final String registryId) {
		Matcher matcher = COMPONENT_REGISTRY_PATTERN.matcher( registryId );

		if ( matcher.matches() ) {
			EgmId egmId = EgmId.getInstance( matcher.group( 1 ) );
			DeviceClass dc = DeviceClass.getInstance( matcher.group( 2 ) );
			String componentName = matcher.group( 3 );
			// Unlike the other factory, this one doesn't catch errors from the constructor's
			// checks, such as a parsed device class of ALL, so they reach the caller.
			return UberOptional.of( new ComponentRegistryId( egmId, dc, componentName ) );
		}

		LoggerFacade.getInstanceByClassName( ComponentRegistryId.class ).errorf(
				"Error creating componentRegistryId for (%s). The pattern is not correct.", registryId );

		return UberOptional.empty();
	}

	ComponentRegistryId(final EgmId egmId, final DeviceClass deviceClass, final String componentName) {
		super();
		this.egmId = ValidateUtils.notEmpty( egmId, "EGM ID cannot be empty." );
		this.deviceClass = ValidateUtils.notNull( deviceClass, "Device class cannot be null." );
		// Rejecting ALL means each id names one concrete device class.
		ValidateUtils.notEqual( DeviceClass.ALL, deviceClass, "Device class CANNOT be DeviceClass.ALL" );
		this.name = ValidateUtils.notEmpty( componentName, "Component name cannot be empty." );
	}

	@Override
	public int compareTo(final ComponentRegistryId o) {
		int rc = this.egmId.compareTo( o.egmId );

		// When exactly one of the two EGMs is the "all" EGM, that one sorts first.
		if ( ( rc != 0 ) && ( this.egmId.isAll() != o.egmId.isAll() ) ) {
			rc = this.egmId.isAll() ? -1 : 1;
		}

		// A non-zero EGM result ends the comparison; device class and name only break ties.
		if ( rc != 0 ) {
			return rc;
		}

		rc = this.deviceClass.compareTo( o.deviceClass );

		if ( rc != 0 ) {
			return rc;
		}
		return this.name.compareTo( o.name );
	}

	@Override
	public boolean equals(final Object obj) {
		if ( this == obj ) {
			return true;
		}
		if ( obj == null ) {
			return false;
		}
		if ( this.getClass() != obj.getClass() ) {
			return false;
		}
		final ComponentRegistryId other = (ComponentRegistryId) obj;
		// Uses the same three fields as hashCode, so equal ids always hash equally.
		if ( !this.deviceClass.equals( other.deviceClass ) ) {
			return false;
		}
		if ( !this.egmId.equals( other.egmId ) ) {
			return false;
		}
		return this.name.equals( other.name );
	}

	@InvokedByReflection
	public DeviceClass getDeviceClass() {
		return deviceClass;
	}

	@InvokedByReflection
	public EgmId getEgmId() {
		return egmId;
	}

	@InvokedByReflection
	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		final int prime = 37;
		int result = 17;
		result = prime * result + HashUtil.calculate( deviceClass );
		result = prime * result + HashUtil.calculate( egmId );
		result = prime * result + HashUtil.calculate( name );
		return result;
	}

	@Override
	public String toDisplayable() {
		return toString();
	}

	public FilingCabinetId toFilingCabinetId() {
		// The cabinet key is exactly toString(), so a change to that format would make stored
		// entries unreachable and break the prefix filter in retrieveComponents.
		return new FilingCabinetId( toString() );
	}

	@Override
	public String toString() {
		// The result must still match COMPONENT_REGISTRY_PATTERN, because stored keys and XML ids
		// are parsed back through newInstance(String).
		return format( "%s:%s:%s", egmId, deviceClass, name );
	}
}
