/*
 * Holds the CVT configuration stored in the cvt-config XML file: setup and screen info, logger
 * settings, runtime options, host map, unique identifier, last test session ID and version. These
 * are mapped to XML through the Jaxb annotations on its fields. Instances come only from the
 * static getInstance methods, which either parse the file through W3CUtils and XmlUnmarshaller or
 * build a default object. The GUID overload caches one instance per identifier. save() marshals
 * the object with XmlMarshaller back to the file it was loaded for, and setters and update()
 * change memory only until save() is called.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.NetworkServiceType;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtItemState;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtRuntimeOptions;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo00;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo1;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo2;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo4;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtSetupScreenInfo;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.logger.LoggerFacade;
import uber.prime.types.GUID;
import uber.prime.types.XmlContent;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.FileUtil;
import uber.prime.utils.UberEnvironment;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JAXBUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbTransient;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The configuration file used by the CVT.  This includes runtime information.
 */
@SuppressWarnings("WeakerAccess")
@JaxbElement( name = CvtConfig.ELEMENT_NAME )
public final class CvtConfig
{
    static final String ELEMENT_NAME = "cvt-config";

    /**
     * 30 * 1024 = 30720 bytes; save() only logs when the XML is larger and still writes the file.
     */
    private static final long CONFIG_SIZE_LIMIT = 30L * 1024L;
    /**
     * Keyed by the unique identifier and filled lazily by the synchronized getInstance. Nothing in
     * this class removes entries, so delete() leaves cached instances in place.
     */
    private static Map<GUID, CvtConfig> currentConfig = CollectionUtil.newMap( "currentConfig", GUID.class );
    /**
     * Resolved through UberEnvironment.getConfigFile by exists, delete and the cached getInstance.
     */
    private static final String FILE_NAME = "cvt-config.xml";

    private static final String TEXT_TO_DISPLAY_TO_CORRECT_ERROR = "Text to display to correct error.";
    private static final String THIS_IS_NOT_YET_IMPLEMENTED = "This is not yet implemented.";

    private static final String VERSION = "1.0.0";

    /**
     * Removes the existing CvtConfig file from disk.
     */
    public static void delete()
    {
        // Removes only the file. An instance already in currentConfig keeps its data, and a later
        // save() on it writes the same path again.
        FileUtil.delete( UberEnvironment.getConfigFile( CvtConfig.FILE_NAME ) );
    }

    public static boolean exists()
    {
        return exists( UberEnvironment.getConfigFile( CvtConfig.FILE_NAME ) );
    }

    /**
     * A missing file always yields a new default object that is not written to disk, whatever
     * createIfMissing says. The flag only decides whether an unparsable file gives null or a saved
     * default.
     */
    public static CvtConfig getInstance( final File fileName, final GUID uniqueIdentifier, final CvtHostMap hostMap, final boolean createIfMissing )
    {
        ValidateUtils.notNull( fileName );

        if ( !FileUtil.exists( fileName ) )
        {
            CvtConfig config = new CvtConfig( uniqueIdentifier, hostMap );
            config.setFilename( fileName );
            return config;
        }

        /********************************************************************
         *
         *  If the file cannot be parsed and createIfMissing is set, a new
         *  default configuration is created and saved to disk; otherwise
         *  null is returned.
         *
         *******************************************************************/
        try
        {
            // Only W3CUtilsException is caught; anything thrown while the unmarshaller fills the
            // new object propagates to the caller.
            Document doc = W3CUtils.parse( fileName );
            CvtConfig config = new CvtConfig( doc.getDocumentElement() );
            config.setFilename( fileName );
            return config;
        }
        catch ( W3CUtils.W3CUtilsException e )
        {
            if ( !createIfMissing )
            {
                return null;
            }

            LoggerFacade.errorf( e, "Unable to load CVT Config file %s", fileName );
            LoggerFacade.errorf( "Since the CVT Config is corrupted we are going to create a new one and save it to disk." );
            try
            {
                // The raw file content is logged before save() below overwrites it, so the
                // unparsable text is kept in the log; a read failure is logged and does not stop
                // the rebuild.
                String content = FileUtil.read( fileName );
                LoggerFacade.errorf( "%s", content );
            }
            catch ( FileUtil.FileUtilException readException )
            {
                LoggerFacade.errorf( "We were unable to load %s: %s", fileName, readException.getMessage() );
            }

            CvtConfig config = new CvtConfig( uniqueIdentifier, hostMap );
            config.setFilename( fileName );
            // The save result is not checked; the new object is returned even if writing failed.
            config.save();
            return config;
        }
    }

