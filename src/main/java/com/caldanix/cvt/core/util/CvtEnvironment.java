package com.caldanix.cvt.core.util;

import java.io.File;

/**
 * Folders of a CVT installation. They live under the working root: the "cvt.root" system property
 * if set, otherwise the current directory.
 */
public final class CvtEnvironment {

	public static final String ROOT_PROPERTY = "cvt.root";

	private CvtEnvironment() {
	}

	public static String getRootDirectory() {
		return System.getProperty( ROOT_PROPERTY, System.getProperty( "user.dir" ) );
	}

	/**
	 * @return the folder that holds the test session template files.
	 */
	public static String getTestSessionTemplatesDirectory() {
		return getRootDirectory() + File.separator + "test-session-templates";
	}
}
