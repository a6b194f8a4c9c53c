/*
 * Describes one authority for JAXB binding: its code, display name, the name of its loader class
 * kept as a string, and a list of license features. The public no-argument constructor, called
 * through reflection, starts with code GSA, empty name and loader name, and an empty feature list,
 * which binding then fills. The package-private constructor stores the loader class's canonical
 * name and wraps each feature string as a LicenseFeature. getLicenseFeatures returns the held list
 * itself, not a copy.
 */
package com.caldanix.cvt.engine.services.authority.types;

import static uber.prime.utils.CollectionUtil.newArrayList;

import com.caldanix.cvt.core.types.tcd.Authority;
import com.caldanix.cvt.engine.authority.AuthorityLoader;

import java.util.List;

import uber.prime.utils.ClassUtil.InvokedByReflection;
import uber.prime.utils.ClassUtil.NewInstanceConstructor;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementStringAnnotation;
import uber.prime.utils.jaxb.JaxbSimpleListAnnotation;

@JaxbElement(name = "authority")
public final class AuthorityType {
	private final Authority code;

	@JaxbSimpleListAnnotation(name = "license-feature", valueType = LicenseFeature.class)
	private final List<LicenseFeature> licenseFeatures;

	@JaxbElementStringAnnotation(name = "loader-class-name", defaultValue = "", ignoreIfEmpty = true, required = false)
	private final String loaderClassName;

	private final String name;

	@NewInstanceConstructor
	public AuthorityType() {
		// Needed for JAXB
		this.code = Authority.GSA;
		this.name = "";
		this.loaderClassName = "";
		this.licenseFeatures = newArrayList("licenseFeatures");
	}

	AuthorityType(	final Authority authority, final String name,
			final Class<? extends AuthorityLoader> loaderClass, final String...licenseFeatures) {
		super();
		this.code = authority;
		this.name = name;
		// loaderClass must not be null, and Java returns a null canonical name for local and
		// anonymous classes.
		this.loaderClassName = loaderClass.getCanonicalName();
		this.licenseFeatures = newArrayList("licenseFeatures");

		// Features keep their argument order, and duplicate strings give duplicate entries.
		for ( String licenseFeature : licenseFeatures ) {
			this.licenseFeatures.add( new LicenseFeature(licenseFeature) );
		}
	}

	@InvokedByReflection
	public Authority getCode() {
		return code;
	}

	@InvokedByReflection
	public List<LicenseFeature> getLicenseFeatures() {
		return this.licenseFeatures;
	}

	@InvokedByReflection
	public String getLoaderClassName() {
		return loaderClassName;
	}

	@InvokedByReflection
	public String getName() {
		return this.name;
	}

	@Override
	public String toString() {
		// Only the code is printed, so two types with the same code look the same here.
		return "AuthorityType [code=" + code + "]";
	}
}
