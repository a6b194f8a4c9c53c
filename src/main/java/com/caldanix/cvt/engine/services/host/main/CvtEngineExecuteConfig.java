/*
 * Holds the immutable settings a CvtEngine run needs, assembled through the nested Builder. Each
 * Builder constructor first obtains a host survey, whether passed in, read from a stream or read
 * from a named file. It then calls initialize, which takes the G2S schema version and host URL
 * from that survey and gives every other field a default. Optional setters then override those
 * defaults, and build copies the Builder's fields into the final fields of a new config. A failure
 * to load the survey or resolve its schema surfaces as CvtHostMainConfigException.
 */
package com.caldanix.cvt.engine.services.host.main;

import com.caldanix.cvt.core.types.CvtHostSurvey;
import com.caldanix.cvt.core.types.CvtTestMode;
import com.caldanix.cvt.core.types.ScopeType;
import com.caldanix.cvt.engine.datamodel.host.CvtSmartEgmConfigBuilder;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.Version;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import uber.prime.exceptions.UberException;
import uber.prime.radblue.common.license.LicenseInfo;
import uber.prime.types.GUID;
import uber.prime.types.InterfaceProductVersion;

/**
 * Provides configuration information for a CvtEngine that is about to execute.
 */
public class CvtEngineExecuteConfig {
	
    // ==========================================================================================================
    // Standard Constants
    // ==========================================================================================================

	public  static final HostId  DEFAULT_AUX_HOST_ID    = HostId.ONE;
	public  static final String  DEFAULT_BIND_ADDRESS   = "localhost";
	public  static final String  DEFAULT_HOST_URL       = "http://127.0.0.1:31101/RGS/api-services/G2SAPI";
	/**
	 * Owner host id that initialize applies unless ownerHostId is called afterwards.
	 */
	public  static final HostId  DEFAULT_OWNER_HOST_ID  = HostId.getInstance(17);
	public  static final CvtTestMode DEFAULT_TEST_MODE  = CvtTestMode.ALL;
	/**
	 * Defaults for the EGM's plain and secure endpoints, which initialize applies until soapUrl or
	 * sslUrl replace them.
	 */
	private static final String  DEFAULT_SOAP_URL       = "http://localhost:48101/CT/Egm";
	private static final String  DEFAULT_SSL_URL        = "https://localhost:48201/CT/Egm";
	     /**
	      * Identifier for the placeholder test session template that initialize creates for every
	      * Builder.
	      */
	     static final GUID       EMPTY_TEST_SESSION_TEMPLATE_ID = 
	                                        new GUID("{014fbfff-a80d-4681-84a8-8a7895d08b0e}");
	
    // ==========================================================================================================
    // Member Variables
    // ==========================================================================================================

	private final HostId   auxHostId;
	private final String   bindAddress;
	private final CvtHostMain.CvtHostMainExecutionCallback callback;
	private final EgmId    egmId;
	private final CvtHostSurvey  hostSurvey;
	private final String   hostUrl;
	private final LicenseInfo license;
	private final HostId   ownerHostId;
	private final G2SSchemaVersion schemaVersion;
	private final String   soapUrl;
	private final String   sslUrl;
	private final CvtTestMode   testMode;
	private final TestSessionTemplate   testSessionTemplate;
	private final InterfaceProductVersion version;
	

    // ==========================================================================================================
    // Constructor Methods
    // ==========================================================================================================

	CvtEngineExecuteConfig(final Builder builder) {
		// Copies each Builder field by reference, so later setter calls on the Builder do not
		// change this instance, but objects such as the template are shared with it.
		this.hostSurvey          = builder.hostSurvey;
		this.schemaVersion       = builder.schemaVersion;
	    this.egmId               = builder.egmId;
	    this.bindAddress         = builder.bindAddress;
	    this.hostUrl             = builder.hostUrl;
	    this.testMode            = builder.testMode;
	    this.testSessionTemplate = builder.testSessionTemplate;
	    this.soapUrl             = builder.soapUrl;
	    this.sslUrl              = builder.sslUrl;
	    this.ownerHostId         = builder.ownerHostId;
	    this.auxHostId           = builder.auxHostId;
	    this.callback            = builder.callback;
	    this.version             = builder.version;
	    this.license             = builder.license;
    }
	
    // ==========================================================================================================
    // Public Methods
    // ==========================================================================================================

	public InterfaceProductVersion getVersion() {
		return this.version;
	}
	
	@Override
	public String toString() {
	    // Reports only the EGM id; it depends on egmId being non-null, which initialize ensures
	    // unless an egmId setter later replaces it.
	    return "CvtEngineExecuteConfig( egmId=" + this.egmId.toDisplayable() + " )";
	}
	
