// Stand-in for the maker's transport library (com.caldanix.gsa.common.transport.types): transports.
package com.caldanix.gsa.common.transport.types;

public enum GsaTransportType {
    SOAP
}
