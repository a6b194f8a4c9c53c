/*
 * Checks that the EGM engine service, launched without a licence, fails both guiIsReady and
 * getLicenseInfo. setUp points the uber.core.root property at a temporary directory and resets the
 * licence manager factory so that no licence is found. tearDown shuts the platform services down,
 * resets the factory again and restores the property. The test launches the demo engine service
 * and then calls it both through its service API and directly.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.caldanix.cvt.core.license.CvtApplicationLicenseManagerFactoryImpl;
import com.caldanix.cvt.core.types.CvtConfigurableValues;
import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.engine.services.egm.cvt.engine.demo.CvtEngineServiceDemo;
import com.caldanix.cvt.engine.services.egm.cvt.engine.demo.CvtEngineServiceDemoConfig;
import com.caldanix.cvt.engine.types.Version;
import com.caldanix.gsa.common.services.PlatformServicesLauncher;
import com.caldanix.gsa.common.services.PlatformServicesManager;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uber.prime.radblue.common.license.LicenseInfoSkeleton;
import uber.prime.types.GUID;
import uber.prime.utils.ValidateUtils.ValidateException;

/** The EGM-side engine refuses to build its state machine without a licence. */
class CvtEngineServiceSkeletonTest {

	private static final String ROOT = "uber.core.root";

	@TempDir
	Path tempDir;

	private String oldRoot;

	@BeforeEach
	void setUp() {
		// System.setProperty returns the previous value, which is kept so tearDown can restore it.
		oldRoot = System.setProperty(ROOT, tempDir.toString());
		CvtApplicationLicenseManagerFactoryImpl.reset();
	}

	@AfterEach
	void tearDown() {
		// Services started by the test are shut down so that the next test starts without them.
		PlatformServicesManagerFactoryImpl.newInstance().shutdown();
		CvtApplicationLicenseManagerFactoryImpl.reset();
		// A null previous value means the property was unset before, so it is cleared rather than
		// set.
		if (oldRoot == null) {
			System.clearProperty(ROOT);
		} else {
			System.setProperty(ROOT, oldRoot);
		}
	}

	@Test
	void guiIsReadyBuildsNoStateMachineWithoutLicence() throws Exception {
		// As CvtClientMain: the licence comes from the licence manager, which finds none.
		final LicenseInfoSkeleton license = CvtApplicationLicenseManagerFactoryImpl.newInstance().getLicenseManager()
				.getCurrentLicense();
		assertNull(license);
		// The null licence from above is passed into the demo config, so the engine starts with no
		// licence at all.
		new PlatformServicesLauncher(List.of(new CvtEngineServiceDemoConfig(Version.getInstance(), new CvtHostMap(),
				new CvtConfigurableValues(), new GUID(), license, "http://localhost:47501/CVT"))).execute();

		final PlatformServicesManager manager = PlatformServicesManagerFactoryImpl.newInstance().getInstance();
		final CvtEngineServiceApi api = manager.getServiceApi(CvtEngineServiceApi.class).get();
		// The API proxy hands the failure on; no state machine stands behind the engine.
		assertThrows(RuntimeException.class, api::guiIsReady);
		// getLicenseInfo fails through the API in the same way as guiIsReady.
		assertThrows(RuntimeException.class, api::getLicenseInfo);

		final CvtEngineServiceSkeleton<?, ?> engine = manager.getPlatformService(CvtEngineServiceDemo.class).get();
		// Called directly on the engine rather than through the API proxy, the failure surfaces as
		// a ValidateException.
		assertThrows(ValidateException.class, engine::guiIsReady);
	}
}
