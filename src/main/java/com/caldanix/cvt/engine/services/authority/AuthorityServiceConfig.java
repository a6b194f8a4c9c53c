/*
 * Configuration for AuthorityService, holding the location paths to search and the license info
 * used to accept authorities. The constructor copies the given paths into a list it owns and
 * registers AuthorityService under the names passed to super.
 */
package com.caldanix.cvt.engine.services.authority;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;

import java.util.Collection;

import uber.prime.radblue.common.license.LicenseInfoSkeleton;
import uber.prime.utils.CollectionUtil;

public final class AuthorityServiceConfig extends CvtEgmPlatformServiceConfig {
	private final Collection<String> authorityLocations;
	private final LicenseInfoSkeleton licenseInfo;

	public AuthorityServiceConfig(final Collection<String> authorityLocations, final LicenseInfoSkeleton licenseInfo) {
		super(AuthorityService.class, "Authority", "authority");
		this.authorityLocations = CollectionUtil.newArrayList("authorityLocations");
		this.authorityLocations.addAll(authorityLocations);
		this.licenseInfo = licenseInfo;
	}

	public Collection<String> getAuthorityLocations() {
		return authorityLocations;
	}

	public LicenseInfoSkeleton getLicenseInfo() {
		return licenseInfo;
	}
}