    /**
     * The file is read only on the first call for a given identifier; later calls return the
     * cached object and ignore the hostMap argument. Two different identifiers each load their own
     * object from the same file path.
     */
    public static synchronized CvtConfig getInstance( final GUID uniqueIdentifier, final CvtHostMap hostMap )
    {
        if ( !currentConfig.containsKey( uniqueIdentifier ) )
        {
            File file = new File( UberEnvironment.getConfigFile( FILE_NAME ) );
            currentConfig.put( uniqueIdentifier, getInstance( file, uniqueIdentifier, hostMap, true ) );
        }
        return currentConfig.get( uniqueIdentifier );
    }

    private static boolean exists( final String configFile )
    {
        return FileUtil.exists( configFile );
    }

    /**
     * Not written to XML. It stays null until setFilename, and while it is null save() writes
     * nothing and returns false.
     */
    @JaxbTransient private volatile File fileName;

    @SuppressWarnings( "unused" )
    @JaxbElementObjectAnnotation( name = "cvt-setup-screen-info" )
    private final CvtSetupScreenInfo setupScreenInfo;

    @JaxbElementObjectAnnotation( name = "cvt-screen-info00" )
    private final CvtScreenInfo00 screenInfo00;

    @SuppressWarnings( "unused" )
    @JaxbElementObjectAnnotation( name = "logger-config", required = false )
    private final CvtLoggerConfig loggerConfig;

    @JaxbElementObjectAnnotation( name = "cvt-runtime-options" )
    private final CvtRuntimeOptions cvtRuntimeOptions;

    @SuppressWarnings( "unused" )
    @JaxbElementAttributeAnnotation( name = "unique-identifier", required = true )
    private final GUID uniqueIdentifier;

    @JaxbElementObjectAnnotation( name = "cvt-host-map", required = true )
    private final CvtHostMap hostMap;

    /***********************************************************************************************************************************************************
     *
     *  The test session identifier for the last C-Class test session.
     *
     ***********************************************************************************************************************************************************/
    @JaxbElementAttributeAnnotation( name = "last-test-session-id", required = true )
    private TestSessionId lastTestSessionId;

    /**
     * The annotation default equals VERSION, which both constructors assign.
     */
    @SuppressWarnings( "unused" )
    @JaxbElementAttributeAnnotation( name = "version", required = false, defaultValue = "1.0.0" )
    private final String version;

    /**
     * Starting values before XmlUnmarshaller fills this object from root. Unlike the other
     * constructor, setup screen info, runtime options and unique identifier start as null, and no
     * screen info 4 rows are added, while the host map and logger config start as new objects.
     */
    @SuppressWarnings( "unused" )
    private CvtConfig( final Element root )
    {
        this.fileName = null;
        this.setupScreenInfo = null;
        this.screenInfo00 = CvtScreenInfo00.newInstance();
        this.cvtRuntimeOptions = null;
        this.uniqueIdentifier = null;
        this.lastTestSessionId = TestSessionId.ZERO;
        this.version = VERSION;
        this.hostMap = new CvtHostMap();
        this.loggerConfig = new CvtLoggerConfig();

        // The unmarshaller receives this partly initialized object and the root element;
        // getInstance sets fileName only after this returns.
        new XmlUnmarshaller().unmarshall( this, root );
    }

