/*
 * Parses a permission name ignoring case and surrounding spaces, with dashes read as underscores,
 * so "egm-owned" gives EGM_OWNED.
 */
package com.caldanix.cvt.core.types.tcd;

/**
 * A permission that a TCD requires the host to hold on a device.
 */
public enum DevicePermissionType {
	CONFIGURATOR,
	EGM_OWNED,
	GUEST,
	NON_GUEST,
	OWNER;

	public static DevicePermissionType newInstance( final String value ) {
		return valueOf( value.trim().toUpperCase().replace( '-', '_' ) );
	}
}
