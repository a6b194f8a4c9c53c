// Stand-in for the maker's utility library (uber.*): gives an application its licence manager.
package uber.prime.radblue.common.applications.license;

public interface ApplicationLicenseManagerFactory {
	ApplicationLicenseManager getLicenseManager();
}
