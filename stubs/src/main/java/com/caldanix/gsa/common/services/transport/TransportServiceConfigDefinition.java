// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.transport): ports and transports to host.
package com.caldanix.gsa.common.services.transport;

import com.caldanix.gsa.common.transcript.TranscriptManager;
import com.caldanix.gsa.common.transport.types.GsaEncodingType;
import com.caldanix.gsa.common.transport.types.GsaProtocolType;
import com.caldanix.gsa.common.transport.types.GsaTransportType;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TransportServiceConfigDefinition {
    private final List<PortDef> ports = new ArrayList<>();

    public PortDef addPort(final int port, final HostId hostId, final G2SSchemaVersion schemaVersion, final boolean ssl) {
        final PortDef def = new PortDef(port, hostId, schemaVersion, ssl);
        ports.add(def);
        return def;
    }

    public List<PortDef> getPorts() {
        return ports;
    }

    public static final class PortDef {
        private final int port;
        private final HostId hostId;
        private final G2SSchemaVersion schemaVersion;
        private final boolean ssl;
        private final List<TransportDef> transports = new ArrayList<>();

        PortDef(final int port, final HostId hostId, final G2SSchemaVersion schemaVersion, final boolean ssl) {
            this.port = port;
            this.hostId = hostId;
            this.schemaVersion = schemaVersion;
            this.ssl = ssl;
        }

        public TransportDef addTransport(final URI uri, final GsaProtocolType protocol, final String protocolVersion,
                final TranscriptManager.End end, final GsaTransportType transport, final String transportVersion,
                final int priority) {
            final TransportDef def = new TransportDef(uri, protocol, protocolVersion, end, transport, transportVersion,
                    priority);
            transports.add(def);
            return def;
        }

        public int getPort() {
            return port;
        }

        public HostId getHostId() {
            return hostId;
        }

        public G2SSchemaVersion getSchemaVersion() {
            return schemaVersion;
        }

        public boolean isSsl() {
            return ssl;
        }

        public List<TransportDef> getTransports() {
            return transports;
        }
    }

    public static final class TransportDef {
        private final URI uri;
        private final GsaProtocolType protocol;
        private final String protocolVersion;
        private final TranscriptManager.End end;
        private final GsaTransportType transport;
        private final String transportVersion;
        private final int priority;
        private final Map<GsaEncodingType, Integer> encodings = new LinkedHashMap<>();

        TransportDef(final URI uri, final GsaProtocolType protocol, final String protocolVersion,
                final TranscriptManager.End end, final GsaTransportType transport, final String transportVersion,
                final int priority) {
            this.uri = uri;
            this.protocol = protocol;
            this.protocolVersion = protocolVersion;
            this.end = end;
            this.transport = transport;
            this.transportVersion = transportVersion;
            this.priority = priority;
        }

        public TransportDef addEncoding(final GsaEncodingType encoding, final int encodingPriority) {
            encodings.put(encoding, encodingPriority);
            return this;
        }

        public URI getUri() {
            return uri;
        }

        public GsaProtocolType getProtocol() {
            return protocol;
        }

        public String getProtocolVersion() {
            return protocolVersion;
        }

        public TranscriptManager.End getEnd() {
            return end;
        }

        public GsaTransportType getTransport() {
            return transport;
        }

        public String getTransportVersion() {
            return transportVersion;
        }

        public int getPriority() {
            return priority;
        }

        public Map<GsaEncodingType, Integer> getEncodings() {
            return encodings;
        }
    }
}