    /**
     * Builds a full default configuration for the given identifier and host map; getInstance uses
     * it when the file is missing or cannot be parsed.
     */
    private CvtConfig( final GUID uniqueIdentifier, final CvtHostMap hostMap )
    {
        this.uniqueIdentifier = uniqueIdentifier;
        this.fileName = null;
        this.cvtRuntimeOptions = new CvtRuntimeOptions();
        this.screenInfo00 = CvtScreenInfo00.newInstance();
        // screenInfo00 must be created first because the network-service rows are added to its
        // screen info 4.
        this.configureScreenInfo4( this.screenInfo00.getScreenInfo4() );
        this.setupScreenInfo = new CvtSetupScreenInfo();
        this.loggerConfig = new CvtLoggerConfig();
        this.lastTestSessionId = TestSessionId.ZERO;
        this.version = VERSION;
        this.hostMap = hostMap;
    }

    public CvtRuntimeOptions getCvtRuntimeOptions()
    {
        return this.cvtRuntimeOptions;
    }

    public CvtHostMap getHostMap()
    {
        return this.hostMap;
    }

    public TestSessionId getLastTestSessionId()
    {
        return lastTestSessionId;
    }

    public CvtLoggerConfig getLoggerConfig()
    {
        return this.loggerConfig;
    }

    public CvtScreenInfo00 getScreenInfo00()
    {
        return screenInfo00;
    }

    public CvtSetupScreenInfo getSetupScreenInfo()
    {
        return setupScreenInfo;
    }

    public GUID getUniqueIdentifier()
    {
        return uniqueIdentifier;
    }

    public String getVersion()
    {
        return version;
    }

    /**
     * Saves the current information to the system configuration file
     * 
     * @return true if the information was successfully written to the file.
     *         false indicates that either JAXB could not convert us to xml or
     *         that the xml could not be written to disk.
     */
    public boolean save()
    {
        // Without a file name nothing is written and false is returned.
        if ( fileName != null )
        {
            try
            {
                Calendar start = DateUtil.newInstance();
                XmlContent xmlData = this.toXml();
                // For example, a 40000-byte document logs "bigger than 30K (40000 bytes)" and is
                // still written.
                if ( xmlData.getLength() > CONFIG_SIZE_LIMIT )
                {
                    LoggerFacade.errorf( "CvtConfig is bigger than %dK (%d bytes).  That is not right.  Please tell Acme.",
                                         CONFIG_SIZE_LIMIT / 1024, xmlData.getLength() );
                }

                FileUtil.writeToDisk( fileName, xmlData.prettyPrint() );
                Calendar end = DateUtil.newInstance();

                // If more than 1000 ms pass from the start of marshalling to the end of the write,
                // an error is logged; the save still returns true.
                if ( end.getTimeInMillis() - start.getTimeInMillis() > 1000L )
                {
                    LoggerFacade.errorf( "It took %s to write out the CvtConfg file.  Please tell Acme.", DateUtil.deltaInHHMMSSmmm( end, start ) );
                }

                return true;
            }
            catch ( JAXBUtil.JAXBUtilsMarshallException e )
            {
                LoggerFacade.errorf( e, "Unable to marshall CvtConfig object" );
            }
            catch ( FileUtil.FileUtilException e )
            {
                LoggerFacade.errorf( e, "Unable to write marshalled CvtConfig object" );
            }
        }

        return false;
    }

    /**
     * Changes memory only; the value reaches disk at the next save().
     */
    public void setLastTestSessionId( final TestSessionId lastTestSessionId )
    {
        this.lastTestSessionId = lastTestSessionId;
    }

    @Override public String toString()
    {
        // Shows only the file name; toXml() gives the content.
        return "CvtConfig( fileName=" + fileName + " )";
    }

