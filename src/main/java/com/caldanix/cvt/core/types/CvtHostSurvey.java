/*
 * Reads a host survey XML document into a tree of objects: the root holds the schema name,
 * metadata about the host under test and a list of functional groups. Each group is a device class
 * and a code, with the host's part in it and its minor groups. getInstance parses the stream and
 * hands the root element to the constructor, where the XmlUnmarshaller fills the annotated fields.
 * Each nested type is built the same way from its own element. Lookups walk the lists in document
 * order and return the first match or null.
 */
package com.caldanix.cvt.core.types;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * What a host under test says about itself when CVT plays the EGM: its schema, where it listens,
 * and which functional groups it uses (as owner or guest) with their minor groups.
 */
@JaxbElement( name = "host-survey" )
public class CvtHostSurvey {

	/** The host survey could not be read. */
	public static class EgmHostException extends UberException {
		private static final long serialVersionUID = 1L;

		public EgmHostException( final Throwable cause ) {
			super( cause );
		}
	}

	/** How the host under test takes part in a functional group. */
	public enum HostSurveyFunctionalGroupState {
		OWNER, GUEST, UNSELECTED
	}

	@JaxbElementAttributeAnnotation( name = "schema", required = true )
	private String schema;
	@JaxbElementObjectAnnotation( name = "metadata", type = Metadata.class )
	private Metadata metadata;
	@JaxbElementObjectAnnotation( name = "functional-groups", type = HostSurveyFunctionalGroups.class )
	private HostSurveyFunctionalGroups functionalGroups;

	@ClassUtil.NewInstanceConstructor
	public CvtHostSurvey( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
		// The element is optional. This fallback means getFunctionalGroups returns an object after
		// construction, possibly one with no groups.
		if ( functionalGroups == null ) {
			functionalGroups = new HostSurveyFunctionalGroups();
		}
	}

	public static CvtHostSurvey getInstance( final InputStream is ) throws EgmHostException {
		try {
			// Parse errors and any RuntimeException raised while building the objects both come
			// back as one EgmHostException, so callers handle a single checked type.
			return new CvtHostSurvey( W3CUtils.parse( is ).getDocumentElement() );
		} catch ( final W3CUtils.W3CUtilsException | RuntimeException e ) {
			throw new EgmHostException( e );
		}
	}

	/** @return the schema name, for G2SSchemaVersion.getInstance. */
	public String getSchema() {
		return schema;
	}

	public Metadata getMetadata() {
		// Unlike the functional groups, metadata gets no fallback in the constructor.
		return metadata;
	}

	public HostSurveyFunctionalGroups getFunctionalGroups() {
		return functionalGroups;
	}

	/** The host under test: its id, location and a description. */
	@JaxbElement( name = "metadata" )
	public static class Metadata {
		/**
		 * Held as an int; getHostId wraps it in a new HostId on each call, and a missing attribute
		 * leaves 1.
		 */
		@JaxbElementAttributeAnnotation( name = "host-id", required = false, defaultValue = "1" )
		private int hostId = 1;
		@JaxbElementAttributeAnnotation( name = "host-location", required = false, defaultValue = "" )
		private String hostLocation = "";
		@JaxbElementAttributeAnnotation( name = "description", required = false, defaultValue = "" )
		private String description = "";

		@ClassUtil.NewInstanceConstructor
		public Metadata( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public HostId getHostId() {
			return HostId.getInstance( hostId );
		}

		public String getHostLocation() {
			return hostLocation;
		}

		public String getDescription() {
			return description;
		}
	}

	/** The functional groups of the survey. */
	@JaxbElement( name = "functional-groups" )
	public static class HostSurveyFunctionalGroups {
		/**
		 * getFunctionalGroups hands out this list itself, not a copy, so changes made by callers
		 * land in the survey.
		 */
		@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "functional-group", type = HostSurveyFunctionalGroup.class ) )
		private final List<HostSurveyFunctionalGroup> groups = new ArrayList<>();