    // ==========================================================================================================
    // Package-Visibility Methods
    // ==========================================================================================================

	HostId getAuxHostId() {
		return this.auxHostId;
	}
	
	String getBindAddress() {
		return this.bindAddress;
	}
	
	CvtHostMain.CvtHostMainExecutionCallback getCallback() {
	    return this.callback;
	}
	
	EgmId getEgmId() {
	    return this.egmId;
	}
	
	CvtHostSurvey getHostSurvey() {
		return this.hostSurvey;
	}
	
	String getHostUrl() {
		return this.hostUrl;
	}
	
	LicenseInfo getLicense() {
		return this.license;
	}
	
	HostId getOwnerHostId() {
		return this.ownerHostId;
	}
	
	G2SSchemaVersion getSchemaVersion() {
		return this.schemaVersion;
	}
	
	String getSoapUrl() {
		return this.soapUrl;
	}
	
	String getSslUrl() {
		return this.sslUrl;
	}
	
    CvtTestMode getTestMode() {
    	return this.testMode;
    }
    
    TestSessionTemplate getTestSessionTemplate() {
    	return this.testSessionTemplate;
    }

    // ==========================================================================================================
    // Internal Classes
    // ==========================================================================================================

    public static class Builder {
    	
    	    /**
    	     * Package-visible so the config constructor can read them directly; initialize
    	     * overwrites every one of them except hostSurvey and license.
    	     */
    	    HostId  auxHostId;
    	    String  bindAddress;
    	    CvtHostMain.CvtHostMainExecutionCallback callback;
    	    EgmId   egmId;
    	    CvtHostSurvey hostSurvey;
    	    String  hostUrl;
    	    LicenseInfo license;
    	    HostId  ownerHostId;
    	    G2SSchemaVersion schemaVersion;
    	    String  soapUrl;
    	    String  sslUrl;
    	    CvtTestMode  testMode;
    	    TestSessionTemplate  testSessionTemplate;
    	    InterfaceProductVersion version;    	
    	
    	    /**
    	     * initialize has to run after the survey is assigned because it reads the schema and
    	     * host location from it; a null survey fails there with a NullPointerException.
    	     */
    	    public Builder(final CvtHostSurvey survey, final LicenseInfo license) throws CvtHostMainConfigException { 
    	    		this.hostSurvey = survey;
    	    		this.license    = license;
    	    		initialize();
    	    }
    	    
    	    /**
    	     * The license is stored first and the survey is then parsed from the stream; a parse
    	     * failure throws before initialize runs.
    	     */
    	    public Builder(final InputStream  surveyInputStream, final LicenseInfo license) throws CvtHostMainConfigException { 
	    		this.license    = license;
	    		loadHostSurvey(surveyInputStream);
    			initialize();
    	    }
    	    
    	    /**
    	     * Reads the survey from a file; this constructor takes no license, so getLicense
    	     * returns null for configs built this way.
    	     */
    	    public Builder(final String  surveyFileName) throws CvtHostMainConfigException {
    	    		loadHostSurvey(surveyFileName);
    	    		initialize();
    	    }
    	    
    	    public Builder auxHostId(final HostId  theAuxHostId) {
    	        this.auxHostId = theAuxHostId;
    	        return this;
    	    }
    	
    	    /**
    	     * Can be called more than once; each call captures the Builder's current values in a
    	     * new config.
    	     */
    	    public CvtEngineExecuteConfig build() {
    	    	    return new CvtEngineExecuteConfig(this);
    	    }
    
    	    public Builder callback(final CvtHostMain.CvtHostMainExecutionCallback theCallback) {
    	    		// A null argument is ignored, so this setter cannot clear a callback once set;
    	    		// until then the callback is the null that initialize assigned.
    	    		if (theCallback != null) { this.callback = theCallback; }
    	        return this;
    	    }
    	    
    	    public Builder egmId(final EgmId  theEgmId) {
    	        this.egmId = theEgmId;
    	        return this;
    	    }
    	
    	    public Builder egmId(final String  theEgmId) {
    	        // The text is converted with EgmId.getInstance; without a call to either egmId
    	        // setter, the id stays CvtSmartEgmConfigBuilder.CVT_EGM_ID.
    	        this.egmId = EgmId.getInstance(theEgmId);
    	        return this;
    	    }
    	    
    	    public Builder ownerHostId(final HostId  theOwnerHostId) {
    	    		this.ownerHostId = theOwnerHostId;
    	    		return this;
    	    }
    	
