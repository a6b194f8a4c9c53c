// Stand-in for the maker's transport library (com.caldanix.gsa.common.transport.types): protocols.
package com.caldanix.gsa.common.transport.types;

public enum GsaProtocolType {
    G2S
}
