/*
 * Holds the test selection settings (scope, test mode, protocol type, G2S and transport protocol
 * versions) and persists them as an XML file. getInstance() lazily loads a process-wide copy from
 * the config file cvt-test-selection-criteria.xml, falling back to defaults when the file is
 * missing or unreadable. Other callers can load from a given file or from XML content, copy an
 * instance, or fold new values in with update. save writes the instance back only when a file name
 * has been attached, which happens only through the file-based loaders.
 */
package com.caldanix.cvt.engine.services.egm.types;

import com.caldanix.cvt.core.types.CvtTestMode;
import com.caldanix.cvt.core.types.G2sProtocolVersion;
import com.caldanix.cvt.core.types.ScopeType;
import com.caldanix.cvt.core.types.TransportProtocolVersion;
import com.caldanix.gsa.g2s.core.types.ProtocolType;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.core.utils.DirtyBitDetector;
import uber.prime.exceptions.UberException;
import uber.prime.logger.LoggerFacade;
import uber.prime.types.Displayable;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.FileUtil;
import uber.prime.utils.TextUtil;
import uber.prime.utils.UberEnvironment;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JAXBUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbTransient;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Controls standard selection and processing settings across the CVT platform.
 *
 */
@JaxbElement( name=CvtTestSelectionCriteria.ELEMENT_NAME )
public final class CvtTestSelectionCriteria implements Displayable {
	
	public final static String ELEMENT_NAME = "cvt-test-selection-criteria";
	
	/**
	 * Cached shared instance, set by getInstance() and never cleared by the code here.
	 */
	private static volatile CvtTestSelectionCriteria currentCriteria;
	
	/**
	 * Load/retrieve the current selection criteria.  Defaults to new if not available.
	 * 
	 * @return   the current {@code CvtTestSelectionCriteria}.
	 */
	public synchronized static CvtTestSelectionCriteria getInstance() {
        // Loads only on the first call; the class lock makes concurrent first calls load once.
        if( currentCriteria == null ) {
            final File config_file_name = new File( UberEnvironment.getConfigFile( "cvt-test-selection-criteria.xml" ) );
            currentCriteria = getInstance( config_file_name );
            // Needed because the file loader leaves the name unset when parsing fails; without it
            // the shared instance could not be saved.
            currentCriteria.setFilename( config_file_name );
        }
        
        return currentCriteria;
    }
	
	/**
	 * Load using the given file.
	 * 
	 * @param   fileName   the file name for the XML file which contains the criteria.
	 * @return   a new {@code CvtTestSelectionCriteria} populated using the data file if available
	 *            otherwise a default instance.
	 */
	public static CvtTestSelectionCriteria getInstance( final File fileName ) {
		ValidateUtils.notNull( fileName );
		
		// Check that the file exists before unmarshaling.
		
		if (!FileUtil.exists( fileName ) ) {
			// A missing file yields defaults that still remember the path, so save can write to it
			// later.
			final CvtTestSelectionCriteria config = CvtTestSelectionCriteria.newInstance();
			config.setFilename( fileName );
			return config;
		}
		
		try {
			final org.w3c.dom.Document document = W3CUtils.parse( fileName );
			final CvtTestSelectionCriteria config = JAXBUtil.unmarshall( CvtTestSelectionCriteria.class, document );
			config.setFilename( fileName );
			return config;
		} catch( W3CUtils.W3CUtilsException | JAXBUtil.JAXBUtilsUnmarshallException e ) {
			LoggerFacade.errorf(e, "Unable to load CVT Test Selection Criteria file %s", fileName );
			// These defaults carry no file name here, so their save returns false unless the
			// caller is getInstance(), which attaches one.
			return CvtTestSelectionCriteria.newInstance();
		}
		
	}
	
	/**
	 * Parses in-memory XML through XmlUnmarshaller rather than JAXB. Unlike the file loader, it
	 * throws on bad input instead of falling back to defaults, and the result has no file name, so
	 * save returns false.
	 */
	public synchronized static CvtTestSelectionCriteria getInstance( final XmlContent content ) throws CvtTestSelectionCriteriaException {
		try {
			final org.w3c.dom.Document document = W3CUtils.parse( content );
			return new CvtTestSelectionCriteria( document.getDocumentElement() );
		} catch( W3CUtils.W3CUtilsException e ) {
			throw new CvtTestSelectionCriteriaException( e );
		}
	}
	
    public static CvtTestSelectionCriteria newInstance() {
        return new CvtTestSelectionCriteria();
    }
 
    /**
     * Copy constructor.  The file name is not copied.
     * 
     * @param testSelectionCriteria   the criteria to copy.
     */
    public CvtTestSelectionCriteria(final CvtTestSelectionCriteria testSelectionCriteria) {
    	
    	// Only the five selection fields are copied; with no file name, the copy cannot be saved.
    	this.cvtTestMode = testSelectionCriteria.cvtTestMode;
    	this.g2sProtocolVersion = testSelectionCriteria.g2sProtocolVersion;
    	this.protocolType = testSelectionCriteria.protocolType;
    	this.scopeType = testSelectionCriteria.scopeType;
    	this.transportProtocolVersion = testSelectionCriteria.transportProtocolVersion;
	}

