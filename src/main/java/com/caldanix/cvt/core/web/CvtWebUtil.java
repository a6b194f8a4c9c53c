/*
 * Reads the property on every call, so a change to cvt.web.root takes effect on the next call, and
 * derives the help folder from that root.
 */
package com.caldanix.cvt.core.web;

/**
 * Where the CVT's web pages are served: the root for the test case encyclopedia and the folder of
 * the user-interface help texts. The base URL is the "cvt.web.root" system property, by default a
 * relative path so that pages resolve against wherever the user interface is hosted.
 */
public final class CvtWebUtil {

	public static final String WEB_ROOT_PROPERTY = "cvt.web.root";

	private CvtWebUtil() {
	}

	/**
	 * @return the web root, always ending with a slash.
	 */
	public static String getWebRootUrl() {
		final String root = System.getProperty( WEB_ROOT_PROPERTY, "/cvt/" );
		// Appends the slash only when it is missing: a root of /docs becomes /docs/, and the
		// default /cvt/ is kept as is.
		return root.endsWith( "/" ) ? root : root + "/";
	}

	/**
	 * @return the folder of the help pages, ending with a slash.
	 */
	public static String getUiTextRoot() {
		// Relies on the slash from getWebRootUrl; with the default root this gives /cvt/uiText/.
		return getWebRootUrl() + "uiText/";
	}
}
