/*
 * Defines what callers may do with the SCEP service: register listeners, get a certificate holder
 * for an address, read the SCEP server location and reconfigure the proxy. Certificate is an
 * immutable value holding only an IP address.
 */
package com.caldanix.cvt.engine.services.network.scep;

import com.caldanix.cvt.engine.services.egm.types.CvtEgmServiceApi;
import com.caldanix.cvt.engine.services.network.NetworkServiceListener;

public interface ScepServiceApi extends CvtEgmServiceApi {
    void addListener(ScepServiceListener listener);

    Certificate getCertificate(String ipAddress);

    /**
     * Return the location of the SCEP server.
     */
    String getServerLocation();

    /**
     * Set the configuration of the SCEP Proxy.
     *
     * @param bindAddress the bind address of the SCEP Proxy server
     * @param bindPort the bind port of the SCEP Proxy server
     * @param serverLocation the location of the SCEP server
     * @param backLog the length of the client connection back log
     */
    void setConfiguration(String bindAddress, int bindPort, String serverLocation, int backLog);

    public static class Certificate {
        private final String ipAddress;

        public Certificate(final String ipAddress) {
            this.ipAddress = ipAddress;
        }

        public String getIpAddress() {
            return this.ipAddress;
        }

        @Override
        public String toString() {
            return "Certificate( ipAddress=" + this.ipAddress + " )";
        }
    }

    /**
     * Empty marker, so SCEP listeners can be typed apart from other network listeners.
     */
    public static interface ScepServiceListener extends NetworkServiceListener {

    }
}
