/*
 * Launches the DNS service on its own, the way the engine launches services, and gets its API from
 * the shared services manager. The test registers a queue as a listener, sets a server location,
 * and waits up to ten seconds for the first status report. Teardown shuts the shared manager down
 * so that no service outlives the test.
 */
package com.caldanix.cvt.engine.services.network.dns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtItemState;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.IpAddress;
import com.caldanix.cvt.engine.services.network.NetworkServiceStatus;
import com.caldanix.gsa.common.services.PlatformServicesLauncher;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import uber.prime.types.UberDuration;

/** The DNS network service, started as the engine starts it, reports through its monitor to its listeners. */
class DnsServiceTest {

	@AfterEach
	void tearDown() {
		PlatformServicesManagerFactoryImpl.newInstance().shutdown();
	}

	/** With the network services removed from this build, each monitor pass reports the unknown state. */
	@Test
	void startedServiceReportsItsStateToListeners() throws Exception {
		// The 100 ms duration is the only setting given to the DNS service configuration.
		new PlatformServicesLauncher(List.of(new DnsServiceConfig(UberDuration.C_100_MILLISECONDS))).execute();
		final DnsServiceApi api = PlatformServicesManagerFactoryImpl.newInstance().getInstance()
				.getServiceApi(DnsServiceApi.class).get();

		final BlockingQueue<NetworkServiceStatus> updates = new ArrayBlockingQueue<>(100);
		// offer never blocks. Once 100 statuses are queued, further reports are dropped.
		api.addListener(updates::offer);
		// A default IpAddress together with the loopback location string.
		api.setServerLocation(new IpAddress(), "127.0.0.1");

		// Null here means no status arrived within ten seconds, which the next assertion reports.
		final NetworkServiceStatus status = updates.poll(10, TimeUnit.SECONDS);
		assertNotNull(status);
		assertEquals(CvtItemState.UNKNOWN, status.getState());
		assertTrue(status.getMessages().contains("DNS is in an unknown state."));
		// The location reads back exactly as the string passed in.
		assertEquals("127.0.0.1", api.getServerLocation());
	}
}
