/*
 * Decides which gamePlay devices a run covers, read from XML attributes. One flag passes every
 * device, and a comma-separated id list is kept as a string. The list is parsed anew on each
 * `getDeviceIds` or `matches` call, and `setDeviceIds` rewrites it sorted.
 */
package com.caldanix.cvt.core.types;

import com.caldanix.gsa.g2s.core.types.DeviceId;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Limits the gamePlay devices tested to the listed device ids ("all" lets every one through).
 */
@JaxbElement( name = "game-play-device-filter" )
public class GamePlayDeviceFilter extends DeviceFilter {

	@JaxbElementAttributeAnnotation( name = "all", required = false, defaultValue = "true" )
	private boolean all = true;
	/** Device ids, comma separated. */
	@JaxbElementAttributeAnnotation( name = "device-ids", required = false, defaultValue = "" )
	private String deviceIds = "";

	/**
	 * Starts as "all" with no ids, so every device matches until setAll( false ) is called.
	 */
	public GamePlayDeviceFilter() {
	}

	@ClassUtil.NewInstanceConstructor
	public GamePlayDeviceFilter( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	@Override
	public boolean isAll() {
		return all;
	}

	@Override
	public boolean isEmpty() {
		// Only a filter that is not "all" and lists no ids lets nothing through.
		return !all && getDeviceIds().isEmpty();
	}

	public void setAll( final boolean all ) {
		this.all = all;
	}

	public Set<Integer> getDeviceIds() {
		final Set<Integer> result = new TreeSet<>();
		// Blank parts are skipped, so "3,,7, " gives {3, 7}; a part that is not a number throws
		// NumberFormatException.
		for ( final String part : deviceIds.split( "," ) ) {
			if ( !part.trim().isEmpty() ) {
				result.add( Integer.valueOf( part.trim() ) );
			}
		}
		return result;
	}

	public void setDeviceIds( final Collection<Integer> ids ) {
		final StringBuilder sb = new StringBuilder();
		// Copying into a TreeSet sorts and de-duplicates, so [5, 2, 5] is stored as "2,5".
		for ( final Integer id : new TreeSet<>( ids ) ) {
			sb.append( sb.length() == 0 ? "" : "," ).append( id );
		}
		this.deviceIds = sb.toString();
	}

	/** @return true when this gamePlay device passes the filter. */
	public boolean matches( final DeviceId deviceId ) {
		// With all set, even a null device id matches.
		return all || ( deviceId != null && getDeviceIds().contains( deviceId.getValue() ) );
	}

	@Override
	public String toString() {
		return "GamePlayDeviceFilter( all=" + all + ", deviceIds=" + deviceIds + " )";
	}
}
