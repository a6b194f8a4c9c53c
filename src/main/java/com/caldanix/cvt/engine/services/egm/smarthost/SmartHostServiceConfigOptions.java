/*
 * Loads and holds the single process-wide SmartHostServiceConfigOptions that the smart-host
 * builder reads. A static block fixes the config directory from the uber.core.config property,
 * defaulting to ../conf, and makes sure it ends in a slash. load(hosts) then reads config.xml from
 * that directory, parses its config-options root element into a new instance and publishes it
 * through a static field that getConfig returns. When the file cannot be opened or parsed, a
 * fallback instance is built from the given host map entries and published instead, so getConfig
 * returns null only until some load has run.
 */
package com.caldanix.cvt.engine.services.egm.smarthost;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.g2s.smarthost.main.common.CommonSmartHostConfigOptionsSkeleton;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.logger.LoggerFacade;
import uber.prime.types.XmlContent;
import uber.prime.utils.FileUtil;
import uber.prime.utils.PropertiesUtil;
import uber.prime.utils.UrlUtil;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;

public final class SmartHostServiceConfigOptions extends CommonSmartHostConfigOptionsSkeleton {

    private static final String DEFAULT_BIND_ADDRESS = "0.0.0.0";

    private static final String DEFAULT_HOST_PATH = "/";
    public static final int DEFAULT_SOAP_PORT = 47101;
    private static final int DEFAULT_SSL_PORT = 47201;

    /**
     * Written only through setConfig from the synchronized load methods, and null until the first
     * load.
     */
    private static volatile SmartHostServiceConfigOptions config;

    // one time initialization logic as the class is loaded.
    static {
        // The property is read once, when the class loads.
        setConfigDir( PropertiesUtil.getProperty( "uber.core.config", "../conf" ) );
        // The trailing slash lets load build the file path by plain concatenation, e.g. ../conf
        // becomes ../conf/ and the file ../conf/config.xml.
        if ( !getConfigDir().endsWith( "/" ) ) {
            setConfigDir( getConfigDir() + "/" );
        }
        LoggerFacade.infof( "Starting Config Location : %s", getConfigDir() );

    }

    /**
     * Retrieve the single dynamic instance.
     *
     * @return SmartHostServiceConfigOptions
     */
    public static synchronized SmartHostServiceConfigOptions getConfig() {
        return config;
    }

    /**
     * Retrieves a configuration object based upon specified input stream.
     *
     * @param is - InputStream to be used.
     *
     * @return ConfigOptions object
     *
     * @throws W3CUtils.W3CUtilsException
     */
    public static SmartHostServiceConfigOptions getInstance( final InputStream is ) throws W3CUtils.W3CUtilsException {
        // The stream is closed in finally whether parsing succeeds or throws, so the caller hands
        // ownership of it to this method.
        try {
            Document document = W3CUtils.parse( is );
            return new SmartHostServiceConfigOptions( document.getDocumentElement() );
        }
        finally {
            FileUtil.close( is );
        }
    }

    /**
     * Retrieves a configuration object based upon a specified xml content.
     *
     * @param xmlContent XmlContent to be used.
     *
     * @return ConfigOptions object
     *
     * @throws W3CUtils.W3CUtilsException
     */
    public static SmartHostServiceConfigOptions getInstance( final XmlContent xmlContent )
            throws W3CUtils.W3CUtilsException {
        // The stream opened here is closed by the InputStream overload.
        return getInstance( xmlContent.openInputStream() );
    }

    public static synchronized void load( final Collection<CvtHostMap.HostMapEntry> hosts ) {
        // The file name is fixed as config.xml inside the config directory.
        load( hosts, new File( getConfigDir() + "config.xml" ) );
    }

    /**
     * Create a new instance of this configuration.
     *
     * @return the SmartHostServiceConfigOptions
     */
    public static SmartHostServiceConfigOptions newInstance() {
        return new SmartHostServiceConfigOptions();
    }

    /**
     * Create a new instance of this configuration.
     *
     * @param ownerHost
     *
     * @return the SmartHostServiceConfigOptions
     */
    @Deprecated
    public static SmartHostServiceConfigOptions newInstance( final CvtHostMap.HostMapEntry ownerHost ) {
        ValidateUtils.notNull( ownerHost );
        return new SmartHostServiceConfigOptions( ownerHost );
    }

