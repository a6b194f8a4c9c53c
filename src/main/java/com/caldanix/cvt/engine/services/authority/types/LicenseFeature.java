/*
 * Wraps one license feature string as a typed value, built through the same constructor whether
 * called directly or by the reflection-based factory.
 */
package com.caldanix.cvt.engine.services.authority.types;

import uber.prime.types.StringType;
import uber.prime.types.UberObject;
import uber.prime.utils.ClassUtil.NewInstanceConstructor;

public class LicenseFeature extends StringType implements UberObject {
	private static final long serialVersionUID = 758799443774754878L;

	@NewInstanceConstructor
	public LicenseFeature(final String licenseFeature) {
		super(licenseFeature);
	}
}
