/*
 * Prepares the environment the EGM-side engine expects and undoes it afterwards. The constructor
 * saves and replaces uber.core.root, reconfigures logging, creates three working folders, picks a
 * free port and starts an RMI registry and a JMX RMI connector on loopback at that port. close
 * shuts the platform services down, stops the connector, unexports the registry and restores the
 * property. Tests must build it before launching services and close it after they finish.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.stub;

import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.apache.logging.log4j.core.config.Configurator;

import uber.prime.radblue.common.license.LicenseInfoSkeleton;
import uber.prime.radblue.common.licensemanager.RadBlueLicense;

/**
 * The EGM-side engine's working folder (uber.core.root with the folders its services need), a JMX
 * agent on a free loopback port where the engine's stubs look for it, and the licence object a test
 * hands in behind the gate. Closing it shuts the platform services down.
 */
final class EngineTestRoot implements AutoCloseable {

	/**
	 * Shared by the registry and the JMX URL; tests pass it into the service configs and use it as
	 * an address where no HTTP service answers.
	 */
	final int port;

	/**
	 * A CVT licence object whose two loadFeatures overrides do nothing, handed to the service
	 * configs.
	 */
	final LicenseInfoSkeleton license = new LicenseInfoSkeleton("CVT", null) {
		private static final long serialVersionUID = 1L;

		@Override
		protected void loadFeatures(final RadBlueLicense.ProductKey key) {
		}

		@Override
		protected void loadFeatures(final RadBlueLicense.ProductKey2 key) {
		}
	};

	/**
	 * System.setProperty returns the previous value, or null if the property was unset.
	 */
	private final String oldRoot;
	private final Registry registry;
	private final JMXConnectorServer jmxServer;

	EngineTestRoot(final Path root) throws Exception {
		oldRoot = System.setProperty("uber.core.root", root.toString());
		Configurator.reconfigure(); // the log file goes under this root, as for a program started with it
		// Folders the engine's services need under the root.
		for (final String dir : new String[] {"test-cases", "test-session-templates", "comm-config-templates"}) {
			Files.createDirectories(root.resolve(dir));
		}
		// Port 0 makes the system pick a free port; the probe socket is closed so the registry can
		// bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Every RMI server socket is bound to the loopback address, so the registry and the
		// connector accept local connections only; a backlog of 0 uses the default.
		final RMIServerSocketFactory loopback = p -> new ServerSocket(p, 0, InetAddress.getLoopbackAddress());
		registry = LocateRegistry.createRegistry(port, null, loopback);
		// The JNDI URL binds the connector as jmxrmi in the registry at this port; its own RMI
		// objects also use the loopback factory, and it serves the platform MBean server.
		jmxServer = JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi"),
				Map.of(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback),
				ManagementFactory.getPlatformMBeanServer());
		jmxServer.start();
	}

	@Override
	public void close() throws Exception {
		// Services stop first, while the JMX agent they use is still up.
		PlatformServicesManagerFactoryImpl.newInstance().shutdown();
		jmxServer.stop();
		// true unexports even with calls in progress, freeing the port for the next test.
		UnicastRemoteObject.unexportObject(registry, true);
		// System.setProperty rejects a null value, so a property that was unset before is cleared
		// instead.
		if (oldRoot == null) {
			System.clearProperty("uber.core.root");
		} else {
			System.setProperty("uber.core.root", oldRoot);
		}
	}
}
