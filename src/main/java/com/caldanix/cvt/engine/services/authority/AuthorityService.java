/*
 * Platform service that builds the authority class loader and the test case encyclopedia from
 * configured locations, then serves test case lookups through its API. init keeps the configured
 * paths that exist, creates the loader with the bundled authority.enc resource and the license
 * info, and then scans for test case summaries; the other methods depend on init having run. When
 * the primary phase is signalled, every accepted authority that names a loader class has that
 * class loaded, instantiated and initialized.
 */
package com.caldanix.cvt.engine.services.authority;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinitionException;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinitionSummary;
import com.caldanix.cvt.engine.authority.AuthorityLoader;
import com.caldanix.cvt.engine.services.authority.types.AuthorityType;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformService;
import com.caldanix.cvt.testcases.TcdImplementation;
import com.caldanix.gsa.common.services.PlatformServicePhase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import uber.prime.exceptions.UberException;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.TextUtil;

public final class AuthorityService extends CvtEgmPlatformService<AuthorityServiceConfig, AuthorityServiceApi> {
	//
	// Private Fields
	//
	private final AuthorityServiceApi api;

	//
	// Private Mutable Fields
	//
	private volatile AuthorityClassLoader classLoader;
	/**
	 * Set once in init, right after the class loader is created.
	 */
	private AuthorityTcdEncyclopedia encyclopedia;

	//
	// Constructors (minimum)
	//
	@ClassUtil.NewInstanceConstructor
	public AuthorityService(final AuthorityServiceConfig config) {
		super(config);
		api = new AuthorityServiceApiImpl();
	}

	//
	// Public Methods
	//
	@Override
	public AuthorityServiceApi getApi() {
		return api;
	}

	@Override
	public void init() {
		Collection<File> locations = CollectionUtil.newArrayList("locations");
		getConfig().getAuthorityLocations().forEach(location -> {
			File fileLocation = new File(location);
			// Paths that do not exist are dropped here, before the loader validates anything.
			if (fileLocation.exists()) {
				locations.add(fileLocation);
			}
		});
		// authority.enc is resolved relative to this class's package, and this class's own loader
		// becomes the parent for lookups that fall through.
		classLoader = new AuthorityClassLoader(this.getClass().getResource("authority.enc"), locations, getConfig().getLicenseInfo(), this.getClass().getClassLoader());
		// Creating the encyclopedia scans and parses every test case immediately.
		encyclopedia = new AuthorityTcdEncyclopedia(classLoader);
		super.init();
	}

	public void platformServicesReady(final PlatformServicePhase phase) {
		// Only the primary phase triggers authority loading; other phases do nothing.
		if (phase == PlatformServicePhase.PRIMARY) {
			List<AuthorityType> authorities = classLoader.getAuthorities();
			infof("Loading %s authorities", authorities.size());

			for (AuthorityType authority : authorities) {
				// An empty loader class name means the authority needs no loader.
				if (!authority.getLoaderClassName().isEmpty()) {
					try {
						Class<? extends AuthorityLoader> loaderClass = (Class<? extends AuthorityLoader>) classLoader.loadClass(authority.getLoaderClassName());
						AuthorityLoader loader = ClassUtil.newInstance(loaderClass);
						loader.initialize(authority);
						infof("Authority %s loaded.", authority.getCode());
					} catch (AuthorityLoader.AuthorityLoaderException | ClassUtil.ClassUtilException | ClassNotFoundException e) {
						// A failing authority is logged and skipped, so the remaining authorities
						// are still loaded.
						warnf("Could not initialize authority %s.", authority.getCode());
					}
				}
			}
		}
	}

	//
	// Package Methods
	//
	AuthorityTcdEncyclopedia getEncyclopedia() {
		return encyclopedia;
	}

	Collection<TestCaseDefinitionSummary> getSummaries() {
		return encyclopedia.getSummaries();
	}

	@SuppressWarnings("unchecked")
	Class<? extends TcdImplementation> getTcdImplementation(final TestCaseId tid) throws AuthorityServiceException {
		try {
			// loadClass asks the parent chain first and reaches the authority locations through
			// findClass only if the parent fails.
			return (Class<? extends TcdImplementation>) classLoader.loadClass(tid.toClassName());
		} catch (ClassNotFoundException e) {
			throw new AuthorityServiceException(e);
		}
	}

	TestCaseDefinition getTestCaseDefinition(final TestCaseId id) throws AuthorityServiceException {
		try (InputStream input = classLoader.getResourceAsStream(id.toFileName())) {
			// Null means neither any authority location nor the parent has the file for this id.
			if (input == null) {
				throw new AuthorityServiceException("Test case %s not found in %s.", id, classLoader);
			}
			return TestCaseDefinition.getInstance(input);
		} catch (IOException | TestCaseDefinitionException e) {
			throw new AuthorityServiceException(e);
		}
	}

	//
	// Private Non-Static Inner Classes
	//
	private class AuthorityServiceApiImpl implements AuthorityServiceApi {

		AuthorityServiceApiImpl() {
		}

		@Override
		public Collection<TestCaseDefinitionSummary> getSummaries() {
			return AuthorityService.this.getSummaries();
		}

		@Override
		public Class<? extends TcdImplementation> getTcdImplementation(final TestCaseId tid) throws AuthorityServiceException {
			return AuthorityService.this.getTcdImplementation(tid);
		}

		@Override
		public TestCaseDefinition getTestCaseDefinition(final TestCaseId id) throws AuthorityServiceException {
			return AuthorityService.this.getTestCaseDefinition(id);
		}
	}

	/**
	 * A non-static inner class, so each instance is bound to an enclosing service.
	 */
	public class AuthorityServiceException extends UberException {
		private static final long serialVersionUID = 1L;

		AuthorityServiceException(final String msg) {
			super(msg);
		}

		AuthorityServiceException(final String format, final Object... args) {
			super(TextUtil.format(format, args));
		}

		AuthorityServiceException(final Throwable t) {
			super(t);
		}

	}
}
