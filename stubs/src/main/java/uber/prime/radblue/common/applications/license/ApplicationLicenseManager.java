// Stand-in for the maker's utility library (uber.*): holds an application's licence file and the licence read from it.
package uber.prime.radblue.common.applications.license;

import java.net.URL;

import uber.prime.radblue.common.license.LicenseInfoSkeleton;

public class ApplicationLicenseManager {
	/** A loaded licence. */
	public interface ApplicationLicense {
		boolean isValid();

		String getLoadMessage();
	}

	private final URL licenseFile;
	private final LicenseInfoSkeleton license;

	public ApplicationLicenseManager(final URL licenseFile, final LicenseInfoSkeleton license) {
		this.licenseFile = licenseFile;
		this.license = license;
	}

	public URL getLicenseFile() {
		return licenseFile;
	}

	public LicenseInfoSkeleton getLicense() {
		return license;
	}

	public LicenseInfoSkeleton getCurrentLicense() {
		return license;
	}
}
