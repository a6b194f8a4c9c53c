// Stand-in for the maker's utility library (uber.*): a product licence. No licence key is made or verified here, so every licence reads as not licensed.
package uber.prime.radblue.common.license;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import uber.prime.radblue.common.applications.license.ApplicationLicenseManager;
import uber.prime.radblue.common.licensemanager.RadBlueLicense;
import uber.prime.types.Displayable;
import uber.prime.utils.DateUtil;
import uber.prime.utils.UrlUtil;

/**
 * A licence is valid only once a verified product key has been loaded; this stand-in verifies no
 * key, so isValid() is false, no feature is enabled, and getLoadMessage() says why.
 */
public abstract class LicenseInfoSkeleton implements LicenseInfo, ApplicationLicenseManager.ApplicationLicense, Displayable, Serializable {
	private static final long serialVersionUID = 1L;

	private final String productName;
	private final String loadMessage;

	protected LicenseInfoSkeleton(final String productName, final URL licenseUrl) {
		this.productName = productName == null ? "" : productName;
		if (licenseUrl == null) {
			this.loadMessage = "No license file.";
		} else if ("file".equals(licenseUrl.getProtocol()) && !new File(UrlUtil.getFile(licenseUrl).getPath()).exists()) {
			this.loadMessage = "No license file at " + licenseUrl + ".";
		} else {
			this.loadMessage = "The license at " + licenseUrl + " cannot be verified.";
		}
	}

	/** Called with each verified product key; never called here, as no key is verified. */
	protected abstract void loadFeatures(RadBlueLicense.ProductKey key);

	protected abstract void loadFeatures(RadBlueLicense.ProductKey2 key);

	@Override
	public boolean isValid() {
		return false;
	}

	@Override
	public String getLoadMessage() {
		return loadMessage;
	}

	@Override
	public boolean isFeatureEnabled(final String feature) {
		return false;
	}

	@Override
	public Map<String, String> getFeatures() {
		return Collections.emptyMap();
	}

	public boolean isProduction() {
		return false;
	}

	@Override
	public String getProductName() {
		return productName;
	}

	public String getCompanyName() {
		return "";
	}

	public String getContactName() {
		return "";
	}

	public String getCustomerId() {
		return "";
	}

	public String getLocationId() {
		return "";
	}

	public String getLicenseNumber() {
		return "";
	}

	public String getLicenseMonth() {
		return "";
	}

	public String getLicenseYear() {
		return "";
	}

	public String getProductLineKey() {
		return "";
	}

	public String getProductMacAddress() {
		return "";
	}

	public String getProductVersion() {
		return "";
	}

	/** Never issued: the epoch. */
	public Calendar getIssuedOn() {
		return DateUtil.newInstance(DateUtil.ZERO_CALENDAR);
	}

	/** Expired: the epoch. */
	public Calendar getProductExpirationDate() {
		return DateUtil.newInstance(DateUtil.ZERO_CALENDAR);
	}

	public String getProductExpirationDateDelta() {
		return "expired";
	}

	@Override
	public String toDisplayable() {
		return productName + " license: not licensed (" + loadMessage + ")";
	}

	@Override
	public String toString() {
		return toDisplayable();
	}
}
