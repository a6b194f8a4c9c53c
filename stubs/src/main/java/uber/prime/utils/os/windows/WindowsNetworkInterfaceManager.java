// Stand-in for the maker's utility library (uber.*): Windows network interface settings; reports DHCP only where it can read it (Windows).
package uber.prime.utils.os.windows;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Locale;

public final class WindowsNetworkInterfaceManager {
	private static final WindowsNetworkInterfaceManager INSTANCE = new WindowsNetworkInterfaceManager();

	private WindowsNetworkInterfaceManager() {
	}

	public static WindowsNetworkInterfaceManager getInstance() {
		return INSTANCE;
	}

	/** True when an adapter reports "DHCP Enabled: Yes" in ipconfig /all; false off Windows. */
	public boolean isDhcpEnabled() {
		if (!System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("windows")) {
			return false;
		}
		try {
			final Process p = new ProcessBuilder("ipconfig", "/all").redirectErrorStream(true).start();
			final String out;
			try (InputStream is = p.getInputStream()) {
				out = new String(is.readAllBytes(), Charset.defaultCharset());
			}
			return out.matches("(?s).*DHCP Enabled[ .]*: Yes.*");
		} catch (final IOException e) {
			return false;
		}
	}
}
