/*
 * Collects, for each device, its owning host, its configuring host and its permission text as a
 * device-report XML element with one device child per device. Callers build the report with add,
 * either from a ready G2sDevice or from a G2sDeviceIdentifier plus host ids. The Element
 * constructor rebuilds the report from XML. Every value is kept as a string and parsed back into
 * DeviceClass, DeviceId, HostId or Permissions each time a getter runs.
 */
package com.caldanix.cvt.core.types.engineresults;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The EGM's devices at the end of a test session: owner, configurator and guest permissions.
 */
@JaxbElement( name = "device-report" )
public class G2sDeviceReport {

	/**
	 * Kept in insertion order; duplicates are not checked, so adding the same device twice lists
	 * it twice.
	 */
	@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "device", type = G2sDevice.class ) )
	private final List<G2sDevice> devices = new ArrayList<>();

	public G2sDeviceReport() {
	}

	@ClassUtil.NewInstanceConstructor
	public G2sDeviceReport( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public void add( final G2sDevice device ) {
		devices.add( device );
	}

	public void add( final G2sDeviceIdentifier device, final HostId ownerId, final HostId configId, final String permissions ) {
		add( new G2sDevice( device.getDeviceClass(), device.getDeviceId(), ownerId, configId, permissions ) );
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public Collection<G2sDevice> getDevices() {
		return devices;
	}

	public boolean isEmpty() {
		return devices.isEmpty();
	}

	@JaxbElement( name = "device" )
	public static class G2sDevice {

		@JaxbElementAttributeAnnotation( name = "device-class", required = true )
		private String deviceClass;
		@JaxbElementAttributeAnnotation( name = "device-id", required = true )
		private String deviceId;
		@JaxbElementAttributeAnnotation( name = "owner-id", required = true )
		private String ownerId;
		@JaxbElementAttributeAnnotation( name = "config-id", required = true )
		private String configId;
		@JaxbElementAttributeAnnotation( name = "permissions", required = false, defaultValue = "" )
		private String permissions;

		@ClassUtil.NewInstanceConstructor
		G2sDevice( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public G2sDevice( final DeviceClass deviceClass, final DeviceId deviceId, final HostId ownerId, final HostId configId,
				final String permissions ) {
			// None of the four ids may be null; only permissions is optional, and null becomes
			// empty text.
			this.deviceClass = deviceClass.getFacet();
			this.deviceId = String.valueOf( deviceId.getValue() );
			this.ownerId = String.valueOf( ownerId.getValue() );
			this.configId = String.valueOf( configId.getValue() );
			this.permissions = permissions == null ? "" : permissions;
		}

		public HostId getConfigId() {
			// Each call parses the stored text again, so a new object is returned every time.
			return HostId.getInstance( configId );
		}

		public DeviceClass getDeviceClass() {
			return DeviceClass.getInstance( deviceClass );
		}

		public DeviceId getDeviceId() {
			return DeviceId.getInstance( deviceId );
		}

		public HostId getOwnerId() {
			return HostId.getInstance( ownerId );
		}

		public Permissions getPermissions() {
			return new Permissions( permissions );
		}
	}

	/**
	 * The permissions a host holds on a device, as a comma separated list such as "owner,guest".
	 */
	public static final class Permissions {

		private final String value;

		/**
		 * Only code in this package creates these; from the public G2sDevice constructor the value
		 * is never null, because that constructor maps null to empty.
		 */
		Permissions( final String value ) {
			this.value = value;
		}

		public String getPermissionsString() {
			return value;
		}

		/**
		 * One permission a line, for an HTML table cell.
		 */
		public String formatPerssionsStringForHtml() {
			// Splits on commas with any surrounding whitespace, then joins the pieces with HTML
			// line breaks: "owner , guest" gives "owner<br/>guest". split drops trailing empty
			// pieces, so "owner," gives just "owner".
			return String.join( "<br/>", value.split( "\\s*,\\s*" ) );
		}

		@Override
		public String toString() {
			return value;
		}
	}
}
