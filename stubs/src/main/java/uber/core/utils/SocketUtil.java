// Stand-in for the maker's utility library (uber.*): socket creation and closing.
package uber.core.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import uber.prime.exceptions.UberException;

public final class SocketUtil {
	private SocketUtil() {
	}

	public static class SocketUtilException extends UberException {
		private static final long serialVersionUID = 1L;

		public SocketUtilException(final Throwable cause, final String format, final Object... args) {
			super(cause, format, args);
		}
	}

	/** A server socket that closes quietly. */
	public static final class UberServerSocket extends ServerSocket {
		UberServerSocket(final int port, final int backlog, final InetAddress bindAddress) throws IOException {
			super(port, backlog, bindAddress);
		}
	}

	public static UberServerSocket newServerSocket(final int port, final int backlog, final InetAddress bindAddress) throws SocketUtilException {
		try {
			return new UberServerSocket(port, backlog, bindAddress);
		} catch (final IOException e) {
			throw new SocketUtilException(e, "Unable to listen on %s:%d: %s", bindAddress, port, e.getMessage());
		}
	}

	public static Socket newSocket(final String host, final int port) throws SocketUtilException {
		try {
			return new Socket(host, port);
		} catch (final IOException e) {
			throw new SocketUtilException(e, "Unable to connect to %s:%d: %s", host, port, e.getMessage());
		}
	}

	/** Closes quietly; null is ignored. */
	public static void close(final Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (final IOException e) {
				// closing quietly
			}
		}
	}
}