		/**
		 * Used by the CvtHostSurvey constructor when the document has no functional-groups
		 * element.
		 */
		HostSurveyFunctionalGroups() {
		}

		@ClassUtil.NewInstanceConstructor
		public HostSurveyFunctionalGroups( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public Collection<HostSurveyFunctionalGroup> getFunctionalGroups() {
			return groups;
		}

		/** @return the group of the device class with this code, or null. */
		public HostSurveyFunctionalGroup getFunctionalGroup( final DeviceClass deviceClass, final String code ) {
			for ( final HostSurveyFunctionalGroup group : groups ) {
				// Both the device class and the exact, case-sensitive code must match. With
				// duplicates, the first group in document order is returned.
				if ( group.getDeviceClass().equals( deviceClass ) && group.getCode().equals( code ) ) {
					return group;
				}
			}
			return null;
		}
	}

	/** One functional group of a device class and how the host takes part in it. */
	@JaxbElement( name = "functional-group" )
	public static class HostSurveyFunctionalGroup {
		@JaxbElementAttributeAnnotation( name = "device-class", required = true )
		private String deviceClass;
		@JaxbElementAttributeAnnotation( name = "code", required = true )
		private String code;
		/**
		 * Kept as text and turned into the enum only on read, so a bad value fails at getState
		 * rather than at parsing.
		 */
		@JaxbElementAttributeAnnotation( name = "state", required = false, defaultValue = "UNSELECTED" )
		private String state = HostSurveyFunctionalGroupState.UNSELECTED.name();
		@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "minor-functional-group", type = HostSurveyMinorFunctionalGroup.class ) )
		private final List<HostSurveyMinorFunctionalGroup> minorGroups = new ArrayList<>();

		@ClassUtil.NewInstanceConstructor
		public HostSurveyFunctionalGroup( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public DeviceClass getDeviceClass() {
			// The attribute may name the device class in either of two spellings. The facet lookup
			// is tried first, and the element-name lookup only when the facet lookup finds
			// nothing.
			final DeviceClass byFacet = DeviceClass.getInstance( deviceClass );
			return byFacet != null ? byFacet : DeviceClass.getInstanceByElementName( deviceClass );
		}

		public String getCode() {
			return code;
		}

		public HostSurveyFunctionalGroupState getState() {
			// Trimming and upper-casing accept " guest " as GUEST. Text that matches no constant
			// makes valueOf throw IllegalArgumentException.
			return HostSurveyFunctionalGroupState.valueOf( state.trim().toUpperCase() );
		}

		public Collection<HostSurveyMinorFunctionalGroup> getMinorFunctionalGroups() {
			return minorGroups;
		}

		/** @return the minor group with this name, or null. */
		public HostSurveyMinorFunctionalGroup getMinorFunctionalGroup( final String name ) {
			for ( final HostSurveyMinorFunctionalGroup minor : minorGroups ) {
				// An exact name match, where the first minor group in document order wins.
				if ( minor.getName().equals( name ) ) {
					return minor;
				}
			}
			return null;
		}
	}

	/** One minor functional group (a command or event) and whether the host uses it. */
	@JaxbElement( name = "minor-functional-group" )
	public static class HostSurveyMinorFunctionalGroup {
		@JaxbElementAttributeAnnotation( name = "name", required = true )
		private String name;
		/**
		 * A minor group listed without this attribute counts as selected, while guest-command
		 * defaults to false.
		 */
		@JaxbElementAttributeAnnotation( name = "selected", required = false, defaultValue = "true" )
		private boolean selected = true;
		@JaxbElementAttributeAnnotation( name = "guest-command", required = false, defaultValue = "false" )
		private boolean guestCommand;

		@ClassUtil.NewInstanceConstructor
		public HostSurveyMinorFunctionalGroup( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public String getName() {
			return name;
		}

		public boolean isSelected() {
			return selected;
		}

		public boolean isGuestCommand() {
			return guestCommand;
		}
	}
}
