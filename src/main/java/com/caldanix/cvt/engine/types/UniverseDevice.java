/*
 * Identifies one device by its device class and device id. It is built either from a "device" XML
 * element or by copying any G2sDeviceIdentifier. Equality, hashing and ordering all rest on those
 * same two fields, class first and then id. This keeps instances consistent as keys in both
 * hash-based and sorted collections.
 */
package com.caldanix.cvt.engine.types;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.xml.JaxbDeviceClassFactory;
import com.caldanix.gsa.g2s.core.types.xml.JaxbDeviceIdFactory;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement(name = "device")
public class UniverseDevice implements G2sDeviceIdentifier, Comparable<UniverseDevice> {
	static final String ELEMENT_NAME2 = "device";
	
	@JaxbElementAttributeAnnotation(name = "device-class", factory = JaxbDeviceClassFactory.class)
	private final DeviceClass deviceClass;
	
	@JaxbElementAttributeAnnotation(name = "device-id", factory = JaxbDeviceIdFactory.class)
	private final DeviceId deviceId;
	
	@ClassUtil.NewInstanceConstructor
	UniverseDevice(final Element root) {
		this.deviceClass = null;
		this.deviceId    = null;
		
		// Populates deviceClass and deviceId from the element's device-class and device-id
		// attributes, using the factories named in the field annotations.
		new XmlUnmarshaller().unmarshall(this, root);
	}

	UniverseDevice(final G2sDeviceIdentifier device) {
		this.deviceClass = device.getDeviceClass();
		this.deviceId    = device.getDeviceId();
	}
	
	@Override
	public int compareTo(final UniverseDevice obj) {
		int x;
		
		if ((x = this.deviceClass.compareTo(obj.deviceClass)) != 0) {
			return x;
		}
		
		return this.deviceId.compareTo(obj.deviceId);
	}
	
	@Override
	public boolean equals(final Object obj) {
		
		if (obj == null) return false;
		if (obj == this) return true;
		if (!(obj instanceof UniverseDevice)) return false;
		
		final UniverseDevice device = (UniverseDevice) obj;
		
		if (!this.deviceClass.equals(device.deviceClass)) return false;
		
		return (this.deviceId.equals(device.deviceId));
	}
	
	@Override
	public DeviceClass getDeviceClass() {
		return this.deviceClass;
	}
	
	@Override
	public DeviceId getDeviceId() {
		return this.deviceId;
	}
	
	@Override
	public int hashCode() {
		
		// Classic 17/37 accumulation over the same two fields that equals compares, so any two
		// equal devices produce the same hash.
		int retval = 17;
		
		retval = retval * 37 + this.deviceClass.hashCode();
		retval = retval * 37 + this.deviceId.hashCode();
		
		return retval;
	}
	
	@Override
	public boolean isAll() {
		return G2sDeviceIdentifier.Utils.isAll(this);
	}
	
	/**
	 * True for the GAME_PLAY class whatever the id.
	 */
	public boolean isGamePlayDevice() {
		return this.deviceClass.equals(DeviceClass.GAME_PLAY);
	}
	
	public boolean isZero() {
		return this.deviceId.isZero();
	}
	
	@Override
	public String toDisplayable() {
		return G2sDeviceIdentifier.Utils.toDisplayable(this);
	}
	
	@Override
	public String toString() {
		// Uses the two-argument Utils form on the raw fields, while toDisplayable passes the whole
		// object.
		return "UniverseDevice( device=" + G2sDeviceIdentifier.Utils.toDisplayable(this.deviceClass,this.deviceId) + " )";
	}
	
}
