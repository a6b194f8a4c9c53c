// Stand-in for the maker's utility library (uber.*): publishing MXBeans on the platform MBean server and remote MXBean proxies.
package uber.prime.utils.jmx;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.JMException;
import javax.management.JMX;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public final class JMXUtil {
	/** The JDK's remote JMX port property; JMX counts as enabled when it is set. */
	public static final String PORT_PROPERTY = "com.sun.management.jmxremote.port";

	private static final Map<Object, JMXConnector> CONNECTORS = new ConcurrentHashMap<>();

	private JMXUtil() {
	}

	public static boolean isEnabled() {
		return System.getProperty(PORT_PROPERTY) != null;
	}

	/** The remote JMX port, 0 when JMX is not enabled. */
	public static int getPort() {
		final String port = System.getProperty(PORT_PROPERTY);
		return port == null ? 0 : Integer.parseInt(port.trim());
	}

	public static void publish(final String objectName, final Object mbean) throws JMXUtilException {
		try {
			ManagementFactory.getPlatformMBeanServer().registerMBean(mbean, new ObjectName(objectName));
		} catch (final JMException e) {
			throw new JMXUtilException(e, "Unable to publish %s: %s", objectName, e.getMessage());
		}
	}

	public static void unpublish(final String objectName) throws JMXUtilException {
		try {
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(objectName));
		} catch (final JMException e) {
			throw new JMXUtilException(e, "Unable to unpublish %s: %s", objectName, e.getMessage());
		}
	}

	/** A proxy for an MXBean published on host:port. */
	public static <T> T newProxy(final Class<T> iface, final String host, final int port, final String objectName) throws JMXUtilException {
		try {
			final JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi");
			final JMXConnector connector = JMXConnectorFactory.connect(url);
			final T proxy = JMX.newMXBeanProxy(connector.getMBeanServerConnection(), new ObjectName(objectName), iface);
			CONNECTORS.put(proxy, connector);
			return proxy;
		} catch (final IOException | JMException e) {
			throw new JMXUtilException(e, "Unable to reach %s on %s:%d: %s", objectName, host, port, e.getMessage());
		}
	}

	/** Closes the proxy's connection quietly. */
	public static void releaseProxySilent(final Object proxy) {
		final JMXConnector connector = proxy == null ? null : CONNECTORS.remove(proxy);
		if (connector != null) {
			try {
				connector.close();
			} catch (final IOException e) {
				// closing quietly
			}
		}
	}
}
