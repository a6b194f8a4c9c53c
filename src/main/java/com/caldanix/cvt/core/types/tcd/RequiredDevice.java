/*
 * Describes one device a test case needs: its G2S device class, the name the test case uses for
 * it, whether it is the device under test, and the permissions the host must hold on it. The
 * constructor fills the attributes and the nested permissions element through the unmarshaller.
 * The nested Permissions class turns the permission children into a typed list and a comma-joined
 * string.
 */
package com.caldanix.cvt.core.types.tcd;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbSimpleListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * A device the test needs, under the name the TCD gives it, with the permissions the host must hold.
 */
@JaxbElement( name = "required-device", namespaceURI = TestCaseDefinition.NAMESPACE )
public final class RequiredDevice {

	@JaxbElementAttributeAnnotation( name = "device-class", required = true )
	private DeviceClass deviceClass;

	/**
	 * Defaults to false. Only a device whose element sets this is picked as the device under test
	 * by RequiredDeviceMapping and TestCaseDefinitionSummary.
	 */
	@JaxbElementAttributeAnnotation( name = "device-under-test", required = false, defaultValue = "false" )
	private boolean deviceUnderTest;

	@JaxbElementAttributeAnnotation( name = "id", required = true )
	private DeviceIdDefinition id;

	@JaxbElementObjectAnnotation( name = "permissions", required = false )
	private Permissions permissions;

	@ClassUtil.NewInstanceConstructor
	RequiredDevice( final Element root ) {
		// Set before unmarshalling so that a device without a permissions element gets an empty
		// Permissions instead of null, and getPermissionsString then returns "".
		this.permissions = new Permissions();
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public DeviceClass getDeviceClass() {
		return deviceClass;
	}

	public DeviceIdDefinition getId() {
		return id;
	}

	public Permissions getPermissions() {
		return permissions;
	}

	public boolean isDeviceUnderTest() {
		return deviceUnderTest;
	}

	@Override
	public String toString() {
		return "RequiredDevice( id=" + id + ", deviceClass=" + deviceClass + ", deviceUnderTest=" + deviceUnderTest + ", permissions=" + permissions + " )";
	}

	@JaxbElement( name = "permissions", namespaceURI = TestCaseDefinition.NAMESPACE )
	public static final class Permissions {

		@JaxbSimpleListAnnotation( name = "permission", valueType = DevicePermissionType.class )
		private final List<DevicePermissionType> permissions = new ArrayList<>();

		/**
		 * Builds the empty default used when the permissions element is absent.
		 */
		Permissions() {
		}

		@ClassUtil.NewInstanceConstructor
		Permissions( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public List<DevicePermissionType> getPermissions() {
			return permissions;
		}

		/**
		 * The permissions joined with commas, e.g. "OWNER,GUEST".
		 */
		public String getPermissionsString() {
			// An empty list joins to "". A single permission gives just its name, with no comma.
			return permissions.stream().map( Enum::name ).collect( Collectors.joining( "," ) );
		}

		@Override
		public String toString() {
			return getPermissionsString();
		}
	}
}
