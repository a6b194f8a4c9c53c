// Stand-in for the maker's common library (com.caldanix.common.ntp): one SNTP (RFC 4330) query to the host it is given.
package com.caldanix.common.ntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * execute() sends a client request to port 123 of the host ("host" or "host:port") and waits
 * up to the time-out; a failure leaves isError() true and is thrown with its cause.
 */
public final class SntpClient {
    private static final long SECONDS_1900_TO_1970 = 2_208_988_800L;
    private static final int TIMEOUT_MILLIS = 2000;

    private final String server;
    private boolean error = true;
    private double localClockOffset;
    private long roundTripDelay;
    private long clientTimeMillis;

    public SntpClient(final String server) {
        this.server = server;
    }

    public void execute() throws IOException {
        error = true;
        String host = server;
        int port = 123;
        final int colon = server.lastIndexOf(':');
        if (colon > 0 && server.indexOf(':') == colon) {
            host = server.substring(0, colon);
            port = Integer.parseInt(server.substring(colon + 1));
        }
        final InetAddress address;
        try {
            address = InetAddress.getByName(host);
        } catch (final java.net.UnknownHostException e) {
            throw new IOException("Unknown NTP host " + host, e);
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MILLIS);
            final byte[] buffer = new byte[48];
            buffer[0] = 0x1B;
            final long t1 = System.currentTimeMillis();
            writeTimestamp(buffer, 40, t1);
            socket.send(new DatagramPacket(buffer, buffer.length, address, port));
            final DatagramPacket reply = new DatagramPacket(new byte[48], 48);
            socket.receive(reply);
            final long t4 = System.currentTimeMillis();
            final byte[] r = reply.getData();
            if (reply.getLength() < 48 || (r[0] & 0x07) != 4) {
                throw new IOException("Not an NTP server answer from " + server);
            }
            final long t2 = readTimestamp(r, 32);
            final long t3 = readTimestamp(r, 40);
            roundTripDelay = (t4 - t1) - (t3 - t2);
            localClockOffset = ((t2 - t1) + (t3 - t4)) / 2.0;
            clientTimeMillis = t4 + (long) localClockOffset;
            error = false;
        }
    }

    private static long readTimestamp(final byte[] b, final int offset) {
        final ByteBuffer bb = ByteBuffer.wrap(b, offset, 8);
        final long seconds = bb.getInt() & 0xffffffffL;
        final long fraction = bb.getInt() & 0xffffffffL;
        return (seconds - SECONDS_1900_TO_1970) * 1000 + (fraction * 1000L >>> 32);
    }

    private static void writeTimestamp(final byte[] b, final int offset, final long millis) {
        final long seconds = millis / 1000 + SECONDS_1900_TO_1970;
        final long fraction = ((millis % 1000) << 32) / 1000;
        ByteBuffer.wrap(b, offset, 8).putInt((int) seconds).putInt((int) fraction);
    }

    public boolean isError() {
        return error;
    }

    /** Server time minus local time, in milliseconds. */
    public double getLocalClockOffset() {
        return localClockOffset;
    }

    public long getRoundTripDelay() {
        return roundTripDelay;
    }

    /** The server's time at the moment the answer arrived; null before a successful execute(). */
    public Calendar getClientTime() {
        if (error) {
            return null;
        }
        final Calendar c = new GregorianCalendar();
        c.setTimeInMillis(clientTimeMillis);
        return c;
    }

    @Override
    public String toString() {
        return "SntpClient( " + server + (error ? ", no answer" : ", offset=" + localClockOffset + "ms") + " )";
    }
}
