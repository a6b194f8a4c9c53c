/*
 * Holds named ports as text, filled from XML or by setPort, and reads them back as ints, with 0
 * for a name that has none. Every method locks this map, and update also locks the other map, this
 * one first, while it copies.
 */
package com.caldanix.cvt.core.types;

import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbSimpleMapAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The network ports CVT listens on, by name (0: pick a free port).
 */
@JaxbElement( name = "cvt-port-map" )
public class CvtPortMap {

	/**
	 * A TreeMap keeps the names sorted, so toString lists them in name order.
	 */
	@JaxbSimpleMapAnnotation( name = "port" )
	private final Map<String, String> ports = new TreeMap<>();

	public CvtPortMap() {
	}

	@ClassUtil.NewInstanceConstructor
	public CvtPortMap( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public synchronized int getPort( final String name ) {
		final String port = ports.get( name );
		// An absent or blank value gives 0, and " 8080 " gives 8080. Any other text makes parseInt
		// throw NumberFormatException.
		return port == null || port.trim().isEmpty() ? 0 : Integer.parseInt( port.trim() );
	}

	public synchronized void setPort( final String name, final int port ) {
		ports.put( name, Integer.toString( port ) );
	}

	/** Takes over the other's ports. */
	public synchronized void update( final CvtPortMap other ) {
		if ( other != null && other != this ) {
			synchronized ( other ) {
				// Names found in both maps take the other's value; names found only in this map
				// stay.
				ports.putAll( other.ports );
			}
		}
	}

	@Override
	public synchronized String toString() {
		return "CvtPortMap( " + ports + " )";
	}
}
