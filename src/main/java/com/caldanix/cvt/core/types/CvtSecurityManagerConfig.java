/*
 * Holds the certificate identity (common name, distinguished name, key size), the key and trust
 * store locations as URL strings with their passwords and types, and a SCEP URL. getInstance reads
 * the saved XML file or, when it is absent or unreadable, builds defaults from KeystoreManager and
 * the owner host's bind address. Either way it remembers the file, so save writes back to the same
 * place. toScepConfig and toKeystoreManager then turn the stored strings into the forms those
 * classes take.
 */
package com.caldanix.cvt.core.types;

import com.caldanix.common.security.scep.config.ScepConfig;
import com.caldanix.gsa.common.security.keystore.KeystoreData;
import com.caldanix.gsa.common.security.keystore.KeystoreManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Element;

import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.FileUtil;
import uber.prime.utils.UberEnvironment;
import uber.prime.utils.UrlUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Where CVT keeps its key and trust stores and how it names its certificate. Read from and saved to
 * cvt-security-manager.xml in the configuration folder; store passwords come only from that file.
 */
@JaxbElement( name = "cvt-security-manager-config" )
public class CvtSecurityManagerConfig {

	/**
	 * Resolved through UberEnvironment.getConfigFile in getInstance, save and toScepConfig, so all
	 * three use the same path.
	 */
	static final String FILE_NAME = "cvt-security-manager.xml";

	@JaxbElementAttributeAnnotation( name = "common-name", required = false, defaultValue = "" )
	private String commonName = "";
	@JaxbElementAttributeAnnotation( name = "distinguished-name", required = false, defaultValue = "" )
	private String distinguishedName = "";
	/**
	 * Passed to the SCEP requester by toScepConfig.
	 */
	@JaxbElementAttributeAnnotation( name = "key-size", required = false, defaultValue = "2048" )
	private int keySize = 2048;
	/**
	 * Kept as a URL string, which getKeyStore parses again on every call.
	 */
	@JaxbElementAttributeAnnotation( name = "key-store", required = false, defaultValue = "" )
	private String keyStore = "";
	@JaxbElementAttributeAnnotation( name = "key-store-password", required = false, defaultValue = "" )
	private String keyStorePassword = "";
	@JaxbElementAttributeAnnotation( name = "key-store-type", required = false, defaultValue = "PKCS12" )
	private String keystoreType = "PKCS12";
	@JaxbElementAttributeAnnotation( name = "key-store-default-alias", required = false, defaultValue = "" )
	private String keyStoreDefaultAlias = "";
	@JaxbElementAttributeAnnotation( name = "trusted-store", required = false, defaultValue = "" )
	private String trustedStore = "";
	@JaxbElementAttributeAnnotation( name = "trusted-store-password", required = false, defaultValue = "" )
	private String trustedStorePassword = "";
	@JaxbElementAttributeAnnotation( name = "trusted-store-type", required = false, defaultValue = "PKCS12" )
	private String trustedStoreType = "PKCS12";
	@JaxbElementAttributeAnnotation( name = "scep-url", required = false, defaultValue = "" )
	private String scepUrl = "";

	/**
	 * Records where getInstance looked, or is set by save when still null. After the Element
	 * constructor alone it is null, and save and toScepConfig fall back to the
	 * configuration-folder path.
	 */
	private transient File file;

	CvtSecurityManagerConfig() {
	}