    /**
     * <code>
     * This method can be used to display the content of the
     * configuration.
     * </code>
     * 
     * @return an xml representation of this object
     * @throws JAXBUtil.JAXBUtilsMarshallException in the case of exception marshalling
     */
    public XmlContent toXml() throws JAXBUtil.JAXBUtilsMarshallException
    {
        return new XmlMarshaller().marshall( this );
    }

    /**
     * Copy the screenInfo data to the internal CvtSetupScreenInfo.CvtScreenInfo1 object.
     * 
     * @param screenInfo the updated screen data
     * @return the result of the update
     */
    public boolean update( final CvtScreenInfo1 screenInfo )
    {
        // Delegates to screen info 1 inside the setup screen info; the change stays in memory
        // until save().
        return getSetupScreenInfo().getScreenInfo1().update( screenInfo );
    }

    /**
     * Copy the screenInfo data to the internal CvtSetupScreenInfo.CvtScreenInfo2 object.
     * 
     * @param screenInfo the updated screen data
     * @return the result of the update
     */
    public boolean update( final CvtScreenInfo2 screenInfo )
    {
        // Same delegation as the screen info 1 overload, but to screen info 2.
        return getSetupScreenInfo().getScreenInfo2().update( screenInfo );
    }

    /**
     * Copy the screenInfo data to the internal CvtSetupScreenInfo object.
     * 
     * @param screenInfo the updated screen data
     * @return the result of the update
     */
    public boolean update( final CvtSetupScreenInfo screenInfo )
    {
        // Applies the whole setup screen info through its own update method, again in memory only.
        return getSetupScreenInfo().update( screenInfo );
    }

    /**
     * We need to populate the CvtScreenInfo4 object with the items that
     * we are supposed to display.
     * 
     * @param screenInfo the screen to populate
     */
    private void configureScreenInfo4( CvtScreenInfo4 screenInfo )
    {
        // Eight rows in a fixed order, all starting as UNKNOWN. The five network services get the
        // correction text, and the three certificate rows get the not-yet-implemented text.
        screenInfo.add( NetworkServiceType.DHCP, "DHCP", TEXT_TO_DISPLAY_TO_CORRECT_ERROR, CvtItemState.UNKNOWN );
        screenInfo.add( NetworkServiceType.DNS, "DNS", TEXT_TO_DISPLAY_TO_CORRECT_ERROR, CvtItemState.UNKNOWN );
        screenInfo.add( NetworkServiceType.NTP, "NTP", TEXT_TO_DISPLAY_TO_CORRECT_ERROR, CvtItemState.UNKNOWN );
        screenInfo.add( NetworkServiceType.OCSP, "OCSP", TEXT_TO_DISPLAY_TO_CORRECT_ERROR, CvtItemState.UNKNOWN );
        screenInfo.add( NetworkServiceType.SCEP, "SCEP", TEXT_TO_DISPLAY_TO_CORRECT_ERROR, CvtItemState.UNKNOWN );
        screenInfo.add( NetworkServiceType.GUEST_HOST_CERTIFICATE, "Guest Host Certificate", THIS_IS_NOT_YET_IMPLEMENTED, CvtItemState.UNKNOWN );
        screenInfo.add( NetworkServiceType.HOST_CERTIFICATE, "Host Certificate", THIS_IS_NOT_YET_IMPLEMENTED, CvtItemState.UNKNOWN );
        screenInfo.add( NetworkServiceType.NON_GUEST_HOST_CERTIFICATE, "Non-Guest Host Certificate", THIS_IS_NOT_YET_IMPLEMENTED, CvtItemState.UNKNOWN );
    }

    /**
     * We use this to set the name of the file that was read in and needs to
     * be written back out.
     * 
     * @param file the configuration file
     */
    private void setFilename( File file )
    {
        // getInstance calls this after construction. The field is volatile, so a save on another
        // thread sees the assigned file.
        this.fileName = file;
    }
}
