// Stand-in for the maker's utility library (uber.*): the CVT product line. It holds no secret: getSecret() is empty, so nothing sealed with it opens.
package uber.prime.radblue.common.licensemanager.productlines;

public final class CvtProductLine_v10 {
	private static final CvtProductLine_v10 INSTANCE = new CvtProductLine_v10();

	private CvtProductLine_v10() {
	}

	public static CvtProductLine_v10 getInstance() {
		return INSTANCE;
	}

	public String getProductLineName() {
		return "CVT";
	}

	/** Empty: the product line secret is not part of this stand-in. */
	public String getSecret() {
		return "";
	}
}
