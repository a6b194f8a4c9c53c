/*
 * Wraps a device name for the device map and Groovy binding, with ready constants for the device
 * under test and the host under test. It inherits GroovyVariableName's exact-class equals, so it
 * never equals a plain GroovyVariableName of the same text.
 */
package com.caldanix.cvt.core.types.tcd;

/**
 * The name under which a required device (or the host under test) is known in the device map and
 * the Groovy binding.
 */
public final class DeviceIdDefinition extends GroovyVariableName {

	public static final DeviceIdDefinition DEVICE_UNDER_TEST = new DeviceIdDefinition( "deviceUnderTest" );

	public static final DeviceIdDefinition HOST_UNDER_TEST = new DeviceIdDefinition( "hostUnderTest" );

	public DeviceIdDefinition( final String value ) {
		super( value );
	}

	public static DeviceIdDefinition newInstance( final String value ) {
		return new DeviceIdDefinition( value );
	}
}
