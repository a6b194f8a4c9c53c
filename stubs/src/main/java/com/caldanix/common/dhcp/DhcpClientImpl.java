// Stand-in for the maker's common library (com.caldanix.common.dhcp): DHCPINFORM to the server address it is given.
package com.caldanix.common.dhcp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.EnumMap;
import java.util.Map;

import uber.prime.types.UberDuration;

/**
 * Sends one DHCPINFORM (asking for option 43 among others) to port 67 of the given address and
 * waits for the DHCPACK until the time-out; no answer is an error result.
 */
public final class DhcpClientImpl {
    private static final int SERVER_PORT = 67;
    private static final int MAGIC_COOKIE = 0x63825363;
    private static final int DHCPINFORM = 8;

    private DatagramSocket socket;

    public DhcpResultImpl retrieveDhcpOptions(final InetAddress server, final UberDuration timeout) {
        final int xid = new SecureRandom().nextInt();
        try {
            close();
            socket = new DatagramSocket();
            socket.setSoTimeout((int) Math.max(1, timeout.asMilliseconds()));
            final byte[] request = inform(xid, socket.getLocalAddress());
            socket.send(new DatagramPacket(request, request.length, server, SERVER_PORT));
            final long end = System.currentTimeMillis() + timeout.asMilliseconds();
            final byte[] buffer = new byte[1500];
            while (System.currentTimeMillis() < end) {
                final DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                socket.receive(reply);
                final DhcpResultImpl result = parse(buffer, reply.getLength(), xid);
                if (result != null) {
                    return result;
                }
            }
            return new DhcpResultImpl("No DHCP answer from " + server.getHostAddress() + " within " + timeout, null);
        } catch (final SocketTimeoutException e) {
            return new DhcpResultImpl("No DHCP answer from " + server.getHostAddress() + " within " + timeout, null);
        } catch (final IOException e) {
            return new DhcpResultImpl("DHCP exchange with " + server.getHostAddress() + " failed: " + e.getMessage(), e);
        }
    }

    private static byte[] inform(final int xid, final InetAddress local) {
        final ByteBuffer b = ByteBuffer.allocate(300);
        b.put((byte) 1).put((byte) 1).put((byte) 6).put((byte) 0);
        b.putInt(xid);
        b.putShort((short) 0).putShort((short) 0);
        final byte[] ciaddr = local != null && local.getAddress().length == 4 ? local.getAddress() : new byte[4];
        b.put(ciaddr);
        b.put(new byte[12]);
        b.put(new byte[16]);
        b.put(new byte[192]);
        b.putInt(MAGIC_COOKIE);
        b.put((byte) DhcpOption.DHCP_MESSAGE_TYPE.getCode()).put((byte) 1).put((byte) DHCPINFORM);
        b.put((byte) DhcpOption.PARAMETER_REQUEST_LIST.getCode()).put((byte) 4)
                .put((byte) 1).put((byte) 6).put((byte) 42).put((byte) 43);
        b.put((byte) 255);
        final byte[] out = new byte[b.position()];
        b.flip();
        b.get(out);
        return out;
    }

    private static DhcpResultImpl parse(final byte[] data, final int length, final int xid) {
        if (length < 240 || data[0] != 2) {
            return null;
        }
        final ByteBuffer b = ByteBuffer.wrap(data, 0, length);
        if (b.getInt(4) != xid || b.getInt(236) != MAGIC_COOKIE) {
            return null;
        }
        final DhcpResultImpl result = new DhcpResultImpl(null, null);
        int i = 240;
        while (i < length) {
            final int code = data[i] & 0xff;
            if (code == 255) {
                break;
            }
            if (code == 0) {
                i++;
                continue;
            }
            if (i + 1 >= length) {
                break;
            }
            final int len = data[i + 1] & 0xff;
            if (i + 2 + len > length) {
                break;
            }
            final DhcpOption option = DhcpOption.forCode(code);
            if (option != null) {
                result.data(option).add(new String(data, i + 2, len, StandardCharsets.US_ASCII));
            }
            i += 2 + len;
        }
        return result;
    }

    public void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public static final class DhcpResultImpl implements DhcpResult {
        private final String error;
        private final Exception exception;
        private final Map<DhcpOption, OptionData> options = new EnumMap<>(DhcpOption.class);

        DhcpResultImpl(final String error, final Exception exception) {
            this.error = error;
            this.exception = exception;
        }

        OptionData data(final DhcpOption option) {
            return options.computeIfAbsent(option, o -> new OptionData());
        }

        public boolean isError() {
            return error != null;
        }

        public Exception getException() {
            return exception;
        }

        @Override
        public OptionData getOptionData(final DhcpOption option) {
            final OptionData d = options.get(option);
            return d == null ? new OptionData() : d;
        }

        @Override
        public String toString() {
            return error != null ? "DhcpResult( ERROR: " + error + " )" : "DhcpResult( " + options + " )";
        }
    }
}
