// Stand-in for the maker's transport library (com.caldanix.gsa.common.transport.types): message encodings.
package com.caldanix.gsa.common.transport.types;

public enum GsaEncodingType {
    TEXT, GZIP, GZIP_PAYLOAD
}
