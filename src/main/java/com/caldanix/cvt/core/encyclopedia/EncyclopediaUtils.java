/*
 * Maps a test case ID to the name of its HTML page in the encyclopedia folder.
 */
package com.caldanix.cvt.core.encyclopedia;

import com.caldanix.cvt.core.types.TestCaseId;

/**
 * Where a test case's page lives in the encyclopedia (the web pages describing each test case).
 */
public final class EncyclopediaUtils {

	private EncyclopediaUtils() {
	}

	/**
	 * The page of a test case relative to the web root, e.g. "encyclopedia/EH-COR-00004.html", or
	 * just "EH-COR-00004.html" when relative to the encyclopedia folder itself.
	 */
	public static String getHtmlFileName( final TestCaseId testCaseId, final boolean relativeToEncyclopedia ) {
		// testCaseId must not be null. Its value is used unchanged as the page's base name.
		final String fileName = testCaseId.getValue() + ".html";
		return relativeToEncyclopedia ? fileName : "encyclopedia/" + fileName;
	}
}