    	    public Builder soapUrl(final String  theSoapUrl) {
    	        this.soapUrl = theSoapUrl;
    	        return this;
    	    }
    
    	    public Builder sslUrl(final String  theSslUrl) {
    	        this.sslUrl = theSslUrl;
    	        return this;
    	    }
    	    
    	    public Builder testMode(final CvtTestMode  theTestMode) {
    	    		this.testMode = theTestMode;
    	        return this;
    	    }
    	    
    	    public Builder testSessionTemplate( final TestSessionTemplate  theTemplate ) {
    	    		// A null argument keeps the current template, which starts as the
    	    		// coverage-scoped empty template built by initialize.
    	    		if ( theTemplate != null ) { this.testSessionTemplate = theTemplate; }
    	    		return this;
    	    }
    	    
    	    public Builder version(final InterfaceProductVersion newVersion) {
    	    		// Replaces the default that initialize takes from Version.getInstance.
    	    		this.version = newVersion;
    	        return this;
    	    }
    	    
    	    private void initialize() throws CvtHostMainConfigException {
    	    		// Resolves the schema named in the survey; a null result aborts construction
    	    		// with a message that quotes the schema name.
    	    		this.schemaVersion = G2SSchemaVersion.getInstance(this.hostSurvey.getSchema());
    	    		         
    	    		if (schemaVersion == null) {
    	    			throw new CvtHostMainConfigException(
    	    					null, "Could not load schema %s from host survey." , this.hostSurvey.getSchema());
    	    		}
    	    		
    	    		// Setup Defaults
    	    		this.egmId               = CvtSmartEgmConfigBuilder.CVT_EGM_ID;
    	    		// Every field from here on is reset, so initialize must run before any setter;
    	    		// each Builder constructor calls it as its last step.
    	    		this.bindAddress         = DEFAULT_BIND_ADDRESS;
    	    		// Unlike the endpoint URLs, the host URL default comes from the survey's
    	    		// metadata, not from a constant.
    	    		this.hostUrl             = this.hostSurvey.getMetadata().getHostLocation();
    	    		this.testMode            = DEFAULT_TEST_MODE;
    	    		this.testSessionTemplate = TestSessionTemplate.newInstance(
    	    						EMPTY_TEST_SESSION_TEMPLATE_ID, "Empty test session template");
    	    		// Each Builder gets its own new template, with its selection scope set to
    	    		// COVERAGE.
    	    		this.testSessionTemplate.getTestSelectionCriteria().setScopeType(ScopeType.COVERAGE);
    	    		this.soapUrl             = DEFAULT_SOAP_URL;
    	    		this.sslUrl              = DEFAULT_SSL_URL;
    	    		this.ownerHostId         = DEFAULT_OWNER_HOST_ID;
    	    		this.auxHostId           = DEFAULT_AUX_HOST_ID;
    	    		this.callback            = null;	    		
    	    		this.version             = Version.getInstance();
    	    }
    	     
    	    private void loadHostSurvey(final InputStream  surveyInputStream) throws CvtHostMainConfigException {
	    		// Wraps the survey's EgmHostException so callers handle a single exception type,
	    		// keeping the original as the cause.
	    		try { this.hostSurvey = CvtHostSurvey.getInstance(surveyInputStream); }
	    		catch (CvtHostSurvey.EgmHostException e) {
	    			throw new CvtHostMainConfigException(e, "Could not load host survey (%s)." , e.getMessage());
	    		}
    	    }
    	    
    	    private void loadHostSurvey(final String  surveyFilename) throws CvtHostMainConfigException {
	        try { 
	        	    // A missing file is reported along with its path; parse errors propagate from
	        	    // the stream overload.
	        	    FileInputStream fis = new FileInputStream(surveyFilename); 
  	        	    loadHostSurvey(fis); 
	        } catch (FileNotFoundException e) {
	        		throw new CvtHostMainConfigException( e, "Host survey file not found at %s.", surveyFilename);
	        }
    	    }
    	    
    }
    
    /**
     * Checked failure raised while building an execute config; its constructor is package-private,
     * so only this package raises it.
     */
    public static class CvtHostMainConfigException  extends  UberException {
    	private static final long serialVersionUID = 1L;    	    
    	    /**
    	     * The callers here pass msg as a pattern with %s placeholders filled from args; cause
    	     * may be null, as it is in the schema check.
    	     */
    	    CvtHostMainConfigException(final  Throwable cause, final String  msg, final Object... args) {
    	    		super(cause, msg, args);
    	    }    	    
    } 
}