	@ClassUtil.NewInstanceConstructor
	public CvtSecurityManagerConfig( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	/**
	 * @return the saved configuration, or (when none is saved) one whose stores lie in the
	 *         configuration folder and whose common name is the owner host's bind address.
	 */
	public static CvtSecurityManagerConfig getInstance( final CvtHostMap hostMap ) {
		final File file = new File( UberEnvironment.getConfigFile( FILE_NAME ) );
		CvtSecurityManagerConfig config = null;
		if ( file.isFile() ) {
			try {
				config = new CvtSecurityManagerConfig( W3CUtils.parse( file ).getDocumentElement() );
			} catch ( final W3CUtils.W3CUtilsException | RuntimeException e ) {
				// An unreadable file is treated as absent and defaults are built instead. Because
				// file is still set below, a later save replaces the unreadable file.
				config = null;
			}
		}
		if ( config == null ) {
			config = new CvtSecurityManagerConfig();
			final KeystoreManager stores = new KeystoreManager();
			// The fallback store locations come from KeystoreManager's own defaults and are stored
			// as file: URL strings. The passwords stay empty.
			config.keyStore = toUrlString( stores.getClientKeystoreData().getFile() );
			config.trustedStore = toUrlString( stores.getTrustedKeystoreData().getFile() );
			final CvtHostMap.HostMapEntry owner = hostMap == null ? null
					: hostMap.getEntry( com.caldanix.cvt.core.types.tcd.HostType.OWNER );
			config.commonName = owner == null ? "" : owner.getBindAddress();
			config.distinguishedName = config.commonName.isEmpty() ? "" : "CN=" + config.commonName;
		}
		config.file = file;
		return config;
	}

	private static String toUrlString( final File file ) {
		try {
			// Made absolute first, so the stored URL does not depend on the working directory when
			// it is read back.
			return file.getAbsoluteFile().toURI().toURL().toString();
		} catch ( final MalformedURLException e ) {
			throw new IllegalArgumentException( e );
		}
	}

	private static URL toUrl( final String value ) {
		try {
			return new URL( value );
		} catch ( final MalformedURLException e ) {
			// Store strings are parsed on each getKeyStore or getTrustedStore call. A bad value
			// therefore surfaces there, as an IllegalStateException naming it, rather than when
			// the file is read.
			throw new IllegalStateException( "Bad store location " + value, e );
		}
	}

	/** @return true when written to the configuration file. */
	public boolean save() {
		if ( file == null ) {
			file = new File( UberEnvironment.getConfigFile( FILE_NAME ) );
		}
		try {
			// Any write or marshalling failure is reported only through the false return; nothing
			// is thrown.
			FileUtil.writeToDisk( file, toXml() );
			return true;
		} catch ( final FileUtil.FileUtilException | RuntimeException e ) {
			return false;
		}
	}

	/** Takes over the other's settings. */
	public void update( final CvtSecurityManagerConfig other ) {
		// Copies every XML setting but not file, so this object keeps saving to its own location.
		commonName = other.commonName;
		distinguishedName = other.distinguishedName;
		keySize = other.keySize;
		keyStore = other.keyStore;
		keyStorePassword = other.keyStorePassword;
		keystoreType = other.keystoreType;
		keyStoreDefaultAlias = other.keyStoreDefaultAlias;
		trustedStore = other.trustedStore;
		trustedStorePassword = other.trustedStorePassword;
		trustedStoreType = other.trustedStoreType;
		scepUrl = other.scepUrl;
	}

	public ScepConfig toScepConfig() {
		// Uses the same path that save would use.
		final ScepConfig config = new ScepConfig( file == null ? UberEnvironment.getConfigFile( FILE_NAME ) : file.getPath() );
		config.setUrl( scepUrl );
		config.setRequester( commonName, distinguishedName, keySize );
		return config;
	}

	/** The key stores this configuration names, with its passwords and types. */
	public KeystoreManager toKeystoreManager() {
		// Goes through getKeyStore and getTrustedStore, so a malformed store string throws
		// IllegalStateException here.
		return new KeystoreManager(
				new KeystoreData( UrlUtil.getFile( getKeyStore() ), keyStorePassword, keystoreType ),
				new KeystoreData( UrlUtil.getFile( getTrustedStore() ), trustedStorePassword, trustedStoreType ) );
	}

	public XmlContent toXml() {
		return new XmlMarshaller().marshall( this );
	}

	public String getCommonName() {
		return commonName;
	}

	public String getDistinguishedName() {
		return distinguishedName;
	}

	public int getKeySize() {
		return keySize;
	}

	public URL getKeyStore() {
		return toUrl( keyStore );
	}

	public String getKeyStorePassword() {
		return keyStorePassword;
	}

	public String getKeystoreType() {
		return keystoreType;
	}

	public String getKeyStoreDefaultAlias() {
		return keyStoreDefaultAlias;
	}

	public void setKeyStoreDefaultAlias( final String alias ) {
		// Null is kept as an empty string.
		this.keyStoreDefaultAlias = alias == null ? "" : alias;
	}

	public URL getTrustedStore() {
		return toUrl( trustedStore );
	}

	public String getTrustedStorePassword() {
		return trustedStorePassword;
	}

	public String getTrustedStoreType() {
		return trustedStoreType;
	}

	@Override
	public String toString() {
		// Passwords are left out of this text.
		return "CvtSecurityManagerConfig( commonName=" + commonName + ", keyStore=" + keyStore + ", trustedStore=" + trustedStore + " )";
	}
}
