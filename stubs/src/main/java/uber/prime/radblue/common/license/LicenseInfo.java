// Stand-in for the maker's utility library (uber.*): what a product licence grants.
package uber.prime.radblue.common.license;

import java.util.Map;

public interface LicenseInfo {
	boolean isValid();

	String getLoadMessage();

	boolean isFeatureEnabled(String feature);

	Map<String, String> getFeatures();

	String getProductName();
}