    private static synchronized void load( final Collection<CvtHostMap.HostMapEntry> hosts, final File configFile ) {
        ValidateUtils.notEmpty( hosts );
        URL url = UrlUtil.newInstance( configFile );
        try {
            // Only a failure to open the file reaches the catch below; a file that opens but fails
            // to parse is handled by the stream overload's own fallback.
            load( hosts, url.openStream() );
        }
        catch ( IOException e ) {
            LoggerFacade.infof( "Unable to load the SmartHost Service Config Options: %s", configFile );
            LoggerFacade.infof( "Reason: %s", e.getMessage() );
            SmartHostServiceConfigOptions cops = newInstance();
            // This fallback skips entries with an empty bind address and logs, without adding,
            // entries whose protocol is neither http nor https; http URLs go in the second
            // argument of add and https URLs in the third.
            hosts.stream()
                    .filter( host -> !host.getBindAddress().isEmpty() )
                    .forEach( host -> {
                        if ( "http".equals( host.getProtocol() ) ) {
                            cops.add( host.getHostId(), host.getUrl(), "" );
                        }
                        else if ( "https".equals( host.getProtocol() ) ) {
                            cops.add( host.getHostId(), "", host.getUrl() );
                        }
                        else {
                            LoggerFacade.errorf( "Unable to process Host Entry %s", host );
                        }
                    } );
            cops.updateBackupValues();
            setConfig( cops );
        }

        // Logged after both the normal path and the fallback, since it sits outside the catch.
        LoggerFacade.infof( "Loaded configuration from : %s", url.getFile() );
    }

    private static synchronized void load( final Collection<CvtHostMap.HostMapEntry> hosts,
            final InputStream input ) {

        try {
            Document document = W3CUtils.parse( input );
            SmartHostServiceConfigOptions newConfig = new SmartHostServiceConfigOptions( document.getDocumentElement() );
            setConfig( newConfig );
        }
        catch ( Exception e ) {
            LoggerFacade.infof( "Unable to load the configuration" );
            LoggerFacade.infof( "    Reason: %s", e.getMessage() );
            SmartHostServiceConfigOptions cops = newInstance();
            // Unlike the file fallback, every entry is used and anything that is not http goes
            // into the third argument, e.g. an ftp entry is added the same way as an https one.
            hosts.forEach( host -> {
                if ( "http".equals( host.getProtocol() ) ) {
                    cops.add( host.getHostId(), host.getUrl(), "" );
                }
                else {
                    cops.add( host.getHostId(), "", host.getUrl() );
                }
            } );
            cops.updateBackupValues();
            setConfig( cops );
        }
    }

    private static void setConfig( final SmartHostServiceConfigOptions config ) {
        SmartHostServiceConfigOptions.config = config;
    }

    private SmartHostServiceConfigOptions() {}

    private SmartHostServiceConfigOptions( final Element root ) {
        super();
        // Rejects a document whose root element is not config-options before any child is read.
        ValidateUtils.isTrue( "config-options".equals( root.getLocalName() ),
                "the root element should be 'config-options' but is " + root.getLocalName() );

        for ( Element element : W3CUtils.toElementIterator( root ) ) {
            String localName = element.getLocalName();
            // The switch has only a default branch, so every child element goes to
            // setConfigElement in the base class.
            switch ( localName ) {

                default:
                    setConfigElement( element );
                    break;
            }
        }

        // Runs once, after every child element has been applied.
        fixUp();
    }

    private SmartHostServiceConfigOptions( final HostId hostId ) {
        super( hostId, DEFAULT_BIND_ADDRESS, DEFAULT_HOST_PATH, DEFAULT_BIND_ADDRESS, DEFAULT_SOAP_PORT,
                DEFAULT_SSL_PORT );
    }

    private SmartHostServiceConfigOptions( final CvtHostMap.HostMapEntry ownerHost ) {
        // The same bind address fills both address arguments, and isSsl decides which port
        // argument gets the entry's port while the other gets 0; e.g. an SSL entry on port 47201
        // gives 0 for the fifth argument and 47201 for the sixth.
        super( ownerHost.getHostId(), ownerHost.getBindAddress(), ownerHost.getPath(), ownerHost.getBindAddress(),
                ownerHost.isSsl() ? 0 : ownerHost.getPort(), ownerHost.isSsl() ? ownerHost.getPort() : 0 );
    }

}
