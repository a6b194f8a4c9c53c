// Stand-in for the maker's common library (com.caldanix.common.security): progress of a long certificate operation.
package com.caldanix.common.security;

import java.awt.Color;

public interface CertificateStatus {
    void setStatus(int percent, String statusText, Color statusColor);
}
