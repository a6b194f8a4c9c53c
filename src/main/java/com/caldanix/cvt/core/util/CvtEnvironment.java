/*
 * Builds CVT folder paths by joining fixed names onto UberEnvironment's root with the platform
 * separator; nothing is cached.
 */
package com.caldanix.cvt.core.util;

import java.io.File;

import uber.prime.utils.UberEnvironment;

/**
 * Folders of a CVT installation. They live under the working root of UberEnvironment.
 */
public final class CvtEnvironment {

	private CvtEnvironment() {
	}

	public static String getRootDirectory() {
		return UberEnvironment.getRootDirectory();
	}

	/**
	 * @return the folder that holds the test session template files.
	 */
	public static String getTestSessionTemplatesDirectory() {
		// For example, a root of /opt/cvt on a Unix-like system gives
		// /opt/cvt/test-session-templates.
		return getRootDirectory() + File.separator + "test-session-templates";
	}
}