    	/** CVT Test Mode.  Defaulted to interactive. */
		@JaxbElementAttributeAnnotation( name = "cvt-test-mode", required = false, defaultValue = "INTERACTIVE" )
		private CvtTestMode cvtTestMode;;
		/** G2S Protocol Version.  Defaulted to v2_1_0. */
		@JaxbElementAttributeAnnotation( name = "g2s-protocol-version", required = false, defaultValue = "v2_1_0" )
		private G2sProtocolVersion g2sProtocolVersion;

		/** Protocol Type.  Defaulted to G2S. */
		@JaxbElementAttributeAnnotation( name = "protocol-type", required = false, defaultValue = "G2S" )
		private ProtocolType protocolType;

		/** Scope Type.  Defaulted to QUICK. */
		@JaxbElementAttributeAnnotation( name = "scope-type", required = false, defaultValue = "QUICK" )
		private ScopeType scopeType;

		/** Transport Protocol Version.  Defaulted to v1_2_0. */
		@JaxbElementAttributeAnnotation( name = "transport-protocol-version", required = false, defaultValue = "v1_2_0" )
		private TransportProtocolVersion transportProtocolVersion;

		/** Filename for the instance. */
		@JaxbTransient
		private volatile File fileName;

		/**
		 * The values here match the defaultValue in each field's annotation.
		 */
		private CvtTestSelectionCriteria() {
			cvtTestMode = CvtTestMode.INTERACTIVE;
			g2sProtocolVersion = G2sProtocolVersion.V2_1_0;
			protocolType = ProtocolType.G2S;
			scopeType = ScopeType.QUICK;
			transportProtocolVersion = TransportProtocolVersion.V_1_2_0;
		}
		
		/**
		 * Loads a {@code CvtTestSelectionCriteria} instance from XML.
		 * 
		 * @param root   the root element to read from.
		 */
		@ClassUtil.NewInstanceConstructor
		private CvtTestSelectionCriteria( final Element root ) {
			// Fills the annotated fields from root; this path does not run the no-argument
			// constructor's defaults.
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public G2sProtocolVersion getG2sProtocolVersion() {
			return this.g2sProtocolVersion;
		}

		public ProtocolType getProtocolType() {
			return this.protocolType;
		}

		public ScopeType getScopeType() {
			return this.scopeType;
		}

		public TransportProtocolVersion getTransportProtocolVersion() {
			return this.transportProtocolVersion;
		}

		public boolean save() {
			// Returns false without writing when no file name is attached, and also when
			// marshalling or the disk write fails; both failures are logged.
			if( this.fileName == null )
				return false;

			try {
				final XmlContent xml = JAXBUtil.marshall( this );
				FileUtil.writeToDisk( this.fileName, xml.prettyPrint() );
				return true;
			} catch( final JAXBUtil.JAXBUtilsMarshallException e ) {
				LoggerFacade.errorf( e,"Unable to marshall CvtTestSelectionCriteria object" );
			} catch( final FileUtil.FileUtilException e ) {
				LoggerFacade.errorf( e,"Unable to write marshalled CvtTestSelectionCriteria object" );
			}
			return false;
		}

		public void setG2sProtocolVersion( final G2sProtocolVersion g2sProtocolVersion ) {
			this.g2sProtocolVersion = g2sProtocolVersion;
		}

		public void setProtocolType( final ProtocolType protocolType ) {
			this.protocolType = protocolType;
		}

		
		public void setScopeType( final ScopeType scopeType ) {
			this.scopeType = scopeType;
		}

		public void setTransportProtocolVersion( final TransportProtocolVersion transportProtocolVersion ) {
			this.transportProtocolVersion = transportProtocolVersion;
		}

		@Override
		public String toDisplayable() {
			// Fields appear in the order scope, test mode, protocol type, G2S version, transport
			// version, separated by slashes.
			return TextUtil.format( "%s / %s / %s / %s / %s", scopeType, cvtTestMode, protocolType, g2sProtocolVersion, transportProtocolVersion );
		}

		@Override
		public String toString() {
			// Shorter than toDisplayable: the test mode and transport version are left out.
			return "CvtTestSelectionCriteria( scopeType=" + scopeType + ", protocolType=" + protocolType + ", g2sProtocolVersion=" + g2sProtocolVersion + " )"; 
		}

		public boolean update( final CvtTestSelectionCriteria newCriteria ) {
			// The comparison runs before any field is overwritten, so the result tells whether
			// newCriteria differed from this instance's earlier values.
			final boolean result = new DirtyBitDetector( this, newCriteria ).isDirty( "fileName" );
			// Copies the G2S version, protocol type, scope and transport version; this instance
			// keeps its own test mode and file name.
			this.g2sProtocolVersion = newCriteria.g2sProtocolVersion;
			this.protocolType = newCriteria.protocolType;
			this.scopeType = newCriteria.scopeType;
			this.transportProtocolVersion = newCriteria.transportProtocolVersion;
			
			return result;
		}

		private void setFilename( final File fileName ) {
			// Target file for save; the setter is private, so only the loaders in this class set
			// it.
			this.fileName = fileName;
		}
		
		public static final class CvtTestSelectionCriteriaException extends UberException {

			private static final long serialVersionUID = 1L;
			
			/**
			 * Wraps the XML parse failure raised by getInstance(XmlContent).
			 */
			CvtTestSelectionCriteriaException( final W3CUtils.W3CUtilsException e ) {
				super( e );
			}
			
		}

}
