/*
 * Builds licence managers for CVT from a licence file. newInstance() keeps one default factory,
 * located through getDefaultLicenseFile(), until reset() is called. newInstance(File) builds a
 * new, uncached factory on every call. Each factory creates its CvtLicenseManager on the first
 * getLicenseManager() call and returns that same manager afterwards.
 */
package com.caldanix.cvt.core.license;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import uber.prime.radblue.common.applications.license.ApplicationLicenseManager;
import uber.prime.radblue.common.applications.license.ApplicationLicenseManagerFactory;
import uber.prime.radblue.common.license.LicenseInfoSkeleton;
import uber.prime.radblue.common.licensemanager.RadBlueLicense;
import uber.prime.utils.UberEnvironment;

/**
 * Gives CVT its licence manager. The default manager reads the licence file at the configured place
 * (the "cvt.license.file" system property, else "cvt.license" in the configuration folder). No key
 * is made and no check is passed here: a licence read from a file is whatever the licence library
 * makes of it, and there is a current licence only when it is valid.
 */
public final class CvtApplicationLicenseManagerFactoryImpl implements ApplicationLicenseManagerFactory {

	public static final String LICENSE_FILE_PROPERTY = "cvt.license.file";
	public static final String LICENSE_FILE_NAME = "cvt.license";
	static final String PRODUCT_NAME = "CVT";

	/**
	 * Guarded by the class monitor, through the synchronized static methods.
	 */
	private static CvtApplicationLicenseManagerFactoryImpl defaultInstance;

	private final File licenseFile;
	private ApplicationLicenseManager manager;

	private CvtApplicationLicenseManagerFactoryImpl( final File licenseFile ) {
		this.licenseFile = licenseFile;
	}

	/** @return the default factory, for the licence file at the configured place. */
	public static synchronized CvtApplicationLicenseManagerFactoryImpl newInstance() {
		if ( defaultInstance == null ) {
			defaultInstance = new CvtApplicationLicenseManagerFactoryImpl( getDefaultLicenseFile() );
		}
		return defaultInstance;
	}

	/** @return a factory for the given licence file; the default one is left as it is. */
	public static CvtApplicationLicenseManagerFactoryImpl newInstance( final File licenseFile ) {
		return new CvtApplicationLicenseManagerFactoryImpl( licenseFile );
	}

	/** Drops the default factory, so the next newInstance() reads the licence file again. */
	public static synchronized void reset() {
		// Factories already handed out keep their own cached manager. Only later newInstance()
		// calls see a new default.
		defaultInstance = null;
	}

	static File getDefaultLicenseFile() {
		final String configured = System.getProperty( LICENSE_FILE_PROPERTY );
		// A blank or whitespace-only property is ignored. A set value is trimmed, so " my.license
		// " names the file my.license.
		if ( configured != null && !configured.trim().isEmpty() ) {
			return new File( configured.trim() );
		}
		return new File( UberEnvironment.getConfigFile( LICENSE_FILE_NAME ) );
	}

	@Override
	public synchronized ApplicationLicenseManager getLicenseManager() {
		if ( manager == null ) {
			manager = new CvtLicenseManager( toUrl( licenseFile ) );
		}
		return manager;
	}

	private static URL toUrl( final File file ) {
		try {
			// The file is made absolute first, so a relative name gives a file: URL resolved
			// against the current working directory.
			return file.getAbsoluteFile().toURI().toURL();
		} catch ( final MalformedURLException e ) {
			// Wrapped as an unchecked exception, so getLicenseManager() needs no throws clause.
			throw new IllegalArgumentException( "Bad licence file name " + file, e );
		}
	}

	/** The licence manager of one licence file: getCurrentLicense() is null unless its licence is valid. */
	private static final class CvtLicenseManager extends ApplicationLicenseManager {

		CvtLicenseManager( final URL url ) {
			// The manager and the licence it holds are given the same URL.
			super( url, new CvtLicense( url ) );
		}

		@Override
		public LicenseInfoSkeleton getCurrentLicense() {
			// Validity is checked on every call, so the result follows the licence's current state
			// each time it is asked for.
			return getLicense().isValid() ? getLicense() : null;
		}
	}

	/** CVT's licence as read from its file; it enables only what a verified product key grants. */
	private static final class CvtLicense extends LicenseInfoSkeleton {
		private static final long serialVersionUID = 1L;

		CvtLicense( final URL url ) {
			super( PRODUCT_NAME, url );
		}

		@Override
		protected void loadFeatures( final RadBlueLicense.ProductKey key ) {
			// No product key is read here, so no feature is loaded.
		}

		@Override
		protected void loadFeatures( final RadBlueLicense.ProductKey2 key ) {
			// No product key is read here, so no feature is loaded.
		}
	}
}
