// Stand-in for the maker's utility library (uber.*): local network address helpers.
package uber.prime.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public final class NetworkUtil {
	private NetworkUtil() {
	}

	/** The addresses of every local network interface, as text. */
	public static Collection<String> getAllNetworkAddresses() {
		final Collection<String> result = new ArrayList<>();
		try {
			for (final NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (final InetAddress a : Collections.list(ni.getInetAddresses())) {
					result.add(a.getHostAddress());
				}
			}
		} catch (final SocketException e) {
			// no interfaces readable: empty
		}
		return result;
	}

	/** True when the address belongs to a local network interface. */
	public static boolean isValidNetworkAddress(final String address) {
		return address != null && getAllNetworkAddresses().contains(address.trim());
	}
}
